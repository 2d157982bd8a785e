package cn.com.tordavia.joyenglish.ui.advanced;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.com.tordavia.joyenglish.JobTest;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.challenge.ChallengeSuccessfulActivity;
import cn.com.tordavia.joyenglish.ui.exercise.ExerciseLevelReadingActivity;
import cn.com.tordavia.joyenglish.ui.extend.CourseExtendJobTest;
import cn.com.tordavia.joyenglish.ui.textbook.StudySteps;

import org.junit.Test;

import java.util.List;

public class AdvancedCourseJobTest extends JobTest {

	/**
	 * J21: the advanced tab shows the assist book matching the textbook; its page lists the books,
	 * and the book chosen there shows with its units once the page has closed.
	 */
	@Test
	public void advancedTabShowsTheMatchingBookAndItsUnits() throws Exception {
		Activity main = loginAs(STUDENT);
		StudySteps.openStudyTab(main, driver);
		StudySteps.openStudySubTab(main, driver, R.id.study_tab_advanced);
		List<String> texts = texts(main);
		assertTrue(texts.toString(), texts.contains("PEP拓展阅读 三年级") && texts.contains("Story 1 The Little Cat"));

		driver.click(main, R.id.layout_study_advanced_selectbook);
		Activity select = driver.start(driver.waitForStarted(TIMEOUT));
		driver.idleFor(2000);
		texts = texts(select);
		assertTrue(texts.toString(), texts.contains("PEP拓展") && texts.contains("拓展三") && texts.contains("拓展四"));
		driver.click(select, R.id.adapter_select_advanced_i2);
		assertTrue(select.isFinishing());
		driver.leave(select);
		driver.pauseAndResume(main);
		waitForText(main, "Story 1 The Big Dog");
		texts = texts(main);
		assertTrue(texts.toString(), texts.contains("PEP拓展阅读 四年级") && !texts.contains("Story 1 The Little Cat"));
	}

	/**
	 * J22: a graded-reading course from the extended list is downloaded, its stories listed, and a
	 * story opens the reading exercise; once it is passed, the next story opens.
	 */
	@Test
	public void gradedReadingUnitIsDownloadedAndAStoryOpens() throws Exception {
		Activity main = loginAs(STUDENT);
		Intent dl = CourseExtendJobTest.openExtended(main, driver, "My Day");
		assertTrue(dl.toString(), AppDriver.isOf(dl, DownloadLevelReadingUnitActivity.class));
		Activity dialog = driver.start(dl);
		driver.click(dialog, R.id.img_download_course_btn);
		driver.runStartedServices();
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, SelectLevelReadingExerciseActivity.class));
		assertTrue(FileUtils.getDescFile(dialog, "3_1_1", 1).isFile());

		Intent list = next;
		Activity stories = driver.start(list);
		driver.idleFor(2000);
		List<String> texts = texts(stories);
		assertTrue(texts.toString(), texts.contains("Morning") && texts.contains("Afternoon"));
		driver.click(stories, R.id.layout_adapter_levelreading_story_roundimg1);
		next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, ExerciseLevelReadingActivity.class));
		Activity reading = driver.start(next);
		driver.idleFor(1000);
		texts = texts(reading);
		assertTrue(texts.toString(), texts.contains("I get up at seven."));

		// the story's challenge read and passed, the next story opens on the listed stories
		StudySteps.readyScoring();
		driver.click(reading, R.id.exercise_button_evalAll);
		Activity challenge = driver.start(driver.waitForStarted(TIMEOUT));
		next = StudySteps.readChallenge(driver, challenge, 2 * TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, ChallengeSuccessfulActivity.class));
		stories = driver.start(list);
		driver.idleFor(2000);
		driver.click(stories, R.id.layout_adapter_levelreading_story_roundimg2);
		next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, ExerciseLevelReadingActivity.class));
	}
}
