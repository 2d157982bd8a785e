/*
 * Checks that a parent can open the child's weekly report from the parents' report tab and share
 * it. The test first rewrites the seeded works so the ranking and figures come out a known way. It
 * then asserts the report's chart, rank and recording figures, checks that the share dialog shows
 * the same figures, and follows the share through to the share SDK. The `sum` helper totals the
 * chart's points so the total can be compared with the score shown on the page.
 */
package cn.com.tordavia.joyenglish.ui.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.dialog.ShareToDialog;
import cn.com.tordavia.joyenglish.ui.more.MyWorksJobBase;

import cn.sharesdk.onekeyshare.OnekeyShare;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** J46: the parent reads the child's weekly report and shares it. */
public class WeekReportJobTest extends MyWorksJobBase {

	@Test
	public void readAndShareWeekReport() throws Exception {
		// the child's works made today, his classmates' a week ago: he rose from third to first; a
		// minute of recording each
		long now = System.currentTimeMillis();
		// Every work's dates are changed in place in the store, so the server builds the report
		// from these values.
		for (Map<String, Object> w : backend.Store.get().rows("works")) {
			// Works by user 2 are dated now, and all others 7 × 86400000 ms back (exactly seven
			// days). Only user 2's works then fall inside the current week.
			w.put("createdAt", backend.Store.num(w.get("userId")) == 2 ? now : now - 7 * 86400000L);
			w.put("durationMs", 60000);
		}
		// the child is a girl here
		backend.Store.get().byId("users", 2).put("sex", 2);
		Activity main = loginAs(PARENT);
		driver.click(main, R.id.text_parents_func_report);
		waitForTextPart(main, "学习周报");
		driver.click(shown(main, R.id.layout_week_report));
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, WeekReportActivity.class));
		assertEquals(2, next.getIntExtra("wxId", 0));
		Activity report = driver.start(next);
		// the week's figures and the first chart, drawn from the server's figures
		waitForTextPart(report, "乐学分");
		driver.screenshot(report, "report");
		LineChartView chart = (LineChartView) shown(report, R.id.chart);
		List<PointValue> points = chart.getLineChartData().getLines().get(0).getValues();
		assertEquals(7, points.size());
		// The number after the score label must match the chart total as text. If the chart and
		// the figure drew on different data, this would fail before the fixed total is checked.
		assertEquals(figure(report.getWindow().getDecorView(), "乐学分："), String.valueOf(sum(points)));
		assertEquals(25, sum(points));
		assertEquals("2", ((TextView) shown(report, R.id.text_report_rank)).getText().toString());
		assertEquals("上升", ((TextView) shown(report, R.id.text_report_ranktype)).getText().toString().trim());
		// The recording figure shows 4, with every work set to 60000 ms above.
		assertEquals("4", ((TextView) shown(report, R.id.text_report_rlength)).getText().toString());
		driver.click(report, R.id.useful_text);
		Intent share = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(share), AppDriver.isOf(share, ShareToDialog.class));
		Activity dialog = driver.start(share);
		// the share is made ready on the server once the report shows
		for (long t = 0; backend.Store.get().rows("shares").isEmpty() && t < TIMEOUT; t += 100) {
			driver.idleFor(100);
		}
		driver.idleFor(500);
		driver.screenshot(dialog, "share");
		assertTrue(texts(dialog).contains("李小明"));
		assertEquals(R.drawable.user_sex_woman,
				shadowOf(dialog.findViewById(R.id.iv_sex).getBackground()).getCreatedFromResId());
		assertEquals("2", ((TextView) dialog.findViewById(R.id.tv_ranking)).getText().toString());
		// The dialog shows the same recording figure as the report, but formatted with one
		// decimal.
		assertEquals("4.0", ((TextView) dialog.findViewById(R.id.tv_record)).getText().toString());
		Map<String, Object> shared = lastRow("shares");
		assertEquals("weekReport", shared.get("kind"));
		assertEquals(2L, backend.Store.num(shared.get("sharedWxId")));
		// Clearing the last share means the loop below waits for the share this click makes, not
		// one left from earlier.
		OnekeyShare.clearLastShare();
		driver.click(dialog, R.id.tv_wechat);
		for (long t = 0; OnekeyShare.getLastShare() == null && t < TIMEOUT; t += 100) {
			driver.idleFor(100);
		}
		assertEquals("Wechat", OnekeyShare.getLastShare().get("platform"));
		assertTrue(String.valueOf(OnekeyShare.getLastShare().get("url")).contains("report/week.html?wxId=2"));
	}

	/**
	 * Each Y is cast to int before it is added, so any fraction is dropped point by point. An
	 * empty list gives 0.
	 */
	private static int sum(List<PointValue> points) {
		int sum = 0;
		for (PointValue p : points) {
			sum += (int) p.getY();
		}
		return sum;
	}
}
