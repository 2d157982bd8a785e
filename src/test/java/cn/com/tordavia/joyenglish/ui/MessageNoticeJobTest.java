package cn.com.tordavia.joyenglish.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import cn.com.tordavia.joyenglish.FeedJobBase;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.MessageHelper;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.extend.CourseExtend52Activity;
import cn.com.tordavia.joyenglish.ui.more.MoreMsgSetterActivity;
import cn.com.tordavia.joyenglish.ui.partwork.PartWorkCommentActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;

import java.util.List;

public class MessageNoticeJobTest extends FeedJobBase {

	private static String message(int type, String title, String content, String busiId) {
		return "{\"type\":" + type + ",\"title\":\"" + title + "\",\"content\":\"" + content + "\",\"busiId\":\""
				+ busiId + "\",\"time\":" + System.currentTimeMillis() + "}";
	}

	private static int unread(int type) {
		return MessageHelper.getDbHelper().getMessageDao().countUnread(new int[] { type });
	}

	private static List<Notification> notifications(Context context) {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * J14: pushed messages are stored and notified; the home page shows the unread dot, the message
	 * list shows them by tab, and opening the teacher's comment leads to the work and marks it read.
	 */
	@Test
	public void pushedMessagesAreListedAndOpeningOneLeadsToTheWork() throws Exception {
		Activity main = home(STUDENT);
		JPushInterface.sendMessage(main, message(32, "老师评论了你的作品", "读得很好！", "1"), "老师评论");
		waitUntil("first notified", () -> notifications(main).size() == 1);
		JPushInterface.sendMessage(main, message(1, "系统公告", "新学期快乐", ""), "系统公告");
		waitUntil("unread dot", () -> AppDriver.isShown(main, R.id.img_homepage_message_unread));
		waitUntil("notified", () -> notifications(main).size() == 2);
		List<Notification> shown = notifications(main);
		Intent target = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertTrue(AppDriver.isOf(target, PartWorkCommentActivity.class));
		assertEquals(1, target.getIntExtra("id", 0));

		driver.click(main, R.id.layout_homepage_message);
		Activity notices = follow(MessageNoticeActivity.class);
		waitForText(notices, "读得很好！");
		assertTrue(AppDriver.isShown(notices, R.id.iv_notice_red));
		driver.screenshot(notices, "messages");
		driver.click(rowWith(notices, R.id.list_msg_notice, "老师评论"));
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(AppDriver.isOf(next, PartWorkCommentActivity.class));
		assertEquals(1, next.getIntExtra("id", 0));
		waitUntil("comment message read", () -> unread(32) == 0);

		driver.click(notices, R.id.tv_notice);
		waitForText(notices, "新学期快乐");
		assertEquals(1, unread(1));
	}

	/**
	 * J15: with teacher messages switched off in the push settings, a teacher's message is still
	 * stored but raises no notification; system notices still do.
	 */
	@Test
	public void switchedOffTeacherMessagesAreKeptButNotNotified() throws Exception {
		Activity main = home(STUDENT);
		driver.click(main, R.id.main_tab_more);
		driver.idleFor(500);
		driver.click(main, R.id.layout_frag_main_more_8);
		Activity settings = follow(MoreMsgSetterActivity.class);
		Switch teacher = (Switch) settings.findViewById(R.id.open_teacher_msg);
		assertTrue(teacher.isChecked());
		driver.click(teacher);
		driver.screenshot(settings, "settings");
		waitUntil("filter saved", () -> "2".equals(MessageHelper.getDbHelper().getUserConfigDao().queryForAll().get(0).getNoticeFilter()));

		JPushInterface.sendMessage(main, message(32, "老师评论了你的作品", "读得很好！", "1"), "老师评论");
		waitUntil("stored", () -> unread(32) == 1);
		JPushInterface.sendMessage(main, message(1, "系统公告", "新学期快乐", ""), "系统公告");
		waitUntil("stored", () -> unread(1) == 1);
		driver.idleFor(500);
		assertEquals(1, notifications(main).size());
	}

	/**
	 * J16: a recommended course is pushed to a student; its notification opens the recommended
	 * courses, where marking all read lists the server's recommended courses and clears the dot.
	 */
	@Test
	public void aPushedCourseRecommendationOpensTheRecommendedCourses() throws Exception {
		Activity main = home(STUDENT);
		JPushInterface.sendMessage(main, message(50, "推荐课程", "My Day", "1"), "推荐课程");
		waitUntil("notified", () -> notifications(main).size() == 1);
		assertTrue(AppDriver.isShown(main, R.id.img_homepage_recommend_course_unread));
		Intent target = shadowOf(notifications(main).get(0).contentIntent).getSavedIntent();
		assertTrue(AppDriver.isOf(target, RecommendCourseActivity.class));
		// a second course notified: its row shows the dot, and a tap opens it and clears its notice
		JPushInterface.sendMessage(main, message(50, "推荐课程", "分级阅读 一级", "2"), "推荐课程");
		waitUntil("stored", () -> unread(50) == 2);
		Activity courses = driver.start(target);
		waitForText(courses, "分级阅读 一级");
		View row = rowWith(courses, R.id.list_view_course, "分级阅读 一级");
		assertTrue(row.findViewById(R.id.iv_red).isShown());
		driver.click(row.findViewById(R.id.layout_adapter_recommend_course_btn));
		assertTrue(AppDriver.isOf(driver.waitForStarted(TIMEOUT), CourseExtend52Activity.class));
		assertEquals(1, unread(50));
		assertTrue(!row.findViewById(R.id.iv_red).isShown());
		driver.click(courses, R.id.useful_text);
		waitForText(courses, "My Day");
		driver.screenshot(courses, "courses");
		assertEquals(0, unread(50));
	}
}
