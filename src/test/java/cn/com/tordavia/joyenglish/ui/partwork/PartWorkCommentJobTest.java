/*
 * Drives the comment page of a recommended work as a student, sending text, preset-phrase and
 * voice comments, deleting one, refusing a blank one and praising the work. Each test opens the
 * page through `openWork1`. Each then checks both the screen and the backend store, where
 * `myComments` reads user 2's `workComments` rows afresh on every call. Because the read is fresh
 * each time, the `waitUntil` conditions see rows the server writes later.
 */
package cn.com.tordavia.joyenglish.ui.partwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import cn.com.tordavia.joyenglish.FeedJobBase;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.utils.ChatAudioUtil;
import cn.com.tordavia.joyenglish.widget.MultiInputChatView;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

public class PartWorkCommentJobTest extends FeedJobBase {

	/**
	 * The full row text matched in the home feed's recommended list; the comment page is reached
	 * only through this row.
	 */
	private static final String WORK1 = "PEP英语 三年级上册 Unit 1 Hello! - Let's learn";

	/** From the home feed's recommended works, opens the comments of work 1. */
	private Activity openWork1() throws Exception {
		Activity main = home(STUDENT);
		showRecommended(main);
		waitForText(main, WORK1);
		// The click goes to the info area inside the row, not to the row as a whole.
		driver.click(rowWith(main, R.id.list_view_homepage, WORK1).findViewById(R.id.layout_adapter_homepage_datalist_infoarea));
		Activity comments = follow(PartWorkCommentActivity.class);
		waitForText(comments, "Great!");
		return comments;
	}

	/**
	 * Returns the `workComments` rows with userId 2. The tests assume these start empty, so index
	 * 0 is the comment just sent.
	 */
	private static List<Map<String, Object>> myComments() {
		return backend.Store.get().where("workComments", "userId", 2);
	}

	@Test
	public void studentCommentsOnAWorkAndDeletesTheComment() throws Exception {
		Activity comments = openWork1();
		driver.screenshot(comments, "comments");
		driver.setText(comments, R.id.multi_input_chat_input_text_et, "Nice reading!");
		driver.click(comments, R.id.multi_input_chat_send_btn);
		waitForText(comments, "Nice reading!");
		assertEquals("Nice reading!", myComments().get(0).get("content"));
		driver.screenshot(comments, "commented");

		driver.click(rowWith(comments, R.id.list_view_partwork_comment, "Nice reading!")
				.findViewById(R.id.text_adapter_partwork_comment_delete));
		// Deleting asks for confirmation first; nothing is removed until the alert is accepted.
		waitForAlert();
		okAlert();
		// The store is checked before the list, so the row is expected to vanish only after the
		// server has dropped the comment.
		waitUntil("comment deleted", () -> myComments().isEmpty());
		waitUntil("row gone", () -> !texts(comments).contains("Nice reading!"));
	}

	@Test
	public void aPresetPhraseIsSentAsTheComment() throws Exception {
		Activity comments = openWork1();
		// The extra button opens the panel that holds the preset-phrase image.
		driver.click(comments, R.id.multi_input_chat_extra_btn);
		driver.click(comments, R.id.multi_input_chat_extra_comment_img);
		Intent pick = driver.waitForStarted(TIMEOUT);
		Activity phrases = driver.start(pick);
		waitForText(phrases, "读得真棒！");
		driver.screenshot(phrases, "phrases");
		driver.click(rowWith(phrases, R.id.list_view_commonly_used, "读得真棒！"));
		assertTrue(phrases.isFinishing());
		// The picker's result is handed back by hand, with the original `pick` intent as the
		// request.
		shadowOf(comments).receiveResult(pick, shadowOf(phrases).getResultCode(), shadowOf(phrases).getResultIntent());
		waitForText(comments, "读得真棒！");
		assertEquals("读得真棒！", myComments().get(0).get("content"));
	}

	@Test
	public void aVoiceCommentIsUploadedAndListed() throws Exception {
		Activity comments = openWork1();
		driver.click(comments, R.id.multi_input_chat_voice_btn);
		View talk = comments.findViewById(R.id.multi_input_chat_input_voice_tv);
		waitUntil("hold to talk shown", () -> talk.isShown());
		// without storage the voice can't be kept
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		waitForText(comments, "发送语音需要sdcard支持");
		// The release comes 100 ms after the press, which brings up the too-short warning.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10, 0));
		waitForText(comments, "录音时间太短");
		// The warning must be gone before the second press, or the next text checks could match
		// the old warning.
		waitUntil("warning gone", () -> !texts(comments).contains("录音时间太短"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// the recorder is given a file; the test speaks into it as the microphone would
		File recording = new File(recordingPath(comments.findViewById(R.id.msg_chat_input_view)));
		Files.write(recording.toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
		// The idle time and the release at event time 1500 give a recording of at least 1000 ms,
		// as asserted below.
		driver.idleFor(1500);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 10, 10, 0));
		waitUntil("voice comment stored", () -> !myComments().isEmpty());
		Map<String, Object> c = myComments().get(0);
		// The stored type must be 3 for a voice comment.
		assertEquals(3, c.get("type"));
		assertTrue(String.valueOf(c.get("length")), ((Integer) c.get("length")) >= 1000);
		waitUntil("voice row shown", () -> AppDriver.visibleTexts(comments.findViewById(R.id.list_view_partwork_comment)).contains("2\""));
	}

	/** The file the input bar's recorder writes to. */
	private static String recordingPath(View inputBar) throws Exception {
		// Reads the private `recordingUtil` field by reflection; renaming that field makes this
		// throw `NoSuchFieldException`.
		Field f = MultiInputChatView.class.getDeclaredField("recordingUtil");
		f.setAccessible(true);
		return ((ChatAudioUtil) f.get(inputBar)).getVoiceFilePath();
	}

	@Test
	public void aBlankCommentIsRefusedAndNothingIsSent() throws Exception {
		Activity comments = openWork1();
		// The text is only spaces, so it counts as blank.
		driver.setText(comments, R.id.multi_input_chat_input_text_et, "   ");
		driver.click(comments, R.id.multi_input_chat_send_btn);
		waitForText(comments, "输入文本不能为空");
		// The test idles 1000 ms so that any request that was wrongly sent has time to reach the
		// store before the check.
		driver.idleFor(1000);
		assertTrue(myComments().isEmpty());
	}

	@Test
	public void praiseOnTheCommentPageNamesThePraisers() throws Exception {
		Activity comments = openWork1();
		// One praise brings the page's count to 3, and the store must then hold exactly one praise
		// row by user 2.
		driver.click(comments, R.id.img_works_comment_zan);
		waitForText(comments, "3");
		assertTrue(texts(comments).toString(), texts(comments).toString().contains("李小明"));
		assertEquals(1, backend.Store.get().where("workPraises", "userId", 2).size());
	}
}
