package cn.com.tordavia.joyenglish.ui.textbook;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.challenge.ScoreDetailActivity;

import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The steps of the study jobs as a person takes them, from the Study tab of the main screen.
 */
public final class StudySteps {

	static final long TIMEOUT = 30000;

	private StudySteps() {
	}

	/** Opens the Study tab of the main screen. */
	public static void openStudyTab(Activity main, AppDriver driver) {
		driver.click(main, R.id.main_tab_study);
		driver.idleFor(2000);
	}

	/**
	 * Opens a sub-tab of the Study tab (textbook, advanced, extended). The pager scrolls to it in
	 * frames drawn on screen; Robolectric draws none by itself, so frames are drawn here until the
	 * page is in place.
	 */
	public static void openStudySubTab(Activity main, AppDriver driver, int tabId) {
		driver.click(main, tabId);
		View root = main.getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 40; i++) {
			root.draw(new Canvas(frame));
			driver.idleFor(50);
		}
		driver.idleFor(2000);
	}

	/** Gives the speech-scoring stand-in a voice to record (under Robolectric the microphone is silent). */
	public static void readyScoring() {
		OralEvalSDKFactory.setAudioInput(voice());
	}

	/**
	 * Reads a started challenge through: each line is recorded in turn and stopped once the voice
	 * is done (not while a cover names the next exercise); gives what the challenge then starts.
	 */
	public static Intent readChallenge(AppDriver driver, Activity challenge, long timeoutMs) {
		Intent next = null;
		for (long t = 0; t < timeoutMs && next == null; t += 2500) {
			driver.idleFor(2500);
			View record = challenge.findViewById(R.id.progressBarRecord);
			if (!AppDriver.isShown(challenge, R.id.challenge_round_cover) && record != null && record.isShown()
					&& record.isEnabled()) {
				driver.click(record);
			}
			next = driver.nextStarted();
		}
		return next;
	}

	/**
	 * Lets the course sounds play: Robolectric's media player plays a file only when told its
	 * length (each unit sound lasts 3 s).
	 */
	public static void readyPlayback() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/** 2 s of test sound: a 440 Hz tone from 0.25 s to 1.75 s, silence around it. */
	public static byte[] voice() {
		byte[] pcm = new byte[16000 * 2 * 2];
		for (int i = 0; i < pcm.length / 2; i++) {
			short v = (short) (i > 4000 && i < 28000 ? 8000 * Math.sin(i * 2 * Math.PI * 440 / 16000) : 0);
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		return pcm;
	}

	/** Clicks the item at position in a grid or list and returns the activity it starts. */
	public static Intent clickItem(AppDriver driver, AdapterView<?> view, int position) {
		view.performItemClick(view.getChildAt(position), position, 0);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertNotNull("nothing started from item " + position, next);
		return next;
	}

	/**
	 * From the Study tab: taps the first unit, downloads it on the download page (the download
	 * service run as the system runs it) and returns the exercise list it opens.
	 */
	public static Activity downloadFirstUnit(Activity main, AppDriver driver) throws Exception {
		return downloadUnit(driver, (AdapterView<?>) main.findViewById(R.id.grid_view_course), 0);
	}

	/** From the Study tab: downloads the first unit and opens its part at position. */
	public static Activity openPartOfFirstUnit(Activity main, AppDriver driver, int position) throws Exception {
		openStudyTab(main, driver);
		Activity list = downloadFirstUnit(main, driver);
		return driver.start(clickItem(driver, (AdapterView<?>) list.findViewById(R.id.grid_view_select_exercise), position));
	}

	/** Taps the unit at position of a grid of units, downloads it and returns the exercise list it opens. */
	public static Activity downloadUnit(AppDriver driver, AdapterView<?> units, int position) throws Exception {
		Intent dl = clickItem(driver, units, position);
		Activity dialog = driver.start(dl);
		driver.tap(dialog, R.id.img_download_course_btn);
		driver.runStartedServices();
		Intent next = driver.waitForStarted(TIMEOUT);
		assertNotNull("download opened nothing", next);
		Activity list = driver.start(next);
		driver.idleFor(1000);
		return list;
	}

	/** Opens the score details that a challenge's result page started; its first line shows. */
	public static Activity openScores(AppDriver driver, Intent next) throws Exception {
		assertTrue(String.valueOf(next), AppDriver.isOf(next, ScoreDetailActivity.class));
		Activity scores = driver.start(next);
		driver.idleFor(1000);
		TextView line = (TextView) scores.findViewById(R.id.item_challenge_sl_name);
		assertTrue("no scored line", line != null && line.length() > 0 && line.isShown() && line.getHeight() > 0);
		return scores;
	}
}
