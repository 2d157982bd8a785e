/*
 * Sends feedback as the student from the More tab and checks that the backend count grows and the
 * sent item shows in the list. The list also shows the seeded earlier item with the staff reply. A
 * second test checks that empty content or a bad contact keeps the screen open and sends nothing.
 * `openFeedback` is the shared way in, and `sent` reads the backend's count for user 2.
 */
package cn.com.tordavia.joyenglish.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.com.tordavia.joyenglish.JobTest;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;

import org.junit.Test;

import java.util.List;

public class FeedbackJobTest extends JobTest {

	/**
	 * Logs the student in, taps More and its seventh row, checks that the launched intent is for
	 * `UserFeedbackActivity`, and idles one second so the screen can load.
	 */
	private Activity openFeedback() throws Exception {
		Activity main = loginAs(STUDENT);
		driver.click(main, R.id.main_tab_more);
		driver.click(main, R.id.layout_frag_main_more_7);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, UserFeedbackActivity.class));
		Activity feedback = driver.start(next);
		driver.idleFor(1000);
		return feedback;
	}

	/**
	 * Counts user 2's feedback rows; the seed already holds one, so one successful send gives 2
	 * and rejected sends leave 1.
	 */
	private int sent() {
		return backend.Store.get().where("feedback", "userId", 2).size();
	}

	@Test
	public void feedbackSentFromMoreShowsInTheUsersList() throws Exception {
		Activity feedback = openFeedback();
		driver.setText(feedback, R.id.edit_feedback_content, "Please add more songs.");
		driver.click(feedback, R.id.text_feedback_submit);
		// The screen finishing is taken as the sign that the send succeeded; the loop gives up at
		// `TIMEOUT`, and the next line then fails.
		for (long t = 0; !feedback.isFinishing() && t < TIMEOUT; t += 100) {
			driver.idleFor(100);
		}
		assertTrue(feedback.isFinishing());
		// beside the seeded earlier one
		assertEquals(2, sent());
		driver.leave(feedback);

		// the user comes back and opens the list of sent feedback
		feedback = driver.start(UserFeedbackActivity.class);
		driver.click(feedback, R.id.useful_text);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, FeedbackListActivity.class));
		Activity list = driver.start(next);
		driver.idleFor(1500);
		driver.screenshot(list, "list");
		List<String> texts = texts(list);
		assertTrue(texts.toString(), texts.contains("Please add more songs.") && texts.contains("功能建议"));
		// the earlier one with the staff's reply under its label, each reply on a line of its own
		assertTrue(texts.toString(), texts.contains("希望多一些英语儿歌。") && texts.contains("课程内容"));
		// `contains` on the text list compares whole strings, so the reply must carry its trailing
		// newline exactly.
		assertTrue(texts.toString(), texts.contains("回复：") && texts.contains("新的儿歌很快就会上线，谢谢你的建议！\n"));
	}

	@Test
	public void emptyFeedbackOrABadContactIsNotSent() throws Exception {
		Activity feedback = openFeedback();
		// With empty content the submit only shows the empty-content tip taken from the string
		// resource.
		driver.click(feedback, R.id.text_feedback_submit);
		List<String> texts = texts(feedback);
		assertTrue(texts.toString(), texts.contains(feedback.getString(R.string.tips_feedback_content_empty)));
		driver.setText(feedback, R.id.edit_feedback_content, "Hello");
		// A contact of "12345" is refused: after a second's idle the screen is still open and the
		// count stays at the seeded 1.
		driver.setText(feedback, R.id.edit_feedback_contact, "12345");
		driver.click(feedback, R.id.text_feedback_submit);
		driver.idleFor(1000);
		assertFalse(feedback.isFinishing());
		assertEquals(1, sent());
	}
}
