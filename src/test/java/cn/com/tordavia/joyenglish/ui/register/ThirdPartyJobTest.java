/*
 * Checks ways of signing in without a mobile and password. These are a QQ account the backend does
 * not know, partner tokens passed as extras to the login, registration and direct-login screens,
 * and a partner teacher who must pick a school first. Each test starts a screen and expects the
 * chain of started screens to reach MainActivity or the third-party form. Where the data is
 * checked, the user is read through the thirdParty table or by id. The @After hook clears the
 * ShareSDK accounts that the QQ test sets.
 */
package cn.com.tordavia.joyenglish.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.com.tordavia.joyenglish.AccountJobBase;
import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.DirectLoginActivity;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.ui.LoginActivity;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.MainActivity;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.sharesdk.framework.ShareSDK;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

/** J6 third-party sign-in and J7 the partner school hand-off. */
public class ThirdPartyJobTest extends AccountJobBase {

	@After
	public void forgetAccounts() {
		ShareSDK.clearAccounts();
	}

	@Test
	public void unknownQqAccountRegistersAsStudentThenSignsInDirectly() throws Exception {
		// Sets the QQ account the login button receives. Its open id is bound to no user yet, so
		// the third-party registration opens.
		ShareSDK.setAccount("QQ", "qq-open-1", "小Q", null);
		Activity login = driver.start(LoginActivity.class);
		driver.click(login, R.id.login_qq_btn);
		Activity reg = follow(RegisteredForThirdPartActivity.class);
		assertTrue(texts(reg).contains(reg.getString(R.string.pageMenu_registered)));
		// Picks the pupil role, after which the form shows the grade selector.
		driver.click(reg, R.id.registered_info_for_third_xs);
		driver.setText(reg, R.id.registered_info_for_third_edit_01, "小Q同学");
		driver.screenshot(reg, "student");
		assertTrue(texts(reg).contains("所属年级:"));
		driver.click(reg, R.id.registered_info_for_third_select_ll);
		Activity grades = follow(SelectGradeList_New_Activity.class);
		driver.idleFor(1500);
		ListView list = (ListView) grades.findViewById(R.id.teacher_select_grade_f_lv);
		// Clicks row 2. The stored gradeId is then expected to be 2.
		list.performItemClick(list.getChildAt(2), 2, 0);
		driver.leave(grades);
		driver.click(reg, R.id.registered_info_for_third_btn);
		follow(MainActivity.class);
		// The new user is found through the thirdParty row for the QQ open id.
		Map<String, Object> user = backend.Users.user(backend.Store.get().first("thirdParty", "code", "qq-open-1").get("userId"));
		assertEquals("小Q同学", user.get("name"));
		assertEquals(2L, backend.Store.num(user.get("gradeId")));

		// A second QQ sign-in with the same account skips registration and goes straight to the
		// main screen.
		driver.leave(reg);
		login = driver.start(LoginActivity.class);
		driver.click(login, R.id.login_qq_btn);
		follow(MainActivity.class);
	}

	@Test
	public void partnerTokenOnTheLoginPageLogsTheBoundTeacherIn() throws Exception {
		// A token bound to an existing teacher logs in with no form at all.
		Intent intent = new Intent().putExtra("token", "yxt-token-wang").putExtra("userProvinceCode", "62000000");
		driver.start(LoginActivity.class, intent);
		follow(MainActivity.class);
	}

	@Test
	public void partnerTokenOfAnUnknownAccountOpensTheThirdPartyRegistration() throws Exception {
		// An unknown token sent to the registration screen forwards to the third-party form,
		// carrying the code and nickname the token resolved to.
		Intent intent = new Intent().putExtra("token", "yxt-token-new").putExtra("userProvinceCode", "11000000");
		driver.start(RegisteredActivity.class, intent);
		Activity reg = follow(RegisteredForThirdPartActivity.class);
		assertEquals("yxt_zhou", reg.getIntent().getStringExtra("code"));
		assertEquals("周同学", reg.getIntent().getStringExtra("nickName"));
	}

	@Test
	public void directLoginFromThePartnerAppOpensTheMainScreen() throws Exception {
		// a book folder of the old layout of the units that holds a plain file
		File book = new File(FileUtils.getUnitDir(RuntimeEnvironment.getApplication()), "11");
		// The folder and its file stay in place for direct login to get past before the main
		// screen.
		book.mkdirs();
		new File(book, ".nomedia").createNewFile();
		Intent intent = new Intent().putExtra("token", "yxt-token-wang").putExtra("userProvinceCode", "11000000");
		driver.start(DirectLoginActivity.class, intent);
		follow(MainActivity.class);
	}

	/**
	 * A partner teacher with no school picks one before the main screen: city (from the list the
	 * direct login stored) → district → school, which the teacher then joins.
	 */
	@Test
	public void directLoginOfATeacherWithoutSchoolJoinsThePickedSchool() throws Exception {
		Intent intent = new Intent().putExtra("token", "yxt-token-sun").putExtra("userProvinceCode", "11000000");
		Activity direct = driver.start(DirectLoginActivity.class, intent);
		// The next started screen is taken first. The loop then waits until the city list is
		// stored, since the city screen reads it.
		Intent next = driver.waitForStarted(TIMEOUT);
		for (long t = 0; t < TIMEOUT && SpfUtils.getPreference(direct, "cityListVertion").isEmpty(); t += 100) {
			driver.idleFor(100);
		}
		Activity cities = driver.start(next);
		assertTrue(cities instanceof SelectSchoolListActivity);
		clickListRow(cities, "北京市");
		clickListRow(follow(SelectAreaListActivity.class), "海淀区");
		clickListRow(follow(SelectSchoolListActivity.class), "海淀第二中学");
		follow(MainActivity.class);
		// User 6 is the token's teacher. The picked school is stored as schoolId 2, and the
		// in-memory login user carries its name and a true isPreMiddleFlag.
		assertEquals(2L, backend.Store.num(backend.Users.user(6).get("schoolId")));
		assertEquals("海淀第二中学", AppContext.getInstance().getLoginUserEntity().getSchoolName());
		assertEquals(Boolean.TRUE, AppContext.getInstance().getLoginUserEntity().isPreMiddleFlag());
	}
}
