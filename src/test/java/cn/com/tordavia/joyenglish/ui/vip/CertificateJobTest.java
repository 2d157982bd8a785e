/*
 * Runs the learning-certificate flow through the app against the backend store: a VIP pupil
 * generates a certificate from their own card, saves it, finds it on the growth path, shares it to
 * WeChat and QQ, fails an export and deletes it. Other tests cover the server-hosted rules page, a
 * pupil with no works and a pupil without VIP. Each step taps a view and then takes the next
 * intent the driver saw started, so the steps must run in the order shown. Setup comes from
 * MyWorksJobBase helpers such as vipStudent, openOwnCard, lastRow and shown.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.more.MyWorksJobBase;
import cn.com.tordavia.joyenglish.ui.more.UserBusinessCardActivity;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

/** J31: a learning certificate generated, kept, shared, deleted; J52: its rules page. */
public class CertificateJobTest extends MyWorksJobBase {

	/**
	 * Waits up to TIMEOUT for the next started intent and checks it targets cls before starting
	 * it. If nothing was started, the message reads "null".
	 */
	private Activity follow(Class<? extends Activity> cls) throws Exception {
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, cls));
		return driver.start(next);
	}

	@Test
	public void generateKeepShareAndDelete() throws Exception {
		vipStudent();
		Activity card = openOwnCard();
		driver.click(card, R.id.useful_text);
		Activity dialog = follow(GenerateCertificateDialogActivity.class);
		driver.screenshot(dialog, "generated");
		driver.click(dialog, R.id.tv_save);
		Activity saved = follow(NotVIPDialog.class);
		// Two rows are expected: the certificate kept here and one already in the store. The count
		// of 1 after deletion shows the second one.
		assertEquals(2, backend.Store.get().rows("certificates").size());
		Map<String, Object> cert = lastRow("certificates");
		// Store.num turns the stored value into a number that compares equal to a long.
		assertEquals(1L, backend.Store.num(cert.get("certLevel")));
		driver.leave(dialog);
		driver.click(saved, R.id.rl_right);
		Activity path = follow(MyGrowthPathActivity.class);
		GridView grid = ((PullToRefreshGridView) shown(path, R.id.pull_refresh_grid)).getRefreshableView();
		// Polls in 100 ms steps until both certificates are laid out, so getChildAt(0) below has a
		// row. After TIMEOUT it stops waiting and leaves the later asserts to fail.
		for (long t = 0; grid.getChildCount() < 2 && t < TIMEOUT; t += 100) {
			driver.idleFor(100);
		}
		driver.screenshot(path, "certificates");
		// newest first: the one just kept
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		Activity detail = follow(MyCertificateDetailActivity.class);
		waitForTextPart(detail, "乐语小学民");
		driver.screenshot(detail, "detail");
		driver.click(detail, R.id.useful_text);
		Activity share = follow(ShareToThridPartyActivity.class);
		driver.screenshot(share, "share");
		// Clears the stub's record so the loop below waits for this tap's share and not one left
		// over from an earlier run.
		OnekeyShare.clearLastShare();
		driver.click(share, R.id.tv_wechat);
		for (long t = 0; OnekeyShare.getLastShare() == null && t < TIMEOUT; t += 100) {
			driver.idleFor(100);
		}
		assertEquals("Wechat", OnekeyShare.getLastShare().get("platform"));
		// The shared link must point at the certificate row stored above, by its id.
		assertTrue(String.valueOf(OnekeyShare.getLastShare().get("url")).endsWith("share/cert?id=" + backend.Store.num(cert.get("id"))));
		driver.click(share, R.id.tv_qq_space);
		for (long t = 0; Tencent.getLastShare() == null && t < TIMEOUT; t += 100) {
			driver.idleFor(100);
		}
		assertTrue(Tencent.getLastShare().getString("title").contains("李小明"));

		// a plain file named DCIM: the gallery folder can't be made, so the picture isn't written
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		// createNewFile returns false if DCIM already exists, so this assert proves the plain file
		// is in the way before the tap.
		assertTrue(dcim.createNewFile());
		driver.click(share, R.id.tv_export);
		// The blocker is removed right after the tap so later steps see normal storage. The toast
		// was already shown, so it is still checked afterwards.
		assertTrue(dcim.delete());
		assertEquals("保存到图库失败", ShadowToast.getTextOfLatestToast());

		driver.click(share, R.id.tv_delete);
		// Deleting finishes the share page, so the test waits for that before it reads the store.
		for (long t = 0; !share.isFinishing() && t < TIMEOUT; t += 100) {
			driver.idleFor(100);
		}
		assertEquals(1, backend.Store.get().rows("certificates").size());
		// The detail page of the deleted certificate closes with it.
		assertTrue(detail.isFinishing());
		// the growth path, opened again, lists only the seeded certificate
		Activity again = driver.start(MyGrowthPathActivity.class);
		GridView left = ((PullToRefreshGridView) shown(again, R.id.pull_refresh_grid)).getRefreshableView();
		driver.idleFor(2000);
		// A fixed wait rather than a poll: it gives a stale second row time to show up before the
		// count is checked.
		assertEquals(1, left.getChildCount());
	}

	@Test
	public void rulesPageComesFromTheServer() throws Exception {
		vipStudent();
		Activity card = openOwnCard();
		driver.click(card, R.id.useful_text);
		Activity dialog = follow(GenerateCertificateDialogActivity.class);
		driver.click(dialog, R.id.tv_rule);
		Intent rules = driver.waitForStarted(TIMEOUT);
		// The rules page is asked for with type 2. The test checks only the value.
		assertEquals(2, rules.getIntExtra("type", 0));
		Activity page = driver.start(rules);
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(page.getString(R.string.server_url) + "descp/certRule.html", url);
		// Reads the page from the same URL the WebView loaded, so the test server must answer on
		// the resource server_url. The "\\A" delimiter makes Scanner return the whole stream as
		// one token.
		InputStream in = new URL(url).openStream();
		String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(html, html.contains("学习天数"));
	}

	@Test
	public void nothingToCertifyWithoutWorks() throws Exception {
		vipStudent();
		backend.Store db = backend.Store.get();
		// Iterates over a copy, so removing rows cannot disturb the loop even if where hands back
		// the store's own list. User 2 is the same id the other tests read as the student.
		for (Map<String, Object> w : new java.util.ArrayList<Map<String, Object>>(db.where("works", "userId", 2L))) {
			db.remove("works", w);
		}
		Activity card = openOwnCard();
		driver.click(card, R.id.useful_text);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, NotVIPDialog.class));
		// Type 9 marks the no-works prompt. The VIP test below expects type 1 from the same dialog
		// class.
		assertEquals(9, next.getIntExtra("type", 0));
		// Only the seeded certificate remains, so no certificate was generated.
		assertEquals(1, db.rows("certificates").size());
	}

	@Test
	public void certificateIsForVipsOnly() throws Exception {
		// no seeded pupil is a VIP
		Activity card = openOwnCard();
		driver.click(card, R.id.useful_text);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, NotVIPDialog.class));
		assertEquals(1, next.getIntExtra("type", 0));
	}
}
