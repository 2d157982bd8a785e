package cn.com.tordavia.joyenglish.ui.textbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.JobTest;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.core.db.UserConfigBean;
import cn.com.tordavia.joyenglish.service.HttpDownloadService;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.exercise.ExerciseActivity;
import cn.com.tordavia.joyenglish.ui.vip.RequrieUpdateDialogActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;

public class StudyTextbookJobTest extends JobTest {

	/**
	 * J17: the header of the textbook page opens the series and books; the book tapped is kept and
	 * its units show on the study tab once the choice screen has closed.
	 */
	@Test
	public void chosenTextbookIsKeptForTheStudyTab() throws Exception {
		Activity main = loginAs(STUDENT);
		StudySteps.openStudyTab(main, driver);
		assertTrue(texts(main).toString(), texts(main).contains("Unit 1 Hello!"));
		driver.click(main, R.id.layout_study_textbook_selectbook);
		Activity select = driver.start(driver.waitForStarted(TIMEOUT));
		driver.idleFor(2000);
		List<String> texts = texts(select);
		assertTrue(texts.toString(), texts.contains("PEP") && texts.contains("三上") && texts.contains("外研"));

		// the second series, then its second book
		driver.click(findText(select.getWindow().getDecorView(), "外研"));
		waitForText(select, "外研三下");
		driver.click((View) findText(select.getWindow().getDecorView(), "外研三下").getParent());
		assertTrue(select.isFinishing());
		driver.leave(select);
		driver.pauseAndResume(main);
		waitForText(main, "Module 2 Animals");

		TextView name = (TextView) main.findViewById(R.id.text_course_name);
		assertEquals("外研版英语 三年级下册", name.getText().toString());
		assertFalse(texts(main).toString(), texts(main).contains("Unit 1 Hello!"));
		// the app keeps the choice in the learner's config
		UserConfigBean config = UserDbUtils.getUserConfig(((BaseActivity) main).getDbHelper().getUserConfigDao());
		assertTrue(config.getCurTextbook(), config.getCurTextbook().contains("\"id\":\"4_2\""));
	}

	/**
	 * J18: a unit not yet on the device is downloaded (XML and zip from the server, unpacked where
	 * FileUtils says), its parts listed, and a word recorded and scored: the word then shows in the
	 * colours of its score.
	 */
	@Test
	public void downloadedUnitIsPractisedAndTheWordShowsItsScore() throws Exception {
		StudySteps.readyScoring();
		Activity main = loginAs(STUDENT);
		StudySteps.openStudyTab(main, driver);
		Activity list = StudySteps.downloadFirstUnit(main, driver);

		assertTrue(FileUtils.getDescFile(list, "1_1_1", 1).isFile());
		assertTrue(new File(FileUtils.getUnitDir(list), "1_1_1/sound/w1_1.mp3").isFile());
		assertTrue(new File(FileUtils.getUnitDir(list), "1_1_1/img/ruler.png").isFile());
		List<String> parts = texts(list);
		assertTrue(parts.toString(), parts.contains("Let's learn") && parts.contains("Let's talk"));

		Intent next = StudySteps.clickItem(driver, (AdapterView<?>) list.findViewById(R.id.grid_view_select_exercise), 0);
		assertTrue(AppDriver.isOf(next, ExerciseActivity.class));
		Activity exercise = driver.start(next);
		driver.click(exercise, R.id.progressBarRecord);
		TextView scored = (TextView) exercise.findViewById(R.id.item_exercise_word_symbol_correct);
		for (long t = 0; t < TIMEOUT && !(scored.getText() instanceof Spanned); t += 500) {
			driver.idleFor(500);
		}
		assertEquals("ruler", scored.getText().toString());
		Spanned coloured = (Spanned) scored.getText();
		assertTrue(coloured.getSpans(0, coloured.length(), ForegroundColorSpan.class).length > 0);
	}

	/**
	 * A part the server keeps no score for (it no longer lists it) shows no score icon, also on a
	 * row that showed a scored part before.
	 */
	@Test
	public void unscoredPartShowsNoScoreIconOnARecycledRow() throws Exception {
		Activity main = loginAs(STUDENT);
		StudySteps.openStudyTab(main, driver);
		Activity list = StudySteps.downloadFirstUnit(main, driver);
		list.onBackPressed();
		driver.leave(list);
		// the server stops listing the last part; the device keeps it, now without a score
		List<?> parts = (List<?>) backend.Store.get().byId("units", "1_1_1").get("parts");
		parts.remove(parts.size() - 1);
		list = driver.start(StudySteps.clickItem(driver, (AdapterView<?>) main.findViewById(R.id.grid_view_course), 0));
		driver.idleFor(1000);
		ListView lv = (ListView) list.findViewById(R.id.grid_view_select_exercise);
		View scored = lv.getAdapter().getView(0, null, lv);
		assertTrue(((ImageView) scored.findViewById(R.id.img_adapter_select_exercise_score)).getDrawable() != null);
		View unscored = lv.getAdapter().getView(lv.getCount() - 1, scored, lv);
		assertNull(((ImageView) unscored.findViewById(R.id.img_adapter_select_exercise_score)).getDrawable());
	}

	/** A unit that needs a newer app opens the update prompt instead of the download. */
	@Test
	public void unitNewerThanTheAppAsksForAnUpdate() throws Exception {
		backend.Store.get().byId("units", "1_1_1").put("appVersion", "99.0");
		Activity main = loginAs(STUDENT);
		StudySteps.openStudyTab(main, driver);
		Intent next = StudySteps.clickItem(driver, (AdapterView<?>) main.findViewById(R.id.grid_view_course), 0);
		assertTrue(next.toString(), AppDriver.isOf(next, RequrieUpdateDialogActivity.class));
	}

	/** Logs in and taps the first unit of the Study tab: its download page, not yet downloading. */
	private Activity openFirstUnitDownload() throws Exception {
		Activity main = loginAs(STUDENT);
		StudySteps.openStudyTab(main, driver);
		return driver.start(StudySteps.clickItem(driver, (AdapterView<?>) main.findViewById(R.id.grid_view_course), 0));
	}

	/**
	 * The download page shows the unit's description (its textbook); a download the server refuses
	 * (the session is gone) closes the page; no unit is kept.
	 */
	@Test
	public void refusedDownloadClosesThePageAndKeepsNoUnit() throws Exception {
		Activity dialog = openFirstUnitDownload();
		assertTrue(texts(dialog).contains("PEP英语 三年级上册"));
		driver.screenshot(dialog, "download");
		backend.Server.reset();
		driver.click(dialog, R.id.img_download_course_btn);
		driver.runStartedServices();
		for (long t = 0; t < TIMEOUT && !dialog.isFinishing(); t += 500) {
			driver.idleFor(500);
		}
		assertTrue(dialog.isFinishing());
		assertTrue(!FileUtils.getDescFile(dialog, "1_1_1", 1).exists());
	}

	/**
	 * A unit package that can't be stored (a file stands where the unit's folder goes) fails the
	 * download: the page stays open, keeps no unit and opens nothing; once the way is clear, a
	 * second tap on the same page downloads the unit and opens its parts.
	 */
	@Test
	public void failedPackageLeavesThePageForAnotherTry() throws Exception {
		Activity dialog = openFirstUnitDownload();
		File blocker = new File(FileUtils.getDescDir(dialog, "1_1_1"));
		assertTrue(blocker.createNewFile());
		driver.click(dialog, R.id.img_download_course_btn);
		driver.runStartedServices();
		Map<?, ?> running = ReflectionHelpers.getStaticField(HttpDownloadService.class, "downloadingMap");
		for (long t = 0; t < TIMEOUT && !running.isEmpty(); t += 500) {
			driver.idleFor(500);
		}
		driver.idleFor(1000);
		assertTrue(running.isEmpty());
		assertFalse(dialog.isFinishing());
		assertNull(driver.nextStarted());
		assertTrue(blocker.isFile() && !FileUtils.getDescFile(dialog, "1_1_1", 1).exists());

		assertTrue(blocker.delete());
		driver.click(dialog, R.id.img_download_course_btn);
		driver.runStartedServices();
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, SelectTextbookExerciseActivity.class));
		assertTrue(FileUtils.getDescFile(dialog, "1_1_1", 1).isFile());
	}
}
