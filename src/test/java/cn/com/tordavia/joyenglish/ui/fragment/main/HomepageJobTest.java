/*
 * Drives the home feed as a student and as a teacher against the test backend's store, then checks
 * the store and the screen. The student plays and praises a recommended work, the teacher toggles
 * a work's recommendation on and off, and a student taps a banner that opens a web page. Every
 * backend check is polled: `waitUntil` and `work` re-read the store until the app's requests have
 * landed.
 */
package cn.com.tordavia.joyenglish.ui.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.FeedJobBase;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.DefaultWebViewActivity;
import cn.com.tordavia.joyenglish.widget.ImageNavigationBar;

import org.junit.Test;

import java.util.Map;

public class HomepageJobTest extends FeedJobBase {

	/**
	 * Title of the work with id 1, matched whole by `waitForText` and `rowWith`; its row is the
	 * one whose store row `work(1)` is then checked.
	 */
	private static final String WORK1 = "PEP英语 三年级上册 Unit 1 Hello! - Let's learn";

	/**
	 * Title of the work with id 3, whose store row `work(3)` is checked after its row is tapped.
	 */
	private static final String WORK3 = "PEP英语 三年级上册 Unit 1 Hello! - Let's play";

	@Test
	public void studentListensToAndPraisesARecommendedWork() throws Exception {
		Activity main = home(STUDENT);
		showRecommended(main);
		waitForText(main, WORK1);
		View row = rowWith(main, R.id.list_view_homepage, WORK1);
		driver.screenshot(main, "recommended");

		driver.click(row.findViewById(R.id.layout_adapter_homepage_play));
		// `equals(4)` compares an `Object` with an `Integer`, so the wait only ends if the store
		// holds the count as an `Integer` 4; a `Long` 4 would never match and the wait would time
		// out.
		waitUntil("work 1 listened", () -> work(1).get("listenerCount").equals(4));
		driver.idleFor(1000);
		driver.screenshot(main, "listening");

		driver.click(row.findViewById(R.id.layout_homepage_datalist_praise));
		// The counter view is fetched once from the row and re-read on each poll below, so it must
		// still belong to the same row when the count updates.
		final TextView count = (TextView) row.findViewById(R.id.text_adapter_homepage_datalist_zan);
		waitUntil("praise count", () -> "3".equals(count.getText().toString()));
		// User 2 is the logged-in student, and exactly one praise row is expected for that user.
		assertEquals(1, backend.Store.get().where("workPraises", "userId", 2).size());
	}

	@Test
	public void teacherRecommendsAWorkOfHisClassAndTakesItBack() throws Exception {
		Activity main = home(TEACHER);
		waitForText(main, WORK3);
		ImageView recommend = (ImageView) rowWith(main, R.id.list_view_homepage, WORK3).findViewById(R.id.img_adapter_recommended);
		assertTrue(recommend.isShown());
		driver.click(recommend);
		// `Boolean.TRUE.equals` stays false on a missing flag instead of throwing, so the wait
		// simply keeps polling.
		waitUntil("recommended", () -> Boolean.TRUE.equals(work(3).get("recommendFlag")));
		driver.idleFor(500);
		// A second tap on the same button takes the recommendation back, which flips the stored
		// flag to false.
		driver.click(recommend);
		waitUntil("recommendation taken back", () -> Boolean.FALSE.equals(work(3).get("recommendFlag")));
	}

	@Test
	public void aStudentSeesNoRecommendButtonAndABannerOpensItsPage() throws Exception {
		Activity main = home(STUDENT);
		waitForText(main, WORK3);
		assertFalse(rowWith(main, R.id.list_view_homepage, WORK3).findViewById(R.id.img_adapter_recommended).isShown());
		ImageNavigationBar banner = (ImageNavigationBar) main.findViewById(R.id.main_homepage_frag_adver);
		// Taps the pager's first laid-out page, which must start the web view with that banner's
		// address in its `url` extra.
		driver.click(banner.getViewPager().getChildAt(0));
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, DefaultWebViewActivity.class));
		assertTrue(next.getStringExtra("url"), next.getStringExtra("url").contains("banner?id=6"));
	}

	/**
	 * Gives the first store row of `works` with this id; `get(0)` throws when there is none. Each
	 * call re-queries, so the lambdas above see fresh values on every poll.
	 */
	private static Map<String, Object> work(int id) {
		return backend.Store.get().where("works", "id", id).get(0);
	}
}
