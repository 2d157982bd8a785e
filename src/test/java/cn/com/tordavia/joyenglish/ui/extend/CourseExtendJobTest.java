package cn.com.tordavia.joyenglish.ui.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.JobTest;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.advanced.DownloadLevelReadingUnitActivity;
import cn.com.tordavia.joyenglish.ui.textbook.SelectTextbookExerciseActivity;
import cn.com.tordavia.joyenglish.ui.textbook.StudySteps;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CourseExtendJobTest extends JobTest {

	/**
	 * J23: the extended tab lists the learner's courses; a course of units opens its unit page,
	 * where the first story is open and the next one waits until the first is passed.
	 */
	@Test
	public void extendedCourseOpensItsUnits() throws Exception {
		Activity main = loginAs(STUDENT);
		Intent next = openExtended(main, driver, "分级阅读 一级");
		assertTrue(next.toString(), AppDriver.isOf(next, CourseExtend52Activity.class));
		Activity units = driver.start(next);
		driver.idleFor(2000);
		List<String> texts = texts(units);
		assertTrue(texts.toString(), texts.contains("Level 1 My Day") && texts.contains("Level 1 My School"));
		AdapterView<?> grid = (AdapterView<?>) units.findViewById(R.id.grid_view_course_extend5);
		next = StudySteps.clickItem(driver, grid, 0);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, DownloadLevelReadingUnitActivity.class));
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		driver.idleFor(500);
		assertNull(driver.nextStarted());
		assertEquals("请先读完前面的故事!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * J23: a course of textbook units (view type 1) opens its unit grid; a unit tapped there is
	 * downloaded and its parts listed; tapped again, now on the device, it opens its parts at once.
	 */
	@Test
	public void unitCourseDownloadsAUnitThenOpensItDirectly() throws Exception {
		Activity main = loginAs(STUDENT);
		Intent next = openExtended(main, driver, "自然拼读 一级");
		assertTrue(next.toString(), AppDriver.isOf(next, CourseExtend51Activity.class));
		Activity units = driver.start(next);
		driver.idleFor(2000);
		List<String> texts = texts(units);
		assertTrue(texts.toString(), texts.contains("自然拼读 一级") && texts.contains("Unit 1 A B C"));

		AdapterView<?> grid = (AdapterView<?>) units.findViewById(R.id.grid_view_course_extend5);
		Activity parts = StudySteps.downloadUnit(driver, grid, 0);
		assertTrue(parts instanceof SelectTextbookExerciseActivity);
		assertTrue(FileUtils.getDescFile(parts, "3_2_1", 1).isFile());
		texts = texts(parts);
		assertTrue(texts.toString(), texts.contains("Let's watch"));

		next = StudySteps.clickItem(driver, grid, 0);
		assertTrue(next.toString(), AppDriver.isOf(next, SelectTextbookExerciseActivity.class));
		assertEquals("3_2_1", next.getStringExtra("id"));
	}

	/** From the Study tab's extended courses, taps the course of that title; returns what it starts. */
	public static Intent openExtended(Activity main, AppDriver driver, String title) {
		StudySteps.openStudyTab(main, driver);
		StudySteps.openStudySubTab(main, driver, R.id.study_tab_extend);
		View row = null;
		for (long t = 0; t < TIMEOUT && row == null; t += 500) {
			driver.idleFor(500);
			row = rowOf(main.findViewById(R.id.list_view_extend), title);
		}
		assertNotNull(texts(main).toString(), row);
		driver.click(row.findViewById(R.id.layout_adapter_extend_unit_btn));
		Intent next = driver.waitForStarted(TIMEOUT);
		assertNotNull(next);
		return next;
	}

	/** The row whose course name reads title: the name's nearest parent holding the row's button. */
	private static View rowOf(View v, String title) {
		if (v instanceof TextView && v.getId() == R.id.text_adapter_extend_unit_name
				&& title.equals(((TextView) v).getText().toString())) {
			View row = v;
			while (row.findViewById(R.id.layout_adapter_extend_unit_btn) == null) {
				row = (View) row.getParent();
			}
			return row;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View row = rowOf(((ViewGroup) v).getChildAt(i), title);
			if (row != null) {
				return row;
			}
		}
		return null;
	}
}
