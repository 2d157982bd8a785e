package cn.com.tordavia.joyenglish.ui.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.challenge.SelectPkOpponentActivity;
import cn.com.tordavia.joyenglish.ui.dialog.OneBtnDialog;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/**
 * PK duels between the seeded pupils 李小明 (13800000002) and 张小红 (13800000003). The seed holds PK 2:
 * 李小明 challenged 张小红 on "Let's talk" of unit 1_1_1 and waits for her answer, and PK 1, finished,
 * which 李小明 won.
 */
public class PkJobTest extends PkJobBase {

	/** J27: the PK centre shows the statistics, the open PK and, on the other tab, the finished one. */
	@Test
	public void pkCentreShowsStatisticsAndBothLists() throws Exception {
		loginAs(STUDENT_NO_WORKS);
		Activity centre = openPkCentre();
		List<String> texts = texts(centre);
		// started 1 (PK 1), answered 1 (PK 2), win rate 0, won 0, lost 1, drawn 0
		assertEquals("[1, 发起PK, 1, 应战PK, 0, 胜率%, 0, 胜, 1, 负, 0, 平]",
				texts.subList(1, 13).toString());
		assertEquals(1, count(rows(centre)));
		driver.click(centre, R.id.text_finished_pk);
		driver.idleFor(2000);
		driver.screenshot(centre, "finished");
		assertEquals(1, count(finishedRows(centre)));
	}

	/** J26: the challenged pupil gives up from the result page; the challenger then sees it given up. */
	@Test
	public void giveUpAPkAndTheChallengerSeesIt() throws Exception {
		loginAs(STUDENT_NO_WORKS);
		Activity centre = openPkCentre();
		Activity result = openRow(centre);
		assertTrue(texts(result).toString(), texts(result).contains("有同学向你发起了PK！"));
		driver.click(result, R.id.text_pk_result_btn3);
		answerYes(result);
		driver.idleFor(2000);
		assertTrue(result.isFinishing());
		assertEquals("given_up", pk(2).get("status"));
		// the statistics and list of the centre follow the PkUpdateEvent
		assertEquals(0, count(rows(centre)));

		loginAs(STUDENT);
		centre = openPkCentre();
		driver.click(centre, R.id.text_finished_pk);
		driver.idleFor(2000);
		result = openRow(finishedRows(centre), 0);
		driver.screenshot(result, "given-up");
		assertTrue(texts(result).toString(), texts(result).contains("对手放弃了这次PK"));
	}

	/** J26: accepting downloads the unit and opens the PK reading; leaving it quits the PK for both. */
	@Test
	public void acceptAPkThenQuitIt() throws Exception {
		loginAs(STUDENT_NO_WORKS);
		Activity result = openRow(openPkCentre());
		driver.click(result, R.id.text_pk_result_btn2);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue("" + next, AppDriver.isOf(next, DownloadPkUnitActivity.class));
		Activity download = driver.start(next);
		driver.click(download, R.id.img_download_course_btn);
		runStartedServices();
		next = driver.waitForStarted(TIMEOUT);
		assertTrue("" + next, AppDriver.isOf(next, PKActivity.class));
		assertEquals("accepted", pk(2).get("status"));
		Activity pk = driver.start(next);
		driver.screenshot(pk, "pk");

		pk.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		driver.idleFor(2000);
		assertTrue(pk.isFinishing());
		assertEquals("quit", pk(2).get("status"));
	}

	/** J25: the challenger picks a classmate; one already in a PK with her is refused, another is challenged. */
	@Test
	public void challengeAClassmate() throws Exception {
		Activity select = opponents();
		driver.screenshot(select, "opponents");
		ListView list = (ListView) select.findViewById(R.id.list_pk_opp);
		List<String> texts = texts(select);
		assertTrue(texts.toString(), texts.contains("李小明") && texts.contains("赵小刚"));

		// 李小明 has an open PK with her (seed PK 2)
		driver.click(row(list, "李小明"));
		Intent refused = driver.waitForStarted(TIMEOUT);
		assertTrue("" + refused, AppDriver.isOf(refused, OneBtnDialog.class));
		assertEquals(select.getString(R.string.pk_error_pking), refused.getStringExtra("content"));

		driver.click(row(list, "赵小刚"));
		answerYes(select);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue("" + next, AppDriver.isOf(next, PKActivity.class));
		Map<String, Object> created = pk(4);
		assertEquals(3L, ((Number) created.get("challengerId")).longValue());
		assertEquals(4L, ((Number) created.get("acceptorId")).longValue());
		assertEquals("waiting", created.get("status"));
	}

	/** The daily limit: with no PK left today the choice of opponent is refused before any request. */
	@Test
	public void dailyPkLimitRefusesTheChallenge() throws Exception {
		// a pupil allowed no PK a day: the login reply carries the limit the app checks
		backend.Store.get().byId("users", 3).put("maxPkNum", 0);
		Activity select = opponents();
		driver.click(row((ListView) select.findViewById(R.id.list_pk_opp), "赵小刚"));
		Intent refused = driver.waitForStarted(TIMEOUT);
		assertTrue("" + refused, AppDriver.isOf(refused, OneBtnDialog.class));
		assertTrue(refused.getStringExtra("content"), refused.getStringExtra("content").contains("PK 0 次"));
		assertEquals(3, backend.Store.get().rows("pks").size());
	}

	/** A start the server refuses (赵小刚 challenged her meanwhile) closes the loading dialog and opens no PK. */
	@Test
	public void refusedPkStartClosesTheLoadingDialog() throws Exception {
		Activity select = opponents();
		backend.Store.get().insert("pks", Map.of("challengerId", 4, "acceptorId", 3, "status", "waiting",
				"createdAt", System.currentTimeMillis()));
		driver.click(row((ListView) select.findViewById(R.id.list_pk_opp), "赵小刚"));
		int toasts = ShadowToast.shownToastCount();
		answerYes(select);
		for (long t = 0; ShadowToast.shownToastCount() == toasts && t < TIMEOUT; t += 100) {
			driver.idleFor(100);
		}
		driver.idleFor(500);
		Dialog loading = ReflectionHelpers.getField(select, "mLoadingDialog");
		assertFalse(loading.isShowing());
		Intent next = driver.nextStarted();
		assertFalse("" + next, AppDriver.isOf(next, PKActivity.class));
		assertEquals(4, backend.Store.get().rows("pks").size());
	}

	// ---------------------------------------------------------------- helpers

	/** Logs 张小红 in and opens her opponents for part 1 of unit 1_1_1, as the part's PK button does. */
	private Activity opponents() throws Exception {
		loginAs(STUDENT_NO_WORKS);
		PartyEntity part = new PartyEntity();
		part.setUnitId("1_1_1");
		part.setType(1);
		part.setIndex(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPkOpponentActivity.class);
		intent.putExtra("part", part);
		Activity select = driver.start(SelectPkOpponentActivity.class, intent);
		driver.idleFor(2000);
		return select;
	}

	private static int count(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private Activity openRow(Activity centre) throws Exception {
		return openRow(rows(centre), 0);
	}

	/** Runs the services the app started (the unit download) as the system would. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void runStartedServices() throws Exception {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class cls = Class.forName(i.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(cls)) {
				Robolectric.buildIntentService(cls, i).create().startCommand(0, 1);
			} else {
				Robolectric.buildService(cls, i).create().startCommand(0, 1);
			}
		}
	}
}
