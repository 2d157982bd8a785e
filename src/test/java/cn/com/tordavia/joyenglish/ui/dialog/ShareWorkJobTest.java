package cn.com.tordavia.joyenglish.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.com.tordavia.joyenglish.JobTest;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ShareWorkJobTest extends JobTest {

	/** J20: a work on the home page is shared to chat friends; the server keeps the share. */
	@Test
	public void homeWorkIsSharedToChatFriends() throws Exception {
		OnekeyShare.clearLastShare();
		Activity main = loginAs(STUDENT);
		View share = main.findViewById(R.id.list_view_homepage).findViewById(R.id.ll_share);
		assertNotNull(share);
		driver.click(share);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, ShareToDialog0.class));
		String workId = next.getStringExtra("id");
		Activity dialog = driver.start(next);
		driver.idleFor(1000);
		driver.click(dialog, R.id.tv_wechat);
		assertShared(driver, workId);
	}

	/** Waits for the share stand-in to show a share and checks the server holds it for the work. */
	public static void assertShared(AppDriver driver, String workId) {
		HashMap<String, Object> shown = null;
		for (long t = 0; t < TIMEOUT && (shown = OnekeyShare.getLastShare()) == null; t += 500) {
			driver.idleFor(500);
		}
		assertNotNull("nothing shared", shown);
		Map<String, Object> stored = null;
		for (Map<String, Object> row : backend.Store.get().rows("shares")) {
			if (workId.equals(String.valueOf(row.get("refId")))) {
				stored = row;
			}
		}
		assertNotNull("no share of work " + workId, stored);
		assertEquals("work", stored.get("kind"));
	}
}
