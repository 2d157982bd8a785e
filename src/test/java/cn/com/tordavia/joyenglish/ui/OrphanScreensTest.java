package cn.com.tordavia.joyenglish.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.com.tordavia.joyenglish.JobTest;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.exchange.ExchangeDialogSuccessfulActivity;
import cn.com.tordavia.joyenglish.ui.fragment.pk.PkAcceptFragment;
import cn.com.tordavia.joyenglish.ui.fragment.pk.PkDrawFragment;
import cn.com.tordavia.joyenglish.ui.fragment.pk.PkGiveupFragment;
import cn.com.tordavia.joyenglish.ui.fragment.pk.PkLoseFragment;
import cn.com.tordavia.joyenglish.ui.fragment.pk.PkWaitFragment;
import cn.com.tordavia.joyenglish.ui.fragment.pk.PkWinFragment;
import cn.com.tordavia.joyenglish.ui.more.MyShareListActivity;
import cn.com.tordavia.joyenglish.ui.more.UpdateUserSexActivity;
import cn.com.tordavia.joyenglish.ui.pk.PkDrawActivity;
import cn.com.tordavia.joyenglish.ui.register.SelectGradeListActivity;
import cn.com.tordavia.joyenglish.ui.register.SelectSchoolListActivity_old;
import cn.com.tordavia.joyenglish.ui.teacher.TeacherClassActivity;
import cn.com.tordavia.joyenglish.ui.teacher.TeacherNoticeActivity_new;
import cn.com.tordavia.joyenglish.ui.vip.ShowVipWelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The screens no job of the app opens (no caller starts them, or only with extras no caller
 * gives): each opens with a logged-in user and the extras its code reads, and shows its content.
 */
public class OrphanScreensTest extends JobTest {

	private static Intent screen(Class<? extends Activity> cls, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int i = 0; i < extras.length; i += 2) {
			Object v = extras[i + 1];
			if (v instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) v);
			} else if (v instanceof Boolean) {
				intent.putExtra((String) extras[i], (Boolean) v);
			} else {
				intent.putExtra((String) extras[i], (String) v);
			}
		}
		return intent;
	}

	/** Opens each screen (intent, then the text it must come to show); gives the screens opened. */
	private List<Activity> openAll(Object... screens) throws Exception {
		List<Activity> opened = new ArrayList<Activity>();
		for (int i = 0; i < screens.length; i += 2) {
			Activity a = driver.start((Intent) screens[i]);
			waitForText(a, (String) screens[i + 1]);
			driver.screenshot(a, a.getClass().getSimpleName());
			assertFalse(a.getClass().getSimpleName(), a.isFinishing());
			opened.add(a);
		}
		return opened;
	}

	@Test
	public void studentScreensShowTheirContent() throws Exception {
		// the seed runs the VIP offer on, so the welcome banner shows
		loginAs(STUDENT);
		// the seeded PK 1 of the student ends in a draw
		backend.Store.get().byId("pks", 1).put("winnerId", null);
		List<Activity> opened = openAll(screen(SelectSchoolListActivity_old.class, "isProvince", true), "江苏省",
				screen(SelectGradeListActivity.class), "初一",
				screen(ShowVipWelcomeActivity.class), "立即升级VIP",
				screen(UpdateUserSexActivity.class), "保存",
				screen(MessageNoticeDescActivity.class), "公告详情",
				screen(ImageViewerActivity.class, "url", "http://127.0.0.1:18080/static/content/default.png"), "返回",
				screen(PkDrawActivity.class, "pkId", "1"), "PEP英语 三年级上册\nUnit 1 Hello! - Let's learn",
				screen(ExchangeDialogSuccessfulActivity.class, "name", "书包", "number", "2"), "获得书包电子券2张",
				screen(MyShareListActivity.class, "wxId", 2, "Type", "1"), "PEP英语 三年级上册 Unit 1 Hello! - Let's learn");
		// the picture came from the server: the viewer's spinner is gone
		assertFalse(AppDriver.isShown(opened.get(5), R.id.image_viewer_img_loading_pb));
		// the PK result fragments, which no screen holds, take their frame on the draw page
		FragmentActivity draw = (FragmentActivity) opened.get(6);
		for (Class<? extends Fragment> cls : Arrays.asList(PkAcceptFragment.class, PkDrawFragment.class,
				PkGiveupFragment.class, PkLoseFragment.class, PkWaitFragment.class, PkWinFragment.class)) {
			Fragment f = cls.newInstance();
			draw.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
			driver.idle();
			assertNotNull(cls.getSimpleName(), f.getView().findViewById(R.id.progress_frag_content));
		}
	}

	@Test
	public void teacherScreensShowTheirContent() throws Exception {
		loginAs(TEACHER);
		List<Activity> opened = openAll(screen(TeacherNoticeActivity_new.class, "classId", 1, "className", "三年级1班"), "收件班级:三年级1班",
				// the class statistics' own fragment (TeacherClassFragment) is the one for flagInt 2
				screen(TeacherClassActivity.class, "flagInt", 2), "张小红");
		// its second list: the works the class shared
		driver.click(opened.get(1), R.id.layout_myclass_btn_right);
		waitForText(opened.get(1), "PEP英语 三年级上册 Unit 1 Hello! - Let's play");
		// a notice sent with two quick taps is published once
		Activity notice = opened.get(0);
		driver.setText(notice, R.id.teacher_notice_content_ed, "明天带英语书");
		driver.tap(notice, R.id.notice_message_send_btn);
		driver.tap(notice, R.id.notice_message_send_btn);
		for (long t = 0; t < TIMEOUT && !notice.isFinishing(); t += 100) {
			driver.idleFor(100);
		}
		driver.idleFor(1000);
		assertEquals(1, backend.Store.get().rows("notices").size());
	}
}
