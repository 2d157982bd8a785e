/*
 * Drives a pupil joining a class by its code and quitting it, through the real screens against the
 * backend store. joinPage first deletes a membership row in the store so that the join page can be
 * reached. The tests then check the screens (alerts, toasts, dialog activities, the share page)
 * and also the store's classStudents rows through inClass. Store edits made before login, such as
 * closing a class, decide which branch the app takes.
 */
package cn.com.tordavia.joyenglish.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AccountJobBase;
import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.dialog.QuitClassDialog;
import cn.com.tordavia.joyenglish.ui.dialog.ShareClassDialog;
import cn.com.tordavia.joyenglish.ui.more.UserInfoActivity;
import cn.com.tordavia.joyenglish.ui.teacher.TeacherShareClassActivity;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J35 a pupil joins a class by its code and shares it; J37 a pupil quits the class. */
public class JoinClassJobTest extends AccountJobBase {

	/**
	 * True when any classStudents row in the store has this student id.
	 */
	private static boolean inClass(long studentId) {
		return !backend.Store.get().where("classStudents", "studentId", studentId).isEmpty();
	}

	/** The pupil 张小红 without a class opens the join page from the home page. */
	private Activity joinPage() throws Exception {
		// Removes the first membership row of student id 3, the pupil that the inClass(3) checks
		// follow; get(0) throws when that student has no row, so the seed must hold one.
		backend.Store.get().remove("classStudents", backend.Store.get().where("classStudents", "studentId", 3L).get(0));
		Activity main = loginAs(STUDENT_NO_WORKS);
		driver.click(main, R.id.layout_homepage_join_class);
		return follow(JoinClassActivity.class);
	}

	@Test
	public void pupilJoinsAClassByItsCodeAndSharesIt() throws Exception {
		Activity join = joinPage();
		driver.setText(join, R.id.edit_join_class_classcode, "100001");
		driver.click(join, R.id.btn_join_class_submit);
		// The confirm alert shows the class details in a custom view, read through its content id.
		waitForAlert();
		TextView info = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_add_class_content);
		assertTrue(info.getText().toString(), info.getText().toString().contains("教师：王老师"));
		// Confirming joins the class; the app then finishes the join page and opens the share
		// prompt.
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		Activity ask = follow(ShareClassDialog.class);
		assertTrue(join.isFinishing());
		assertTrue(inClass(3));
		// Joining also updates the logged-in user entity that AppContext holds, not only the
		// store.
		assertEquals("三年级1班", AppContext.getInstance().getLoginUserEntity().getClassName());
		assertEquals("您已成功添加班级，是否直接分享班级？", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());

		driver.click(ask, R.id.rl_right);
		Activity share = follow(TeacherShareClassActivity.class);
		driver.screenshot(share, "share");
		assertEquals("100001", ((TextView) share.findViewById(R.id.teacher_share_tv_3)).getText().toString());
		driver.click(share, R.id.teacher_share_weixin);
		// OnekeyShare records the fields of the last share, so the shared text can be checked for
		// the class code.
		assertTrue(String.valueOf(OnekeyShare.getLastShare().get("text")).contains("100001"));
	}

	@Test
	public void unknownCodeIsRefusedAndAnEmptyOneIgnored() throws Exception {
		Activity join = joinPage();
		// With an empty code no alert exists after 500 ms, so the submit was ignored.
		driver.click(join, R.id.btn_join_class_submit);
		driver.idleFor(500);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		driver.setText(join, R.id.edit_join_class_classcode, "999999");
		driver.click(join, R.id.btn_join_class_submit);
		// Idles in 100 ms rounds, at most TIMEOUT ms, until the refusal toast appears.
		for (long t = 0; t < TIMEOUT && ShadowToast.getTextOfLatestToast() == null; t += 100) {
			driver.idleFor(100);
		}
		assertEquals("班级编号输入有误", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(!inClass(3));
	}

	@Test
	public void closedClassCannotBeJoined() throws Exception {
		// The test relies on class id 1 being the one with code 100001; closing it before login is
		// what makes the join fail.
		backend.Store.get().byId("classes", 1).put("allowJoin", false);
		Activity join = joinPage();
		driver.setText(join, R.id.edit_join_class_classcode, "100001");
		driver.click(join, R.id.btn_join_class_submit);
		// The refusal comes as a dialog activity that carries its message in the content extra.
		Activity failed = follow(cn.com.tordavia.joyenglish.ui.dialog.OneBtnDialogStudentAddClasFaild.class);
		assertEquals("该班级不允许加入,请联系班级老师！", failed.getIntent().getStringExtra("content"));
		assertTrue(!inClass(3));
	}

	@Test
	public void pupilQuitsTheClass() throws Exception {
		loginAs(STUDENT);
		// The user info page is started directly and given 500 ms to load before its class row is
		// clicked.
		Activity info = driver.start(UserInfoActivity.class);
		driver.idleFor(500);
		driver.click(info, R.id.layout_user_info_3);
		Activity quit = follow(QuitClassDialog.class);
		driver.screenshot(quit, "quit");
		assertEquals("三年级1班( 100001 )", ((TextView) quit.findViewById(R.id.tv_class_info)).getText().toString());
		driver.click(quit, R.id.tv_quit_class);
		// Waits at most TIMEOUT ms for the quit task to finish the dialog activity.
		for (long t = 0; t < TIMEOUT && !quit.isFinishing(); t += 100) {
			driver.idleFor(100);
		}
		// the task closes the dialog; the user info page under it shows no class any more
		assertTrue(quit.isFinishing());
		assertEquals("", ((TextView) info.findViewById(R.id.text_user_info_classmates)).getText().toString());
		// The membership row of student id 2 must be gone from the store, and the null classId
		// shows that the app's logged-in user lost the class as well.
		assertTrue(!inClass(2));
		assertNull(AppContext.getInstance().getLoginUserEntity().getClassId());
	}
}
