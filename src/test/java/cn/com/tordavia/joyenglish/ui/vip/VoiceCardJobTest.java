/*
 * Tests the voice card: a VIP pupil picks two works in My Works, names the card in MakeCardDialog,
 * and finds it on the growth path. The pupil then plays the card and deletes it in manage mode.
 * Two more tests cover pressing make with nothing chosen and a pupil without VIP. The first
 * useful_text tap enters choose mode and the second submits the choice, so the taps must come in
 * that order.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.more.MyWorksJobBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** J30: a voice card made from chosen works, played, deleted. */
public class VoiceCardJobTest extends MyWorksJobBase {

	@Test
	public void makePlayAndDeleteCard() throws Exception {
		vipStudent();
		Activity list = openMyWorks();
		driver.click(list, R.id.useful_text);
		driver.click(workRow(list, "Let's play").findViewById(R.id.cb_check));
		driver.click(workRow(list, "Colours").findViewById(R.id.cb_check));
		driver.screenshot(list, "chosen");
		driver.click(list, R.id.useful_text);
		Intent ask = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(ask), AppDriver.isOf(ask, MakeCardDialog.class));
		Activity dialog = driver.start(ask);
		driver.setText(dialog, R.id.et_card_name, "春天的声音");
		driver.screenshot(dialog, "name");
		driver.click(dialog, R.id.tv_certain);
		ShadowActivity sd = shadowOf(dialog);
		// The test hands the dialog's result code and intent to the list as its activity result,
		// which Robolectric does not deliver on its own.
		shadowOf(list).receiveResult(ask, sd.getResultCode(), sd.getResultIntent());
		driver.leave(dialog);

		Intent done = driver.waitForStarted(TIMEOUT);
		Map<String, Object> card = lastRow("cdCards");
		assertEquals("春天的声音", card.get("name"));
		// The ids are compared as a string, so the list type the store keeps does not matter. The
		// order is the one the app sends.
		assertEquals("[4, 3]", String.valueOf(card.get("workIds")));
		assertTrue(String.valueOf(done), AppDriver.isOf(done, NotVIPDialog.class));
		Activity saved = driver.start(done);
		driver.screenshot(saved, "saved");
		driver.click(saved, R.id.rl_right);
		Intent growth = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(growth), AppDriver.isOf(growth, MyGrowthPathActivity.class));
		Activity path = driver.start(growth);
		waitForTextPart(path, "春天的声音");
		driver.screenshot(path, "cards");

		View row = row(path, R.id.list_view_pk, R.id.tv_name, "春天的声音");
		driver.click(row.findViewById(R.id.ll_middle));
		Intent play = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(play), AppDriver.isOf(play, MyCDDetaileActivity.class));
		Activity player = driver.start(play);
		// the card plays its first work, whose title the lyric view shows
		waitForTextPart(player, "Colours - Let's learn");
		driver.screenshot(player, "player");
		driver.leave(player);

		driver.click(path, R.id.useful_text);
		// On the growth path, useful_text switches to manage mode, where each row's ck_check marks
		// it for deletion.
		driver.click(row(path, R.id.list_view_pk, R.id.tv_name, "春天的声音").findViewById(R.id.ck_check));
		driver.screenshot(path, "manage");
		driver.click(shown(path, R.id.tv_delete));
		// Deletion is confirmed only by the toast, so the test polls the latest toast in 100 ms
		// steps.
		for (long t = 0; !"删除成功".equals(ShadowToast.getTextOfLatestToast()) && t < TIMEOUT; t += 100) {
			driver.idleFor(100);
		}
		driver.screenshot(path, "deleted");
		// Only the seeded card remains, and the deleted name has left the list.
		assertEquals(1, backend.Store.get().rows("cdCards").size());
		assertFalse(texts(path).contains("春天的声音"));
	}

	@Test
	public void cardNeedsAChosenWork() throws Exception {
		vipStudent();
		Activity list = openMyWorks();
		driver.click(list, R.id.useful_text);
		driver.click(list, R.id.useful_text);
		assertEquals("请选择作品", ShadowToast.getTextOfLatestToast());
		assertNull(driver.nextStarted());
	}

	@Test
	public void cardIsForVipsOnly() throws Exception {
		// no seeded pupil is a VIP
		Activity list = openMyWorks();
		driver.click(list, R.id.useful_text);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(AppDriver.isOf(next, NotVIPDialog.class));
		assertEquals(1, next.getIntExtra("type", 0));
		// Still only the seeded card: a pupil without VIP gets the type 1 prompt and creates
		// nothing.
		assertEquals(1, backend.Store.get().rows("cdCards").size());
	}
}
