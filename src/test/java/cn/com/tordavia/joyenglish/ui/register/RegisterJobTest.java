/*
 * Drives self-registration from the login screen against the test backend and checks the accounts
 * it stores. registerMobile takes NEW_MOBILE through role, agreement, mobile and the code read
 * back from the backend, and returns the info screen. The tests then enter a name and password and
 * pick either a grade (for a pupil) or a school (for a teacher). A teacher's school comes either
 * from a GPS fix set on the shadow location manager or from city, district and a newly added
 * school. Other tests take each rejected input to its alert, and check that the agreement and
 * about pages load server URLs that answer with HTML.
 */
package cn.com.tordavia.joyenglish.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AccountJobBase;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.LoadingActivity;
import cn.com.tordavia.joyenglish.ui.LoginActivity;
import cn.com.tordavia.joyenglish.ui.MainActivity;
import cn.com.tordavia.joyenglish.utils.SpfUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Map;

/**
 * Uses the login, alert and list helpers of AccountJobBase. The backend's users, store and
 * verification codes are read directly to check what the app sent.
 */
public class RegisterJobTest extends AccountJobBase {

	/**
	 * Mobile that every registering test uses. The stored user is found through it afterwards.
	 */
	private static final String NEW_MOBILE = "13900000011";

	/** LoginActivity → RegisteredActivity: role, agreement, mobile, the code the server sent. */
	private Activity registerMobile(boolean teacher) throws Exception {
		Activity login = driver.start(LoginActivity.class);
		driver.click(login, R.id.registered_btn);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, RegisteredActivity.class));
		Activity reg = driver.start(next);
		// Clicks the teacher role button when teacher is true, and the pupil one otherwise.
		driver.click(reg, teacher ? R.id.registered_js : R.id.registered_xs);
		((CheckBox) reg.findViewById(R.id.registered_allowagree_cb)).setChecked(true);
		driver.setText(reg, R.id.registered_mobile_edit, NEW_MOBILE);
		driver.click(reg, R.id.registered_next_btn);
		// Waits in 500 ms steps, up to TIMEOUT, for the verification block. The code is read only
		// after the block appears.
		for (long t = 0; t < TIMEOUT && !AppDriver.isShown(reg, R.id.registered_verification_ll); t += 500) {
			driver.idleFor(500);
		}
		driver.setText(reg, R.id.registered_verification_edit, backend.Server.lastVerifyCode(NEW_MOBILE));
		driver.click(reg, R.id.registered_submit_btn);
		next = driver.waitForStarted(TIMEOUT);
		// A correct code leads to RegisteredInfoActivity, which is started and returned for the
		// caller to fill in.
		assertTrue(String.valueOf(next), AppDriver.isOf(next, RegisteredInfoActivity.class));
		return driver.start(next);
	}

	@Test
	public void studentRegistersAndOpensTheMainScreen() throws Exception {
		Activity info = registerMobile(false);
		driver.setText(info, R.id.registered_info_edit_01, "新同学");
		driver.setText(info, R.id.registered_info_edit_02, "654321");
		// Marks external storage as mounted before the face image is tapped. givePhoto then
		// supplies the picture, which is later checked as a stored avatar object.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		driver.click(info, R.id.registered_info_face_img);
		givePhoto(info);
		driver.click(info, R.id.registered_info_select_ll);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, SelectGradeList_New_Activity.class));
		Activity grades = driver.start(next);
		driver.idleFor(2000);
		ListView list = (ListView) grades.findViewById(R.id.teacher_select_grade_f_lv);
		// Clicks row 3. The label check below expects it to be grade three, and the stored gradeId
		// is expected to be 3.
		list.performItemClick(list.getChildAt(3), 3, 0);
		driver.idle();
		// Leaving the grade list returns to the info screen, whose grade label is then checked.
		driver.leave(grades);
		assertEquals("三年级", ((TextView) info.findViewById(R.id.registered_info_select_name_tv)).getText().toString());
		driver.click(info, R.id.registered_info_btn);
		assertEquals("注册成功!", waitForAlert());
		okAlert();
		next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, MainActivity.class));
		// The stored user must have the entered name, the pupil type, grade 3, the entered
		// password and a non-empty stored avatar object.
		Map<String, Object> user = backend.Users.byMobile(NEW_MOBILE);
		assertEquals("新同学", user.get("name"));
		assertEquals(backend.Users.STUDENT, backend.Users.type(user));
		assertEquals(3L, backend.Store.num(user.get("gradeId")));
		assertEquals("654321", user.get("password"));
		assertTrue(backend.Store.get().object(backend.Store.str(user.get("avatar"))).length > 0);
	}

	/** The device's GPS knows where it is. */
	private static void locateAt(double lat, double lng) {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// Grants both location permissions so that the app may read the position.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		// The app is expected to use this last known fix, because the teacher test sees the
		// district without choosing a city.
		shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, l);
	}

	/** A teacher whose device knows its place picks a school of the nearest zone. */
	@Test
	public void locatedTeacherPicksANearbySchoolAndRegisters() throws Exception {
		// A fix the backend is expected to place in a zone. The school list then opens on that
		// district and lists the school the test picks.
		locateAt(39.95, 116.31);
		Activity info = registerMobile(true);
		driver.setText(info, R.id.registered_info_edit_01, "新老师");
		driver.setText(info, R.id.registered_info_edit_02, "654321");
		// Registering before a school is chosen is refused with the choose-school alert.
		driver.click(info, R.id.registered_info_btn);
		assertEquals("请选择学校", waitForAlert());
		okAlert();
		driver.click(info, R.id.registered_info_select_ll);
		Activity schools = follow(SelectSchoolListActivity.class);
		// Clicking the school row finishes the list screen and writes the school name into the
		// info screen's label.
		clickListRow(schools, "海淀实验小学");
		assertEquals("海淀区", ((TextView) schools.findViewById(R.id.select_school_location)).getText().toString());
		assertTrue(schools.isFinishing());
		driver.leave(schools);
		assertEquals("海淀实验小学", ((TextView) info.findViewById(R.id.registered_info_select_name_tv)).getText().toString());
		driver.click(info, R.id.registered_info_btn);
		assertEquals("注册成功!", waitForAlert());
		okAlert();
		follow(MainActivity.class);
		Map<String, Object> user = backend.Users.byMobile(NEW_MOBILE);
		assertEquals(backend.Users.TEACHER, backend.Users.type(user));
		// The picked school is stored as schoolId 1.
		assertEquals(1L, backend.Store.num(user.get("schoolId")));
	}

	/**
	 * Without a location the teacher goes city (from the list the app's start stored) → district →
	 * its schools → adds a school that is not listed; the new school is the teacher's.
	 */
	@Test
	public void teacherWithoutLocationAddsASchoolInTheChosenDistrict() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity loading = driver.start(LoadingActivity.class, launch);
		follow(cn.com.tordavia.joyenglish.ui.vip.GuidActivity.class);
		// Waits until the cityListVertion preference is no longer empty. That marks the city list
		// the app stored during its start, which the city screen below reads.
		for (long t = 0; t < TIMEOUT && SpfUtils.getPreference(loading, "cityListVertion").isEmpty(); t += 100) {
			driver.idleFor(100);
		}
		// Leaves the loading screen so that the registration starts from the login screen.
		driver.leave(loading);
		Activity info = registerMobile(true);
		driver.setText(info, R.id.registered_info_edit_01, "新老师");
		driver.setText(info, R.id.registered_info_edit_02, "654321");
		driver.click(info, R.id.registered_info_select_ll);
		// With no location fix, the school screen opens on the city list.
		Activity cities = follow(SelectSchoolListActivity.class);
		clickListRow(cities, "北京市");
		clickListRow(follow(SelectAreaListActivity.class), "海淀区");
		Activity schools = follow(SelectSchoolListActivity.class);
		// Waits for the city block before the district label is read.
		waitShown(schools, R.id.select_city_ll);
		assertEquals("海淀区", ((TextView) schools.findViewById(R.id.select_school_location)).getText().toString());
		driver.click(schools, R.id.add_school_btn);
		Activity add = follow(AddSchoolActivity.class);
		// An empty form is submitted first: the school category is checked before the name.
		driver.click(add, R.id.add_school_submit_btn);
		assertEquals("请选择学校类别", waitForAlert());
		okAlert();
		((CheckBox) add.findViewById(R.id.add_school_cb1)).setChecked(true);
		// With a category ticked, the missing-name alert follows.
		driver.click(add, R.id.add_school_submit_btn);
		assertEquals("请输入学校全称", waitForAlert());
		okAlert();
		driver.setText(add, R.id.add_school_school_name, "海淀新星小学");
		driver.click(add, R.id.add_school_submit_btn);
		// Waits in 100 ms steps for the add screen to finish. The school list is expected to
		// finish as well, and the new name to reach the info screen.
		for (long t = 0; t < TIMEOUT && !add.isFinishing(); t += 100) {
			driver.idleFor(100);
		}
		assertTrue(schools.isFinishing());
		assertEquals("海淀新星小学", ((TextView) info.findViewById(R.id.registered_info_select_name_tv)).getText().toString());
		driver.click(info, R.id.registered_info_btn);
		assertEquals("注册成功!", waitForAlert());
		Map<String, Object> school = backend.Users.school(backend.Users.byMobile(NEW_MOBILE).get("schoolId"));
		assertEquals("海淀新星小学", school.get("name"));
		// The new school is stored under zoneId 111, which the test expects for the chosen
		// district.
		assertEquals(111L, backend.Store.num(school.get("zoneId")));
	}

	/**
	 * Each invalid input meets its alert in this order: role, agreement, mobile format, mobile in
	 * use, and then a wrong code.
	 */
	@Test
	public void roleAgreementMobileAndCodeAreChecked() throws Exception {
		Activity login = driver.start(LoginActivity.class);
		driver.click(login, R.id.registered_btn);
		// Starts whichever screen the register button launched, without checking its class.
		Activity reg = driver.start(driver.waitForStarted(TIMEOUT));
		driver.setText(reg, R.id.registered_mobile_edit, NEW_MOBILE);
		driver.click(reg, R.id.registered_next_btn);
		assertEquals("请选择您的身份.", waitForAlert());
		okAlert();
		driver.click(reg, R.id.registered_xs);
		driver.click(reg, R.id.registered_next_btn);
		assertEquals("请阅读并同意软件许可及服务协议。", waitForAlert());
		okAlert();
		((CheckBox) reg.findViewById(R.id.registered_allowagree_cb)).setChecked(true);
		// Eleven digits, but starting with 2, which still fails the mobile-format check.
		driver.setText(reg, R.id.registered_mobile_edit, "23900000011");
		driver.click(reg, R.id.registered_next_btn);
		assertEquals("请输入正确的手机号.", waitForAlert());
		okAlert();
		// STUDENT belongs to an account that already exists. Here the in-use reply comes as an
		// alert, not as the dialog the parent screen shows.
		driver.setText(reg, R.id.registered_mobile_edit, STUDENT);
		driver.click(reg, R.id.registered_next_btn);
		assertEquals("该号码已被使用，请使用其他号码！", waitForAlert());
		okAlert();
		driver.setText(reg, R.id.registered_mobile_edit, NEW_MOBILE);
		driver.click(reg, R.id.registered_next_btn);
		for (long t = 0; t < TIMEOUT && !AppDriver.isShown(reg, R.id.registered_verification_ll); t += 100) {
			driver.idleFor(100);
		}
		// Putting x in front of the real code makes it certain to be wrong.
		driver.setText(reg, R.id.registered_verification_edit, "x" + backend.Server.lastVerifyCode(NEW_MOBILE));
		driver.click(reg, R.id.registered_submit_btn);
		assertEquals("请输入正确的验证码.", waitForAlert());
	}

	@Test
	public void agreementAndAboutPagesComeFromTheServer() throws Exception {
		Activity login = driver.start(LoginActivity.class);
		driver.click(login, R.id.registered_btn);
		Activity reg = driver.start(driver.waitForStarted(TIMEOUT));
		// The agreement link opens RegisteredUserAgreementActivity. That page and the about screen
		// are both checked against the server.
		driver.click(reg, R.id.registered_yhxy_tv);
		Activity agreement = driver.start(driver.waitForStarted(TIMEOUT));
		assertTrue(agreement instanceof RegisteredUserAgreementActivity);
		assertServed(agreement, "protocol.html");
		assertServed(driver.start(cn.com.tordavia.joyenglish.ui.more.MoreAboutJoyEnglish.class), "about-app.html");
	}

	/** The page's WebView loaded the app's server setting + page, and the server answers it. */
	private static void assertServed(Activity page, String name) throws Exception {
		android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.webview_default);
		String url = shadowOf(web).getLastLoadedUrl();
		// The loaded URL must be exactly server_url followed by the page name.
		assertEquals(page.getString(R.string.server_url) + name, url);
		// Opens a real HTTP connection to that URL, so the test server must be reachable while
		// this test runs.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		// The content type may carry a charset after text/html, which is why only the prefix is
		// checked.
		assertTrue(c.getContentType().startsWith("text/html"));
		c.disconnect();
	}

}
