package cn.com.tordavia.joyenglish.ui.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AccountJobBase;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.partwork.PartWorkCommentActivity;

import org.junit.Test;

import java.util.List;

/** J44: the statistics centre of the seeded teacher 王老师 over the seeded works of class 1 (last 7 days). */
public class StatisticCentreJobTest extends AccountJobBase {

	/** The list row (child of an AdapterView) that shows the text. */
	private static View rowOf(View v) {
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Clicks a list row by its text, as a tap on the row. */
	private void clickRow(Activity activity, String text) {
		View row = rowOf(waitForShownText(activity, text));
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		driver.idle();
	}

	private Activity centre() throws Exception {
		Activity main = loginAs(TEACHER);
		driver.click(main, R.id.layout_homepage_statistic);
		return follow(StatisticActivity.class);
	}

	@Test
	public void classFiguresAndThePupilsOfTheClass() throws Exception {
		Activity st = centre();
		View row = rowOf(waitForShownText(st, "三年级1班"));
		driver.screenshot(st, "summary");
		// six works in the period, five of them passed; six PK entries of the three pupils
		assertEquals("5", figure(row, "通过"));
		assertEquals("6", figure(row, "挑战"));
		assertEquals("0", figure(row, "登录人数"));
		driver.click(row.findViewById(R.id.ll_top));
		Activity detail = follow(ClassDetailActivity.class);
		View li = rowOf(waitForShownText(detail, "李小明"));
		driver.screenshot(detail, "detail");
		// 李小明: four works, three passed, three PKs; 张小红: one work, two PKs
		assertEquals("3", figure(li, "通过"));
		assertEquals("3", figure(li, "挑战"));
		assertEquals("4", figure(li, "单词"));
		View zhang = rowOf(waitForShownText(detail, "张小红"));
		assertEquals("1", figure(zhang, "通过"));
		assertEquals("2", figure(zhang, "挑战"));
	}

	/** Taps the shown text (its nearest clickable parent). */
	private void clickText(Activity activity, String text) {
		View v = waitForShownText(activity, text);
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		driver.click(v);
	}

	/** Lets the picker the app opened from parent answer by a tap on the text, and hands its result back. */
	private void pick(Activity parent, Class<? extends Activity> cls, String text) throws Exception {
		Activity picker = follow(cls);
		clickText(picker, text);
		assertTrue(picker.isFinishing());
		shadowOf(parent).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		driver.leave(picker);
	}

	@Test
	public void studyStatisticsOfOnePartAndRemindingTheOthers() throws Exception {
		// the teacher already praised 李小明's "Let's talk" (work 2)
		backend.Store.get().insert("workPraises", java.util.Map.of("workId", 2, "userId", 1, "time", System.currentTimeMillis()));
		Activity st = centre();
		driver.click(st, R.id.text_finished_pk);
		clickText(st, "选择内容");
		Activity content = follow(StatsSelectContentActivity.class);
		// the unit waits for a book
		driver.click(content, R.id.layout2);
		assertEquals("请先选择教材", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		driver.click(content, R.id.layout1);
		pick(content, StatsSelectBookActivity.class, "三上");
		driver.click(content, R.id.layout2);
		pick(content, StatsSelectUnitPartActivity.class, "Unit 1 Hello!");
		driver.click(content, R.id.layout3);
		pick(content, StatsSelectUnitPartActivity.class, "Let's talk");
		driver.screenshot(content, "content");
		driver.click(content, R.id.btn_submit);
		shadowOf(st).receiveResult(content.getIntent(), shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
		driver.leave(content);
		// only 李小明 recorded "Let's talk" of unit 1 (12 s), and passed it
		View pupil = rowOf(waitForShownText(st, "李小明"));
		driver.screenshot(st, "studied");
		assertEquals("3", ((TextView) st.findViewById(R.id.tv_study_zrs)).getText().toString());
		assertEquals("1", ((TextView) st.findViewById(R.id.tv_study_yd)).getText().toString());
		assertEquals("1", ((TextView) st.findViewById(R.id.tv_study_ytg)).getText().toString());
		assertTrue(AppDriver.visibleTexts(pupil).toString(), AppDriver.visibleTexts(pupil).contains("12\""));
		assertEquals("1", figure(pupil, "跟读"));
		// a praised row takes no second praise
		assertFalse(pupil.findViewById(R.id.layout_praise).hasOnClickListeners());
		// the pupil's work opens its comments
		driver.click(pupil.findViewById(R.id.layout_work));
		driver.leave(follow(PartWorkCommentActivity.class));

		driver.click(st, R.id.tv_btn_right);
		waitForShownText(st, "赵小刚");
		assertNotNull(findText(st.getWindow().getDecorView(), "张小红"));
		driver.screenshot(st, "unread");
		// the active button tapped again keeps the remind button
		driver.click(st, R.id.tv_btn_right);
		driver.idleFor(500);
		assertTrue(AppDriver.isShown(st, R.id.btn_submit));
		driver.click(st, R.id.btn_submit);
		for (long t = 0; t < TIMEOUT && backend.Store.get().rows("reminders").size() < 2; t += 100) {
			driver.idleFor(100);
		}
		List<java.util.Map<String, Object>> sent = backend.Store.get().rows("reminders");
		assertEquals(2, sent.size());
		assertEquals(3L, ((Number) sent.get(0).get("studentId")).longValue());
		assertEquals(4L, ((Number) sent.get(1).get("studentId")).longValue());
	}
}
