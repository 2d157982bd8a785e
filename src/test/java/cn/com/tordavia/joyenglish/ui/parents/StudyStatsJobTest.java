package cn.com.tordavia.joyenglish.ui.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.more.MoneyRankListActivity;
import cn.com.tordavia.joyenglish.ui.more.MyWorkListActivity;
import cn.com.tordavia.joyenglish.ui.more.MyWorksJobBase;
import cn.com.tordavia.joyenglish.ui.more.RankListActivity;
import cn.com.tordavia.joyenglish.ui.pk.PkCenterActivity;

import org.junit.Test;

import java.util.Map;

/** J47: the parent views the child's study statistics and goes on to the ranks, PK centre, works. */
public class StudyStatsJobTest extends MyWorksJobBase {

	@Test
	public void childStatsLeadToRanksPkAndWorks() throws Exception {
		for (Map<String, Object> w : backend.Store.get().rows("works")) {
			w.put("durationMs", 60000);
		}
		Activity main = loginAs(PARENT);
		driver.click(shown(main, R.id.layout_parents_study_stats));
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, StudyStatsActivity.class));
		assertEquals(2, next.getIntExtra("wxId", 0));
		Activity stats = driver.start(next);
		// the child's seeded points and latest work, and the minutes his four works recorded
		waitForTextPart(stats, "120");
		waitForTextPart(stats, "Unit 2 Colours");
		assertEquals("4", ((TextView) stats.findViewById(R.id.text_report_readingseconds)).getText().toString());
		driver.screenshot(stats, "stats");

		Class<?>[] targets = { RankListActivity.class, MoneyRankListActivity.class, PkCenterActivity.class,
				MyWorkListActivity.class };
		int[] ids = { R.id.layout_jfb, R.id.layout_cfb, R.id.layout_report_pklist, R.id.layout_report_myworks };
		Intent page = null;
		Intent rank = null;
		for (int i = 0; i < ids.length; i++) {
			driver.click(stats, ids[i]);
			page = driver.waitForStarted(TIMEOUT);
			assertTrue(String.valueOf(page), AppDriver.isOf(page, targets[i]));
			assertEquals(2, page.getIntExtra("wxId", 0));
			rank = rank == null ? page : rank;
		}
		// the child's grade put before its class's name, once
		waitForText(driver.start(rank), "三年级1班");
		// the works page lists the child's works
		Activity works = driver.start(page);
		waitForTextPart(works, "Hello! - Let's play");
	}
}
