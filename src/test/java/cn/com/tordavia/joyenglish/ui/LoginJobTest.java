package cn.com.tordavia.joyenglish.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.com.tordavia.joyenglish.JobTest;
import cn.com.tordavia.joyenglish.start.AppDriver;

import org.junit.Test;

import java.util.List;

public class LoginJobTest extends JobTest {

	@Test
	public void studentLoginReachesTheMainScreenWithTheHomepageFeed() throws Exception {
		Activity main = loginAs(STUDENT);
		List<String> texts = AppDriver.visibleTexts(main.getWindow().getDecorView());
		// the seeded works of the class come from the server replacement
		assertTrue(texts.toString(), texts.contains("李小明"));
	}
}
