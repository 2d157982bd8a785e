package cn.com.tordavia.joyenglish.ui.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.tordavia.joyenglish.JobTest;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.challenge.ChallengeResult;
import cn.com.tordavia.joyenglish.core.exercise.ExerciseResult;
import cn.com.tordavia.joyenglish.entity.common.eval.ChoiceEntity;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.challenge.ChallengeFailedActivity;
import cn.com.tordavia.joyenglish.ui.challenge.ChallengeSuccessfulActivity;
import cn.com.tordavia.joyenglish.ui.dialog.ShareToDialog_Down;
import cn.com.tordavia.joyenglish.ui.dialog.ShareWorkJobTest;
import cn.com.tordavia.joyenglish.ui.extend.CourseExtendJobTest;
import cn.com.tordavia.joyenglish.ui.textbook.StudySteps;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * J18/J19: the challenge on each kind of part runs every exercise kind the part has, as a learner
 * answers them (recording, writing, choosing), and ends on the result page.
 */
public class ExerciseKindsJobTest extends JobTest {

	/**
	 * Word part: word read (recorded), word write (typed) and word select (tapped), all right; the
	 * passed challenge is then shared (J20: result page, share page, share sheet).
	 */
	@Test
	public void wordPartRunsReadWriteAndSelect() throws Exception {
		StudySteps.readyScoring();
		Intent next = challenge(0, -1);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, ChallengeSuccessfulActivity.class));
		ChallengeResult result = (ChallengeResult) next.getSerializableExtra("result");
		assertEquals("[1, 2, 8]", types(result).toString());
		for (ExerciseResult r : result.getExerciseResults().subList(1, 3)) {
			assertEquals(100f, r.getResults().get(0).getScore(), 0f);
		}
		assertEquals(Boolean.TRUE, backend.Store.get().byId("works", result.getWorksId()).get("success"));

		// J20: the passed challenge is shared from its result page through the share sheet
		OnekeyShare.clearLastShare();
		Activity success = driver.start(next);
		driver.click(success, R.id.include_challenge_result_share);
		Activity share = driver.start(driver.waitForStarted(TIMEOUT));
		driver.idleFor(1000);
		driver.click(share, R.id.ll_share);
		Intent down = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(down), AppDriver.isOf(down, ShareToDialog_Down.class));
		driver.click(driver.start(down), R.id.tv_share_down_wechat);
		ShareWorkJobTest.assertShared(driver, String.valueOf(result.getWorksId()));
	}

	/** Dialog part played by roles (the other role's lines are played), then its questions. */
	@Test
	public void dialogPartRunsRolesAndQuestions() throws Exception {
		StudySteps.readyScoring();
		StudySteps.readyPlayback();
		Intent next = challenge(2, 2);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, ChallengeSuccessfulActivity.class));
		assertEquals("[5, 7]", types((ChallengeResult) next.getSerializableExtra("result")).toString());
	}

	/** A silent recording fails the challenge: the failed page shows the kind and leads to the scores. */
	@Test
	public void silentRecordingFailsTheChallenge() throws Exception {
		com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory.setAudioInput(new byte[0]);
		Intent next = challenge(1, -1);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, ChallengeFailedActivity.class));
		ChallengeResult result = (ChallengeResult) next.getSerializableExtra("result");
		assertEquals(Boolean.FALSE, backend.Store.get().byId("works", result.getWorksId()).get("success"));
		Activity failed = driver.start(next);
		driver.idleFor(1000);
		List<String> texts = texts(failed);
		assertTrue(texts.toString(), texts.contains("句子朗读"));
		driver.click(failed, R.id.include_challenge_result_chengji);
		StudySteps.openScores(driver, driver.waitForStarted(TIMEOUT));
	}

	/**
	 * The play-all button of a sentence part opens the read-along page; it plays every line, closes,
	 * and the server counts the part as listened to.
	 */
	@Test
	public void playAllReadsAlongAndCountsTheListen() throws Exception {
		StudySteps.readyPlayback();
		Activity exercise = openPart(1);
		driver.click(exercise, R.id.exercise_button_playAll);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, ExercisePlayActivity.class));
		Activity play = driver.start(next);
		assertEquals("4", ((TextView) play.findViewById(R.id.text_activity_exercise_play_total)).getText().toString());
		// the learner leaves the page while the first line plays and comes back: it plays on
		driver.idleFor(500);
		driver.pauseAndResume(play);
		for (long t = 0; t < TIMEOUT && !play.isFinishing(); t += 1000) {
			driver.idleFor(1000);
		}
		assertTrue(play.isFinishing());
		// the progress bar has filled up to the last line
		View bar = play.findViewById(R.id.progress_background);
		assertTrue(bar.getWidth() > 0 && bar.getHeight() > 0);
		assertEquals(bar.getWidth(), play.findViewById(R.id.progress_foreground).getWidth());
		driver.runStartedServices();
		Map<String, Object> listened = null;
		for (long t = 0; t < TIMEOUT && listened == null; t += 500) {
			driver.idleFor(500);
			for (Map<String, Object> p : backend.Store.get().rows("partProgress")) {
				if ("1_1_1".equals(p.get("unitId")) && Integer.valueOf(2).equals(p.get("partType"))
						&& ((Number) p.get("listenCount")).intValue() > 0) {
					listened = p;
				}
			}
		}
		assertNotNull("listen not counted", listened);
	}

	/**
	 * A video part (the phonics course of the extended tab): a line's play button and play-all open
	 * the video page, which plays each line's lesson video from the unit's files and closes after
	 * the last.
	 */
	@Test
	public void videoPartPlaysTheLessonVideosInTurn() throws Exception {
		Activity main = loginAs(STUDENT);
		Activity units = driver.start(CourseExtendJobTest.openExtended(main, driver, "自然拼读 一级"));
		driver.idleFor(2000);
		Activity list = StudySteps.downloadUnit(driver,
				(AdapterView<?>) units.findViewById(R.id.grid_view_course_extend5), 0);
		Activity exercise = driver.start(StudySteps.clickItem(driver,
				(AdapterView<?>) list.findViewById(R.id.grid_view_select_exercise), 0));
		driver.click(exercise, R.id.progressBarPlay);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, ExerciseVideoActivity.class));
		assertEquals(1, ((List<?>) next.getSerializableExtra("records")).size());

		driver.click(exercise, R.id.exercise_button_playAll);
		Activity video = driver.start(driver.waitForStarted(TIMEOUT));
		ShadowVideoView view = Shadows.shadowOf((VideoView) video.findViewById(R.id.mp4_surfaceview));
		for (int i = 1; i <= 3; i++) {
			assertTrue(view.getVideoPath(), view.getVideoPath().endsWith("3_2_1/sound/s1_" + i + ".mp4"));
			assertTrue(new File(view.getVideoPath()).isFile());
			assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
			assertFalse(video.isFinishing());
			// the player reaches the video's end
			view.getOnCompletionListener().onCompletion(null);
			driver.idle();
		}
		assertTrue(video.isFinishing());

		// played again: each video stops at its line's end time (2.5 s of the 3 s video), then the
		// next line's plays
		driver.leave(video);
		driver.click(exercise, R.id.exercise_button_playAll);
		video = driver.start(driver.waitForStarted(TIMEOUT));
		view = Shadows.shadowOf((VideoView) video.findViewById(R.id.mp4_surfaceview));
		for (int i = 1; i <= 3; i++) {
			assertTrue(view.getVideoPath(), view.getVideoPath().endsWith("3_2_1/sound/s1_" + i + ".mp4"));
			view.getOnPreparedListener().onPrepared(null);
			driver.idleFor(2700);
		}
		assertTrue(video.isFinishing());
	}

	private Activity openPart(int part) throws Exception {
		Activity main = loginAs(STUDENT);
		StudySteps.openStudyTab(main, driver);
		Activity list = StudySteps.downloadFirstUnit(main, driver);
		return driver.start(StudySteps.clickItem(driver,
				(AdapterView<?>) list.findViewById(R.id.grid_view_select_exercise), part));
	}

	/**
	 * Starts the challenge of a part of the first unit and answers as a learner until the result
	 * page is started; readType is the choice on the read-type page of dialog parts.
	 */
	private Intent challenge(int part, int readType) throws Exception {
		Activity exercise = openPart(part);
		driver.click(exercise, R.id.exercise_button_evalAll);
		Activity challenge = driver.start(driver.waitForStarted(TIMEOUT));
		if (readType > 0) {
			Intent type = driver.waitForStarted(TIMEOUT);
			Activity dialog = driver.start(type);
			driver.click(dialog, readType == 1 ? R.id.layout1 : R.id.layout2);
			driver.leave(dialog);
			Shadows.shadowOf(challenge).receiveResult(type, readType, null);
		}
		Map<String, Object> unit = backend.Store.get().byId("units", "1_1_1");
		Intent next = null;
		for (long t = 0; t < 4 * TIMEOUT && next == null; t += 2000) {
			driver.idleFor(2000);
			answer(challenge, (List<?>) unit.get("parts"));
			next = driver.nextStarted();
		}
		assertNotNull("challenge did not end", next);
		return next;
	}

	/** Does what the page on show asks: stops a recording, writes or picks the word, answers. */
	private void answer(Activity challenge, List<?> parts) {
		// between two exercises a cover names the next one; the page under it is done
		if (AppDriver.isShown(challenge, R.id.challenge_round_cover)) {
			return;
		}
		View record = challenge.findViewById(R.id.progressBarRecord);
		if (record != null && record.isShown() && record.isEnabled()) {
			driver.click(record);
			return;
		}
		TextView explain = (TextView) challenge.findViewById(R.id.exercise_word_write_name);
		if (explain != null && explain.isShown()) {
			driver.setText(challenge, R.id.exercise_word_write_text, word(parts, explain.getText().toString()));
			driver.click(challenge, R.id.exercise_word_write_next);
			return;
		}
		explain = (TextView) challenge.findViewById(R.id.exercise_word_select_name);
		if (explain != null && explain.isShown()) {
			pick(challenge.findViewById(R.id.exercise_word_select_choices), word(parts, explain.getText().toString()));
			return;
		}
		TextView question = (TextView) challenge.findViewById(R.id.exercise_question_name);
		if (question != null && question.isShown()) {
			pick(challenge.findViewById(R.id.exercise_question_choices), answerOf(parts, question.getText().toString()));
		}
	}

	private void pick(View choices, String wanted) {
		assertTrue("no choice " + wanted, clickTagged(choices, wanted));
	}

	/** Clicks the choice row tagged with the wanted word or answer item. */
	private boolean clickTagged(View v, String wanted) {
		Object tag = v.getTag();
		if (wanted.equals(tag instanceof ChoiceEntity ? ((ChoiceEntity) tag).getItem() : tag)) {
			driver.click(v);
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (clickTagged(((ViewGroup) v).getChildAt(i), wanted)) {
				return true;
			}
		}
		return false;
	}

	/** The word whose meaning is shown, from the unit the server holds. */
	private static String word(List<?> parts, String meaning) {
		for (Object p : parts) {
			for (Object r : (List<?>) ((Map<?, ?>) p).get("records")) {
				if (meaning.equals(((Map<?, ?>) r).get("explain"))) {
					return (String) ((Map<?, ?>) r).get("name");
				}
			}
		}
		throw new AssertionError("no word for " + meaning);
	}

	private static String answerOf(List<?> parts, String question) {
		for (Object p : parts) {
			for (Object e : (List<?>) ((Map<?, ?>) p).get("exercises")) {
				Object qs = ((Map<?, ?>) e).get("questions");
				for (Object q : qs == null ? new ArrayList<Object>() : (List<?>) qs) {
					if (question.equals(((Map<?, ?>) q).get("text"))) {
						return (String) ((Map<?, ?>) q).get("answer");
					}
				}
			}
		}
		throw new AssertionError("no answer for " + question);
	}

	private static List<Integer> types(ChallengeResult result) {
		List<Integer> types = new ArrayList<Integer>();
		for (ExerciseResult r : result.getExerciseResults()) {
			types.add(r.getType());
		}
		return types;
	}
}
