package cn.com.tordavia.joyenglish.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.JobTest;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;

import org.junit.Test;

/** A paged list page (AbstractListActivity) whose first load brings no rows shows its empty text. */
public class FeedbackListEmptyTest extends JobTest {

	@Test
	public void noFeedbackShowsTheEmptyText() throws Exception {
		// a pupil who never sent any
		loginAs(STUDENT_NO_WORKS);
		Activity feedback = driver.start(UserFeedbackActivity.class);
		driver.click(feedback, R.id.useful_text);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, FeedbackListActivity.class));
		Activity list = driver.start(next);
		for (long t = 0; t < TIMEOUT && !AppDriver.isShown(list, R.id.progress_page_empty); t += 100) {
			driver.idleFor(100);
		}
		driver.screenshot(list, "empty");
		assertEquals("暂无反馈", ((TextView) list.findViewById(R.id.progress_page_empty)).getText().toString());
		// the list and the loading sign are hidden, also after the task's onComplete
		assertFalse(AppDriver.isShown(list, R.id.list));
		assertFalse(AppDriver.isShown(list, R.id.progress_page_loading));
	}
}
