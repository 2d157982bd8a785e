/*
 * Drives the pupil 张小红 (student 3) through finding a school by location and joining or creating a
 * class, checking both the screens and the rows of the in-process backend.Store. schoolsNearby
 * must run first in each test: it detaches her from her class, grants location access, plants a
 * GPS fix, logs her in and opens the school list from the join page. The tests then walk the
 * add-class page, its confirm dialog and the share dialog. clickText climbs from a text to its
 * list row or nearest clickable parent, and AppContext's login user is checked for the class it
 * ends up holding.
 */
package cn.com.tordavia.joyenglish.ui.student.createclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AccountJobBase;
import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.JoinClassActivity;
import cn.com.tordavia.joyenglish.ui.dialog.ShareClassDialog;
import cn.com.tordavia.joyenglish.ui.dialog.StudentAddClassDialog;
import cn.com.tordavia.joyenglish.ui.teacher.TeacherShareClassActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** J36: the pupil 张小红, taken out of her class, finds her school near where she is and joins or creates a class. */
public class StudentCreateClassJobTest extends AccountJobBase {

	/**
	 * Shorthand for the shared backend store that the app's requests read and write during the
	 * test.
	 */
	private static backend.Store db() {
		return backend.Store.get();
	}

	/** Waits for the shown text, then clicks it (a list row by its row view). */
	private void clickText(Activity activity, String text) {
		// Climbs until the view sits directly in a list, is clickable itself, or has no View
		// parent left.
		View v = waitForShownText(activity, text);
		while (!(v.getParent() instanceof android.widget.AdapterView) && !v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		// A list row goes through performItemClick, because a list dispatches row taps through its
		// item-click listener rather than the row's own click; idle then lets the resulting work
		// run.
		if (v.getParent() instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
			driver.idle();
		} else {
			driver.click(v);
		}
	}

	/** 张小红 has no class; the phone has a fix in 海淀区; she opens the school search from the join page. */
	private Activity schoolsNearby() throws Exception {
		// Removes the first membership row of student 3; get(0) throws if the seed gives her none,
		// so this needs her seeded in a class.
		db().remove("classStudents", db().where("classStudents", "studentId", 3L).get(0));
		// Both fine and coarse access are granted so that any location lookup the app makes is
		// allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.961);
		fix.setLongitude(116.301);
		fix.setTime(System.currentTimeMillis());
		// The provider is enabled and given a last-known fix, so a read of the last known GPS
		// location returns these coordinates at once.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Activity main = loginAs(STUDENT_NO_WORKS);
		driver.click(main, R.id.layout_homepage_join_class);
		Activity join = follow(JoinClassActivity.class);
		driver.click(join, R.id.btn_join_class_create);
		Activity schools = follow(StudentSelectSchoolListActivity.class);
		// Polls in 100 ms steps up to TIMEOUT until the school list has loaded; on timeout it
		// simply falls through, and the next assertion reports the failure.
		for (long t = 0; t < TIMEOUT && !texts(schools).contains("海淀第二中学"); t += 100) {
			driver.idleFor(100);
		}
		assertEquals("海淀区", ((TextView) schools.findViewById(R.id.select_school_location)).getText().toString());
		return schools;
	}

	@Test
	public void pupilJoinsTheExistingClassOfHerSchool() throws Exception {
		Activity schools = schoolsNearby();
		driver.screenshot(schools, "schools");
		clickText(schools, "海淀实验小学");
		Activity add = follow(StudentAddClassActivity.class);
		assertTrue(texts(add).contains("海淀实验小学"));
		// no class chosen: nothing is asked of the server
		driver.click(add, R.id.teacher_add_class_btn);
		// The alert comes before any request, so nothing reaches the server while no class is
		// chosen.
		assertEquals("请选择或输入班级名称", waitForAlert());
		okAlert();
		clickText(add, "三年级");
		clickText(add, "1班");
		driver.screenshot(add, "grade-class");
		driver.click(add, R.id.teacher_add_class_btn);
		Activity ask = follow(StudentAddClassDialog.class);
		assertEquals("你创建的三年级1班已经存在，班级编号为100001,是否加入该班级?",
				((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
		driver.click(ask, R.id.ll_yes);
		// The dialog's answer is delivered to the add page by hand as RESULT_OK with the dialog's
		// own result intent, which is what makes the add page carry out the join.
		shadowOf(add).receiveResult(ask.getIntent(), Activity.RESULT_OK, shadowOf(ask).getResultIntent());
		Activity share = follow(ShareClassDialog.class);
		assertEquals("add", share.getIntent().getStringExtra("create_add"));
		// After a join both the add page and the school list close, so the pupil does not come
		// back to the search.
		assertTrue(add.isFinishing() && schools.isFinishing());
		assertTrue(!db().where("classStudents", "studentId", 3L).isEmpty());
		// Class 1 is the seeded 三年级1班 with code 100001, the one named in the dialog text.
		assertEquals(1L, ((Number) db().where("classStudents", "studentId", 3L).get(0).get("classId")).longValue());
		assertEquals("三年级1班", AppContext.getInstance().getLoginUserEntity().getClassName());
		assertEquals("100001", AppContext.getInstance().getLoginUserEntity().getClassCode());
	}

	@Test
	public void pupilAddsHerSchoolAndCreatesAClass() throws Exception {
		Activity schools = schoolsNearby();
		driver.click(schools, R.id.add_school_btn);
		Activity addSchool = follow(StudentAddSchoolActivity.class);
		assertTrue(texts(addSchool).contains("海淀区"));
		driver.setText(addSchool, R.id.add_school_school_name, "海淀第三小学");
		// the category is asked for before the name
		driver.click(addSchool, R.id.add_school_submit_btn);
		assertEquals("请选择学校类别", waitForAlert());
		okAlert();
		driver.click(addSchool, R.id.add_school_cb1);
		driver.screenshot(addSchool, "add-school");
		driver.click(addSchool, R.id.add_school_submit_btn);
		Activity add = follow(StudentAddClassActivity.class);
		// The new school is looked up by its name, and its zone and category are read from the
		// stored row; the category is kept as the string "1".
		Map<String, Object> school = db().first("schools", "name", "海淀第三小学");
		assertEquals(111L, ((Number) school.get("zoneId")).longValue());
		assertEquals("1", school.get("typeId"));
		// a primary school offers the six primary grades only
		assertTrue(texts(add).contains("六年级") && !texts(add).contains("初  一"));
		clickText(add, "四年级");
		clickText(add, "2班");
		driver.click(add, R.id.teacher_add_class_btn);
		Activity share = follow(ShareClassDialog.class);
		assertEquals("create", share.getIntent().getStringExtra("create_add"));
		// The class row holds only "2班" as its name; the grade is kept apart as gradeId 4, and the
		// app joins the two into 四年级2班.
		Map<String, Object> c = db().first("classes", "name", "2班");
		assertEquals(school.get("id"), c.get("schoolId"));
		assertEquals(4L, ((Number) c.get("gradeId")).longValue());
		// The new class's id must equal the classId of her only membership row, so creating a
		// class also puts her in it.
		assertEquals(c.get("id"), db().where("classStudents", "studentId", 3L).get(0).get("classId"));
		assertEquals("四年级2班", AppContext.getInstance().getLoginUserEntity().getClassName());
		assertTrue(addSchool.isFinishing() && schools.isFinishing());
		// the share page shows the new class's code
		driver.click(share, R.id.rl_right);
		assertTrue(texts(follow(TeacherShareClassActivity.class)).contains(String.valueOf(c.get("code"))));
	}
}
