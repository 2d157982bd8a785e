/*
 * Robolectric job tests drive the login screen and the pages it leads to, using the driver, the
 * backend and the role helpers inherited from JobTest. Each test logs in as a role, or types
 * credentials itself, and then checks one or more of four things: the visible texts and views, the
 * saved preferences, the next started intent, or the server's session store. The alertMessage
 * helper lets a test poll for the alert that the login page raises.
 */
package cn.com.tordavia.joyenglish.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.JobTest;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.dialog.NoMobileDialog;
import cn.com.tordavia.joyenglish.ui.more.UserInfoActivity;
import cn.com.tordavia.joyenglish.utils.SpfUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class LoginJobTest extends JobTest {
	/**
	 * Returns the message only while the latest dialog is still showing, and null otherwise, so a
	 * dismissed dialog reads as no alert. String.valueOf turns a null message into the text
	 * "null".
	 */
	private String alertMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
	}

	@Test
	public void studentLoginReachesTheMainScreenWithTheHomepageFeed() throws Exception {
		Activity main = loginAs(STUDENT);
		driver.screenshot(main, "student-home");
		List<String> texts = texts(main);
		// the seeded works of the class come from the server replacement
		assertTrue(texts.toString(), texts.contains("李小明"));
		assertTrue(texts.toString(), texts.contains("PEP英语 三年级上册 Unit 2 Colours - Let's learn"));
		// the login is kept for the next start (auto-login)
		assertEquals("0", SpfUtils.getPreference(main, "type"));
		assertEquals(STUDENT, SpfUtils.getPreference(main, "loginCode"));
	}

	@Test
	public void wrongPasswordKeepsTheUserOnLogin() throws Exception {
		Activity login = driver.start(LoginActivity.class);
		driver.setText(login, R.id.login_edit_01, STUDENT);
		driver.setText(login, R.id.login_edit_02, "654321");
		driver.click(login, R.id.login_btn);
		// The login answer arrives asynchronously, so the test idles in 100 ms steps until an
		// alert shows or TIMEOUT passes. If no alert appears, the assert below fails on null.
		for (long t = 0; t < TIMEOUT && alertMessage() == null; t += 100) {
			driver.idleFor(100);
		}
		driver.screenshot(login, "wrong-password");
		// the server's wrong-password code (2) is answered by the page's own message
		assertEquals("登录失败,账号或密码输入错误!", alertMessage());
		// A null nextStarted means the wrong password started no other screen.
		assertNull(driver.nextStarted());
		assertFalse(login.isFinishing());
		assertFalse(AppContext.getInstance().isLogin());

		// empty fields are refused before any request
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		driver.setText(login, R.id.login_edit_02, "");
		driver.click(login, R.id.login_btn);
		// This is read right after the click with no idling, because the empty-field check is
		// expected to raise its alert before any request.
		assertEquals("登录失败,账号或密码不能为空!", alertMessage());
		assertNull(driver.nextStarted());
	}

	@Test
	public void parentLoginShowsTheParentHome() throws Exception {
		Activity main = loginAs(PARENT);
		driver.screenshot(main, "parent-home");
		// A parent's home swaps the homepage feed for the list of bound children.
		assertTrue(AppDriver.isShown(main, R.id.list_parents_babys));
		assertFalse(AppDriver.isShown(main, R.id.list_view_homepage));
		// the bound child, with the child's works below
		waitForText(main, "PEP英语 三年级上册 Unit 2 Colours - Let's learn");
		List<String> texts = texts(main);
		assertEquals("李小明", ((TextView) main.findViewById(R.id.text_parents_baby_name)).getText().toString());
		assertTrue(texts.toString(), texts.contains("海淀实验小学 1班"));
		assertTrue(texts.toString(), texts.contains("PEP英语 三年级上册 Unit 2 Colours - Let's learn"));
	}

	@Test
	public void teacherHomeShowsStatisticsAndTheClassRanking() throws Exception {
		Activity main = loginAs(TEACHER);
		assertTrue(AppDriver.isShown(main, R.id.layout_homepage_statistic));
		assertFalse(AppDriver.isShown(main, R.id.layout_homepage_recommend_course));
		assertFalse(AppDriver.isShown(main, R.id.layout_homepage_join_class));
		// This opens the class function, then waits for a pupil's name so that the ranking is
		// loaded before the texts are read.
		driver.click(main, R.id.text_homepage_func_class);
		waitForText(main, "张小红");
		List<String> texts = texts(main);
		driver.screenshot(main, "teacher-class");
		assertTrue(texts.toString(), texts.contains("赵小刚"));
	}

	@Test
	public void logoutFromUserInfoReturnsToLogin() throws Exception {
		Activity main = loginAs(STUDENT);
		// The token is taken before logout so that the test can check that the server dropped this
		// session.
		String token = AppContext.getInstance().getLoginToken();
		driver.click(main, R.id.main_tab_more);
		driver.idleFor(500);
		driver.click(main, R.id.layout_frag_main_more_4);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, UserInfoActivity.class));
		// waitForStarted only yields the intent, and driver.start builds the activity from it.
		Activity info = driver.start(next);
		driver.idleFor(1000);
		driver.click(info, R.id.layout_user_info_logout);
		next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, LoginActivity.class));
		assertTrue(info.isFinishing());
		assertTrue(main.isFinishing());
		assertNull(backend.Sessions.get(token));
		// no auto-login on the next start
		assertFalse("0".equals(SpfUtils.getPreference(info, "type")));
	}

	@Test
	public void accountWithoutMobileIsAskedToBindOne() throws Exception {
		// the seeded pupil from before mobiles were bound logs in with her login code
		Activity main = loginAs("xs0007");
		// The bind-mobile dialog is started after the login has already reached the main screen.
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, NoMobileDialog.class));
		Activity dialog = driver.start(next);
		driver.screenshot(dialog, "no-mobile");
		driver.click(dialog, R.id.layout_no_mobile_notremind);
		assertTrue(dialog.isFinishing());
		assertEquals("1", SpfUtils.getString(main, "notremind"));
	}
}
