/*
 * Downloads the first unit as a student, then opens the course cache screen from the More tab. It
 * checks that the unit is listed with the check-all and greyed delete showing, checks everything,
 * confirms the deletion, and expects the grid to empty and the unit's directory to be gone from
 * disk.
 */
package cn.com.tordavia.joyenglish.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;

import cn.com.tordavia.joyenglish.JobTest;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.textbook.StudySteps;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

public class CleanCourseCacheJobTest extends JobTest {

	/** J54: a downloaded unit is listed in the course cache; checked and deleted, its files are gone. */
	@Test
	public void downloadedUnitIsClearedFromTheCache() throws Exception {
		Activity main = loginAs(STUDENT);
		StudySteps.openStudyTab(main, driver);
		Activity list = StudySteps.downloadFirstUnit(main, driver);
		// The directory `FileUtils` gives for the unit key "1_1_1" must exist after the download,
		// so its absence at the end shows that deleting removed the files.
		File unit = new File(FileUtils.getDescDir(list, "1_1_1"));
		assertTrue(unit.isDirectory());
		driver.leave(list);

		driver.click(main, R.id.main_tab_more);
		driver.idleFor(1000);
		driver.click(main, R.id.layout_frag_main_more_6);
		// Starts the activity that tapping the More row launched.
		Activity clean = driver.start(driver.waitForStarted(TIMEOUT));
		GridView grid = (GridView) clean.findViewById(R.id.grid_view_course_cache);
		// Polls every 500 ms until the grid has items or `TIMEOUT` passes, since the cache list
		// fills after the screen opens.
		for (long t = 0; t < TIMEOUT && grid.getCount() == 0; t += 500) {
			driver.idleFor(500);
		}
		driver.screenshot(clean, "cache");
		List<String> texts = texts(clean);
		assertTrue(texts.toString(), texts.contains("Unit 1 Hello!"));
		// nothing checked yet: check-all and the greyed delete show, the working delete is hidden
		assertTrue(texts.toString(), texts.contains("全选") && texts.contains("删除"));
		assertFalse(AppDriver.isShown(clean, R.id.text_course_cache_realdelete));

		driver.click(clean, R.id.text_course_cache_checkall);
		assertTrue(AppDriver.isShown(clean, R.id.text_course_cache_realdelete));
		driver.click(clean, R.id.text_course_cache_realdelete);
		// The confirmation is the latest dialog Robolectric has recorded, which is the one the
		// delete tap just showed.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		driver.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		// Waits for the grid to empty before asserting, because the deletion finishes after the
		// positive button is handled.
		for (long t = 0; t < TIMEOUT && grid.getCount() > 0; t += 500) {
			driver.idleFor(500);
		}
		assertEquals(0, grid.getCount());
		assertFalse(unit.exists());
	}
}
