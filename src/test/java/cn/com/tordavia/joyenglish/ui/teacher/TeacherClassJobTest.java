/*
 * Tests the seeded teacher 王老师 (user 1) managing class 1 against backend.Store: adding and
 * renaming classes, quitting and rejoining by code, sharing the code, removing a pupil, answering
 * join applications, sending a notice and viewing one part's statistics. Most tests start from
 * management(), which logs the teacher in and opens class management from the user info page.
 * Screens the app starts are caught with follow or driver.waitForStarted; some are started, others
 * answered by hand through receiveResult without ever being shown. Each check pairs what a page
 * shows with the rows the app's requests left in the store.
 */
package cn.com.tordavia.joyenglish.ui.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AccountJobBase;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.dialog.ShareClassDialog;
import cn.com.tordavia.joyenglish.ui.dialog.YesNoDialog;
import cn.com.tordavia.joyenglish.ui.more.UserInfoActivity;

import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;
import cn.com.tordavia.joyenglish.core.StatsHelper;
import cn.com.tordavia.joyenglish.core.MessageHelper;
import cn.com.tordavia.joyenglish.ui.MessageNoticeActivity;
import cn.com.tordavia.joyenglish.ui.SuccessDialogActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import java.util.List;

/** J38-J43 (J44 in ui.statistic.StatisticCentreJobTest): the seeded teacher 王老师 and class 1 (三年级1班, code 100001) with three pupils. */
public class TeacherClassJobTest extends AccountJobBase {

	/** Clicks the shown text of the activity. */
	private void clickText(Activity activity, String text) {
		// Waits until the text is present, then clicks that view itself, without climbing to a row
		// or a clickable parent.
		driver.click(waitForText(activity, text));
	}

	/** From the teacher's user info: my classes, class management. */
	private Activity management() throws Exception {
		loginAs(TEACHER);
		Activity info = driver.start(UserInfoActivity.class);
		// The idle gives the user info page time to load before its class entry is tapped.
		driver.idleFor(500);
		driver.click(info, R.id.layout_user_info_3);
		// The tap raises a confirm dialog; only its positive button leads on to the management
		// page.
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		Activity m = follow(TeacherManagementActivity.class);
		// Waiting for the class name makes sure the list has loaded before any test taps a row
		// button.
		waitForText(m, "三年级1班");
		return m;
	}

	/**
	 * Shorthand for the shared backend store that the app's requests read and write during the
	 * test.
	 */
	private static backend.Store db() {
		return backend.Store.get();
	}

	@Test
	public void teacherAddsANewClass() throws Exception {
		Activity m = management();
		driver.click(m, R.id.useful_text);
		Activity add = follow(TeacherAddClassActivity.class);
		// nothing chosen: the page asks for a class before any request
		driver.click(add, R.id.teacher_add_class_btn);
		assertEquals("请选择班级", waitForAlert());
		okAlert();
		clickText(add, "四年级");
		clickText(add, "2班");
		driver.click(add, R.id.teacher_add_class_btn);
		// A second confirm stands between choosing and creating; the share dialog opens only after
		// it is accepted.
		assertEquals("是否添加为新班级？", waitForAlert());
		okAlert();
		Activity dialog = follow(ShareClassDialog.class);
		// Leaving the add page returns to management, whose reload is what shows the new class.
		driver.leave(add);
		// the management page reloads on the change
		waitForText(m, "四年级2班");
		Map<String, Object> c = db().first("classes", "name", "2班");
		assertEquals(4L, ((Number) c.get("gradeId")).longValue());
		// The new class must be linked to user 1, the logged-in teacher, as one of the classes he
		// teaches.
		assertTrue(backend.Users.teaches(backend.Users.user(1), c.get("id")));
		// the share page shows the new class's code
		driver.click(dialog, R.id.rl_right);
		assertTrue(texts(follow(TeacherShareClassActivity.class)).contains(String.valueOf(c.get("code"))));
	}

	@Test
	public void teacherRenamesTheClass() throws Exception {
		Activity m = management();
		driver.click(m, R.id.item_class_msg_update_btn);
		Activity edit = follow(TeacherAddClassActivity.class);
		clickText(edit, "3班");
		driver.click(edit, R.id.teacher_update_class_sub_tv);
		// The success page is caught as a started intent, so its message extra can be checked
		// before it is opened and closed.
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, SuccessDialogActivity.class));
		assertEquals("修改成功", next.getStringExtra("msg"));
		Activity done = driver.start(next);
		driver.tap(done, R.id.dialog_successful_close);
		assertTrue(done.isFinishing());
		// Only the class part of the name changes; the grade stays, which is why the page then
		// reads 三年级3班.
		assertEquals("3班", db().byId("classes", 1).get("name"));
		waitForText(m, "三年级3班");
	}

	/** J38: the teacher quits his class from its edit page, then joins it again by its code. */
	@Test
	public void teacherQuitsTheClassAndJoinsItAgainByItsCode() throws Exception {
		Activity m = management();
		driver.click(m, R.id.item_class_msg_update_btn);
		Activity edit = follow(TeacherAddClassActivity.class);
		driver.click(edit, R.id.useful_text);
		Intent ask = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(ask), AppDriver.isOf(ask, YesNoDialog.class));
		// The YesNoDialog is never shown; it is answered as if OK had been tapped, which makes the
		// edit page carry out the quit.
		shadowOf(edit).receiveResult(ask, Activity.RESULT_OK, new Intent());
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, SuccessDialogActivity.class));
		// Class 1 has no teacher left once he has quit.
		assertTrue(backend.Users.teachersOf(1L).isEmpty());
		driver.leave(edit);

		driver.click(m, R.id.useful_text);
		Activity add = follow(TeacherAddClassActivity.class);
		// Rejoining goes by the seeded class code alone, with no grade or class picked.
		driver.setText(add, R.id.et_teacher_addclass_byclassid, "100001");
		driver.click(add, R.id.teacher_add_class_btn);
		next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, ShareClassDialog.class));
		assertEquals("add", next.getStringExtra("create_add"));
		assertEquals("100001", next.getStringExtra("classCode_share"));
		assertTrue(backend.Users.teaches(backend.Users.user(1), 1L));
	}

	@Test
	public void teacherSharesTheClassCode() throws Exception {
		Activity m = management();
		driver.click(m, R.id.item_class_msg_share);
		Activity share = follow(TeacherShareClassActivity.class);
		driver.screenshot(share, "share");
		assertTrue(texts(share).contains("100001"));
		driver.click(share, R.id.teacher_share_qq);
		// The QQ share must carry the class code inside the share text.
		assertEquals("班级创建成功啦,班级号是:100001大家赶快加入吧.", OnekeyShare.getLastShare().get("text"));
	}

	@Test
	public void teacherRemovesAPupilFromTheClass() throws Exception {
		Activity m = management();
		driver.click(m, R.id.item_class_msg_student);
		Activity students = follow(TeacherClassActivity.class);
		// The delete button is found in the parent of the pupil's name text, that is, in her own
		// row.
		View row = (View) waitForText(students, "张小红").getParent();
		driver.screenshot(students, "students");
		driver.click(row.findViewById(R.id.item_find_student_delete));
		assertEquals("确定删除该学生?", waitForAlert());
		okAlert();
		// Removal is asynchronous, so this polls until her name is gone or TIMEOUT runs out; the
		// assertions below decide the result.
		for (long t = 0; t < TIMEOUT && texts(students).contains("张小红"); t += 100) {
			driver.idleFor(100);
		}
		assertTrue(texts(students).toString(), texts(students).contains("李小明"));
		assertTrue(texts(students).toString(), !texts(students).contains("张小红"));
		assertTrue(db().where("classStudents", "studentId", 3L).isEmpty());
	}

	@Test
	public void teacherAnswersApplications() throws Exception {
		// a pupil of no class asks to join the closed class (the app's class/addStudentApply)
		db().remove("classStudents", db().where("classStudents", "studentId", 3L).get(0));
		// With joining closed, the pupil's request becomes an application rather than a
		// membership.
		db().byId("classes", 1).put("allowJoin", false);
		Activity main = loginAs(STUDENT_NO_WORKS);
		// The request is sent straight through ClassApi as the logged-in pupil, without going
		// through any screen.
		new cn.com.tordavia.joyenglish.net.ClassApi().submitMyClass(main, 1);
		assertEquals(1, db().where("classApplies", "applicantId", 3L).size());
		// a second teacher asked to take the class over (class/apply)
		Map<String, Object> other = new LinkedHashMap<String, Object>(backend.Users.user(1));
		other.remove("id");
		other.put("mobile", "13800000009");
		other.put("loginCode", "13800000009");
		other.put("name", "刘老师");
		long otherId = ((Number) db().insert("users", other).get("id")).longValue();
		// State 0 is the stored state of a teacher application that no one has answered yet.
		Map<String, Object> a = new LinkedHashMap<String, Object>(Map.of("kind", "teacher", "classId", 1L,
				"applicantId", otherId, "state", 0));
		db().insert("classApplies", a);

		// the pupil's application reaches the class's teacher as a push (type 11), which leads to the list
		main = loginAs(TEACHER);
		// Exactly one push must be waiting under alias "1", the teacher's id, for the pupil's
		// application.
		List<Map<String, Object>> pushes = db().where("pushes", "alias", "1");
		assertEquals(1, pushes.size());
		assertTrue(String.valueOf(pushes.get(0).get("message")).contains("\"type\":11"));
		// The stored push message is handed to the app as a JPush message, which the app turns
		// into a notification.
		JPushInterface.sendMessage(main, (String) pushes.get(0).get("message"), "");
		waitUntil("notified", () -> !shadowOf(RuntimeEnvironment.getApplication().getSystemService(
				android.app.NotificationManager.class)).getAllNotifications().isEmpty());
		// The notification's PendingIntent must lead to the applications list; that saved intent
		// is started directly.
		Intent open = shadowOf(shadowOf(RuntimeEnvironment.getApplication().getSystemService(
				android.app.NotificationManager.class)).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertTrue(String.valueOf(open), AppDriver.isOf(open, TeacherApplyClassHistoryActivity.class));
		Activity list = driver.start(open);
		waitForText(list, "张小红");
		driver.screenshot(list, "pupil-applies");
		// a pupil's application can be refused here
		clickText(list, "拒绝");
		waitForText(list, "已拒绝");
		// After the refusal her application row holds state 2, and she still belongs to no class.
		assertEquals(2L, ((Number) db().where("classApplies", "applicantId", 3L).get(0).get("state")).longValue());
		assertTrue(db().where("classStudents", "studentId", 3L).isEmpty());

		driver.click(list, R.id.text_apply_tab_teacher);
		waitForText(list, "刘老师");
		clickText(list, "同意");
		waitForText(list, "已同意");
		driver.screenshot(list, "teacher-applies");
		// Agreeing to the teacher's application makes 刘老师 a teacher of class 1.
		assertTrue(backend.Users.teaches(backend.Users.user(otherId), 1L));
	}

	@Test
	public void teacherSendsANoticeToTheClass() throws Exception {
		Activity m = management();
		driver.click(m, R.id.item_class_msg_notice);
		Activity notice = follow(TeacherNoticeActivity.class);
		assertTrue(texts(notice).contains("三年级1班"));
		// an empty notice is not sent
		driver.click(notice, R.id.text_teacher_notice_send);
		// The idle lets any send run; with empty content no notice row is stored and the page
		// stays open.
		driver.idleFor(500);
		assertTrue(db().rows("notices").isEmpty());
		assertTrue(!notice.isFinishing());

		driver.setText(notice, R.id.edit_teacher_notice_content, "明天带英语书");
		driver.click(notice, R.id.text_teacher_notice_send);
		// The page finishes once the notice has been sent, so this polls for that before the toast
		// and the stored row are checked.
		for (long t = 0; t < TIMEOUT && !notice.isFinishing(); t += 100) {
			driver.idleFor(100);
		}
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> n = db().rows("notices").get(0);
		assertEquals(1L, ((Number) n.get("classId")).longValue());
		assertEquals("明天带英语书", n.get("content"));

		// pushed to the class's pupils: a pupil has it among the notices of her messages
		Activity main = loginAs(STUDENT);
		// Every push under alias "2" is delivered to the logged-in pupil, so the notice sent to
		// the class reaches her.
		for (Map<String, Object> push : db().where("pushes", "alias", "2")) {
			JPushInterface.sendMessage(main, (String) push.get("message"), "");
		}
		// Waits until the app's message store counts exactly one unread message of type 2.
		waitUntil("notice stored", () -> MessageHelper.getDbHelper().getMessageDao().countUnread(new int[] { 2 }) == 1);
		driver.click(main, R.id.layout_homepage_message);
		Activity messages = follow(MessageNoticeActivity.class);
		driver.click(messages, R.id.tv_notice);
		waitForText(messages, "明天带英语书");
		assertTrue(texts(messages).contains("王老师"));
	}

	@Test
	public void teacherChecksOnePartsWorksOfTheClass() throws Exception {
		Activity main = loginAs(TEACHER);
		// the "stats" button of a part of the exercise page
		PartyEntity part = new PartyEntity();
		part.setUnitId("1_1_1");
		part.setIndex(1);
		part.setType(2);
		part.setName("Let's talk");
		StatsHelper.click2PartStats((BaseActivity) main, part);
		Activity stats = follow(TeacherPartStatsActivity.class);
		waitForText(stats, "李小明");
		List<String> t = texts(stats);
		driver.screenshot(stats, "part-stats");
		// a row for each pupil of the class; only 李小明 has read and passed the part
		assertTrue(t.toString(), t.contains("张小红") && t.contains("赵小刚"));
		// The first counter matches the three pupils of the class; the other two count 李小明 alone.
		assertEquals("3", ((TextView) stats.findViewById(R.id.text_teacher_part_stats_num1)).getText().toString());
		assertEquals("1", ((TextView) stats.findViewById(R.id.text_teacher_part_stats_num2)).getText().toString());
		assertEquals("1", ((TextView) stats.findViewById(R.id.text_teacher_part_stats_num3)).getText().toString());
	}
}
