package cn.com.tordavia.joyenglish.ui.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.exercise.ExerciseActivity;
import cn.com.tordavia.joyenglish.ui.textbook.StudySteps;
import cn.com.tordavia.joyenglish.ui.vip.NotVIPDialog;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * PK duels read and scored to the end, with the speech-scoring stand-in given test sound: 张小红
 * (13800000003) challenges 赵小刚 (13800000004), both read, and each sees the result. The seed holds
 * PK 1 (张小红 lost to 李小明), PK 2 (李小明 waits for 张小红) and PK 3 (赵小刚 waits for 李小明).
 */
public class PkDuelTest extends PkJobBase {

	private static final String PUPIL_4 = "13800000004";

	/**
	 * J25, J26, J27: the challenger reads softly and waits; the challenged pupil accepts from her PK
	 * centre, reads clearly and wins; each then sees the outcome and the statistics of the centre.
	 */
	@Test
	public void aPkReadByBothEndsWithTheWinnerShownToBoth() throws Exception {
		OralEvalSDKFactory.setAudioInput(voice(1500));
		// PK is for VIPs while the VIP system is on (the seed's setting); this duel runs with it off
		backend.Server.vipSystemOff();
		Activity main = loginAs(STUDENT_NO_WORKS);
		Activity exercise = StudySteps.openPartOfFirstUnit(main, driver, 0);
		driver.click(exercise, R.id.exercise_button_pk);
		Activity select = driver.start(driver.waitForStarted(TIMEOUT));
		driver.idleFor(2000);
		driver.click(row((ListView) select.findViewById(R.id.list_pk_opp), "赵小刚"));
		answerYes(select);
		Activity result = driver.start(read(driver.waitForStarted(TIMEOUT)));
		driver.screenshot(result, "challenger-waits");
		assertTrue(texts(result).toString(), texts(result).contains(result.getString(R.string.pk_result_waitalert)));
		Map<String, Object> duel = pk(4);
		assertNotNull(duel.get("challengerWorkId"));
		assertEquals("waiting", duel.get("status"));

		OralEvalSDKFactory.setAudioInput(StudySteps.voice());
		loginAs(PUPIL_4);
		Activity centre = openPkCentre();
		// the unit is on this device already: accepting opens the PK reading at once
		driver.click(openRow(rows(centre), 0), R.id.text_pk_result_btn2);
		result = driver.start(read(driver.waitForStarted(TIMEOUT)));
		driver.screenshot(result, "acceptor-wins");
		assertEquals("finished", duel.get("status"));
		assertEquals(4L, ((Number) duel.get("winnerId")).longValue());
		assertEquals(R.drawable.pk_result_win, stateImage(result));
		assertTrue(result.findViewById(R.id.layout_pk_result_share).isShown());
		// her centre follows: one answered and won
		assertEquals("[1, 发起PK, 1, 应战PK, 100, 胜率%, 1, 胜, 0, 负, 0, 平]",
				texts(centre).subList(1, 13).toString());

		loginAs(STUDENT_NO_WORKS);
		centre = openPkCentre();
		assertEquals("[2, 发起PK, 1, 应战PK, 0, 胜率%, 0, 胜, 2, 负, 0, 平]",
				texts(centre).subList(1, 13).toString());
		driver.click(centre, R.id.text_finished_pk);
		driver.idleFor(2000);
		result = openRow(finishedRows(centre), 0);
		driver.screenshot(result, "challenger-loses");
		assertTrue(texts(result).toString(), texts(result).contains("赵小刚"));
		assertEquals(R.drawable.pk_result_failed, stateImage(result));
		assertFalse(result.findViewById(R.id.layout_pk_result_share).isShown());
	}

	/** J26: the winner shares the result through the share SDK; the server marks the PK shared. */
	@Test
	public void shareAWonPk() throws Exception {
		OnekeyShare.clearLastShare();
		loginAs(STUDENT);
		Activity centre = openPkCentre();
		driver.click(centre, R.id.text_finished_pk);
		driver.idleFor(2000);
		Activity result = openRow(finishedRows(centre), 0);
		assertEquals(R.drawable.pk_result_win, stateImage(result));
		driver.click(result, R.id.layout_pk_result_share);
		driver.idleFor(2000);
		assertNotNull(OnekeyShare.getLastShare());
		assertEquals("PK结果分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Boolean.TRUE, pk(1).get("shareFlag"));
	}

	/** With the VIP system on, a pupil who is no VIP is stopped at NotVIPDialog when starting a PK. */
	@Test
	public void aPupilWhoIsNoVipCannotStartAPk() throws Exception {
		Activity main = loginAs(STUDENT_NO_WORKS);
		Activity exercise = StudySteps.openPartOfFirstUnit(main, driver, 0);
		driver.click(exercise, R.id.exercise_button_pk);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue("" + next, AppDriver.isOf(next, NotVIPDialog.class));
		assertEquals(2, next.getIntExtra("type", 0));
		// no PK was started: the seed's three remain
		assertEquals(3, backend.Store.get().rows("pks").size());
	}

	/** J26: the warm-up opens the part as an exercise; its start button then accepts and opens the PK. */
	@Test
	public void warmUpThenStartThePk() throws Exception {
		loginAs(STUDENT_NO_WORKS);
		Activity result = openRow(rows(openPkCentre()), 0);
		driver.click(result, R.id.text_pk_result_btn1);
		Activity download = driver.start(driver.waitForStarted(TIMEOUT));
		driver.click(download, R.id.img_download_course_btn);
		driver.runStartedServices();
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue("" + next, AppDriver.isOf(next, ExerciseActivity.class));
		Activity warmUp = driver.start(next);
		driver.screenshot(warmUp, "warm-up");
		List<String> texts = texts(warmUp);
		assertTrue(texts.toString(), texts.contains(warmUp.getString(R.string.eval_startpk)));
		assertTrue(AppDriver.isShown(warmUp, R.id.exercise_button_giveuppk));
		assertEquals("waiting", pk(2).get("status"));

		driver.click(warmUp, R.id.exercise_button_evalAll);
		next = driver.waitForStarted(TIMEOUT);
		assertTrue("" + next, AppDriver.isOf(next, PKActivity.class));
		assertEquals(2, next.getIntExtra("pkId", 0));
		assertEquals("accepted", pk(2).get("status"));
		assertTrue(warmUp.isFinishing());
	}

	/**
	 * A PK answered meanwhile (here from another device) refuses the second answer: the server
	 * replies 161, the app shows it, opens no result and the PK keeps the first answer.
	 */
	@Test
	public void aPkAlreadyAnsweredIsRefused() throws Exception {
		StudySteps.readyScoring();
		loginAs(STUDENT);
		Activity result = openRow(rows(openPkCentre()), 0);
		assertTrue(texts(result).toString(), texts(result).contains("赵小刚"));
		driver.click(result, R.id.text_pk_result_btn2);
		Activity download = driver.start(driver.waitForStarted(TIMEOUT));
		driver.click(download, R.id.img_download_course_btn);
		driver.runStartedServices();
		Intent pkIntent = driver.waitForStarted(TIMEOUT);
		pk(3).put("acceptorWorkId", 1L);
		int works = backend.Store.get().rows("works").size();

		assertNull(read(pkIntent));
		assertEquals("已经挑战", ShadowToast.getTextOfLatestToast());
		assertEquals(1L, ((Number) pk(3).get("acceptorWorkId")).longValue());
		assertEquals(works, backend.Store.get().rows("works").size());
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * Reads the PK the intent opens: each line is recorded in turn and stopped once the voice is
	 * done; returns what the PK then opens (null if nothing), after running the upload it starts.
	 */
	private Intent read(Intent pkIntent) throws Exception {
		assertTrue("" + pkIntent, AppDriver.isOf(pkIntent, PKActivity.class));
		Activity pk = driver.start(pkIntent);
		Intent next = null;
		for (long t = 0; t < 20000 && (next = driver.nextStarted()) == null; t += 2500) {
			driver.idleFor(2500);
			View record = pk.findViewById(R.id.progressBarRecord);
			if (record != null && record.isShown() && record.isEnabled()) {
				driver.click(record);
			}
		}
		driver.runStartedServices();
		return next;
	}

	/** 2 s of test sound as StudySteps.voice(), its tone at the amplitude given (of 32767). */
	private static byte[] voice(int amplitude) {
		byte[] pcm = StudySteps.voice();
		for (int i = 0; i < pcm.length; i += 2) {
			short v = (short) ((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)) * amplitude / 8000);
			pcm[i] = (byte) v;
			pcm[i + 1] = (byte) (v >> 8);
		}
		return pcm;
	}

	/** The drawable resource of the result page's state image (won, lost, drawn). */
	private static int stateImage(Activity result) {
		return shadowOf(((ImageView) result.findViewById(R.id.img_pk_result_state)).getDrawable()).getCreatedFromResId();
	}

}
