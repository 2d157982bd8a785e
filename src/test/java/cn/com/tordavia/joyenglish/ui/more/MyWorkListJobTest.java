/*
 * Opens the student's works through the business card, then checks the order by time and after
 * sorting by score. It shares one work to WeChat and checks both the recorded share row and the
 * last share captured by `OnekeyShare`. Finally it opens another work's comments page through a
 * list item click and waits for its title.
 */
package cn.com.tordavia.joyenglish.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.dialog.ShareToDialog_MyWork;
import cn.com.tordavia.joyenglish.ui.partwork.PartWorkCommentActivity;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;

import java.util.Map;

/** J29: my works, sorted by time or score, shared, opened for their comments. */
public class MyWorkListJobTest extends MyWorksJobBase {

	/**
	 * Covers sorting, sharing and opening comments in one session, because each step reuses the
	 * list opened at the start.
	 */
	@Test
	public void sortShareAndOpenComments() throws Exception {
		Activity list = openMyWorks();
		// by time: newest first (the seeded works of the student)
		assertTrue(texts(list).toString(), rows(list, R.id.more_myworklist_lv, R.id.item_more_mywork_title).size() == 4);
		assertTrue(title(list, 0).contains("Colours"));
		driver.click(list, R.id.tv_score);
		waitForTextPart(list, "Let's play");
		// by score: 9.1, 8.5, 7.2, 5.4
		assertTrue(title(list, 0).contains("Let's play"));
		assertTrue(title(list, 1).contains("Let's learn"));
		// Index 3 is the last of the four rows, the lowest score.
		assertTrue(title(list, 3).contains("Colours"));

		driver.click(workRow(list, "Let's play").findViewById(R.id.item_more_mywork_vw_share));
		Intent share = driver.waitForStarted(TIMEOUT);
		assertTrue(AppDriver.isOf(share, ShareToDialog_MyWork.class));
		Activity dialog = driver.start(share);
		waitForTextPart(dialog, "李小明");
		driver.screenshot(dialog, "share");
		// Clearing first means the poll below ends only on this share; a share left over from
		// earlier would end it at once.
		OnekeyShare.clearLastShare();
		driver.click(dialog, R.id.tv_wechat);
		for (long t = 0; OnekeyShare.getLastShare() == null && t < TIMEOUT; t += 100) {
			driver.idleFor(100);
		}
		Map<String, Object> shared = lastRow("shares");
		// `Store.num` turns the stored number into a long, so it compares against `3L` whatever
		// integer type the row holds.
		assertEquals(3L, backend.Store.num(shared.get("refId")));
		assertEquals("Wechat", OnekeyShare.getLastShare().get("platform"));
		driver.leave(dialog);

		// `clickItem` goes through the list's item-click path rather than a plain view click.
		clickItem(list, R.id.more_myworklist_lv, workRow(list, "Let's learn"));
		Intent comments = driver.waitForStarted(TIMEOUT);
		assertTrue(AppDriver.isOf(comments, PartWorkCommentActivity.class));
		// The comments page must be opened for work id 1; the default 0 catches a missing extra.
		assertEquals(1, comments.getIntExtra("id", 0));
		// the comments page of that work opens (its comments are the comments job's)
		Activity page = driver.start(comments);
		waitForTextPart(page, "Hello! - Let's learn");
	}

	/**
	 * Gives the title text of the row at index `i`, counted from the top; an index past the
	 * laid-out rows throws.
	 */
	private static String title(Activity list, int i) {
		return ((android.widget.TextView) rows(list, R.id.more_myworklist_lv, R.id.item_more_mywork_title).get(i)
				.findViewById(R.id.item_more_mywork_title)).getText().toString();
	}
}
