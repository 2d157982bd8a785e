package cn.com.tordavia.joyenglish.ui.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.com.tordavia.joyenglish.JobTest;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.challenge.ChallengeResult;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.textbook.StudySteps;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class ChallengeJobTest extends JobTest {

	/**
	 * J19: the challenge on a sentence part records and scores every line; passed, the result is
	 * submitted, the recordings go up through the upload SDK to the server, and the work then holds
	 * them; the success page shows the points and leads to the score details.
	 */
	@Test
	public void passedChallengeIsStoredWithItsRecordings() throws Exception {
		StudySteps.readyScoring();
		Activity main = loginAs(STUDENT);
		Activity exercise = StudySteps.openPartOfFirstUnit(main, driver, 1);
		driver.click(exercise, R.id.exercise_button_evalAll);
		Activity challenge = driver.start(driver.waitForStarted(TIMEOUT));

		Intent next = StudySteps.readChallenge(driver, challenge, 3 * TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, ChallengeSuccessfulActivity.class));
		ChallengeResult result = (ChallengeResult) next.getSerializableExtra("result");
		Map<String, Object> work = backend.Store.get().byId("works", result.getWorksId());
		assertNotNull(work);
		assertEquals(Boolean.TRUE, work.get("success"));

		driver.runStartedServices();
		for (long t = 0; t < TIMEOUT && !(work.get("audioKeys") instanceof List
				&& ((List<?>) work.get("audioKeys")).size() == 4); t += 500) {
			driver.idleFor(500);
		}
		List<?> keys = (List<?>) work.get("audioKeys");
		assertEquals(4, keys.size());
		assertNotNull(backend.Store.get().object(String.valueOf(keys.get(0))));

		Activity success = driver.start(next);
		driver.idleFor(1000);
		List<String> texts = texts(success);
		assertTrue(texts.toString(), texts.contains(String.valueOf(result.getPoint())));
		driver.click(success, R.id.include_challenge_result_chengji);
		StudySteps.openScores(driver, driver.waitForStarted(TIMEOUT));
	}
}
