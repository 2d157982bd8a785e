/*
 * Checks a parent's feed as the parent switches between two bound children. It binds a second
 * child in the store before login, then walks the works, report and part-work tabs. It selects the
 * second child in the child strip, waits for the first child's works to leave the screen, and
 * expects only the second child's name. Finally, tapping the shown work's info area must open that
 * work's comments page.
 */
package cn.com.tordavia.joyenglish.ui.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.more.MyWorksJobBase;
import cn.com.tordavia.joyenglish.ui.partwork.PartWorkCommentActivity;
import cn.com.tordavia.joyenglish.widget.HorizontalListView;

import org.junit.Test;

import java.util.Map;

/** J45: the parent follows the bound children: their works and reports, switching child. */
public class ParentsFeedJobTest extends MyWorksJobBase {

	/**
	 * Ends with the comments page launched with work id 5.
	 */
	@Test
	public void followWorksAndReportsAndSwitchChild() throws Exception {
		// a second child bound to the parent
		backend.Store.get().insert("parentChild", new java.util.HashMap<String, Object>(Map.of("parentId", 5, "childId", 3)));
		// The extra binding is inserted before logging in, so the child strip later counts two
		// entries.
		Activity main = loginAs(PARENT);
		waitForTextPart(main, "Colours - Let's learn");
		assertTrue(texts(main).contains("海淀实验小学 1班"));
		driver.click(main, R.id.text_parents_func_report);
		waitForTextPart(main, "的学习周报出炉啦");
		// beside the weekly reports, a daily one for each day with works: today's among them
		waitForText(main, new java.text.SimpleDateFormat("MM月dd日").format(new java.util.Date()));
		assertTrue(texts(main).toString(), texts(main).contains(main.getString(R.string.parents_date_report)));
		driver.click(main, R.id.text_parents_func_partwork);
		waitForTextPart(main, "Colours - Let's learn");

		HorizontalListView babies = (HorizontalListView) main.findViewById(R.id.list_parents_babys);
		assertEquals(2, babies.getAdapter().getCount());
		// Selects position 1, the second entry of the strip, through the same item-click path a
		// tap takes.
		babies.performItemClick(babies.getChildAt(1), 1, babies.getItemIdAtPosition(1));
		driver.idle();
		// her one work, none of his
		for (long t = 0; texts(main).toString().contains("Colours") && t < TIMEOUT; t += 100) {
			driver.idleFor(100);
		}
		driver.screenshot(main, "second-child");
		assertTrue(texts(main).toString(), texts(main).contains("张小红"));
		assertFalse(texts(main).toString(), texts(main).contains("李小明"));

		// `shown` picks the visible instance of the info area, since pages of a pager may repeat
		// ids.
		driver.click(shown(main, R.id.layout_adapter_homepage_datalist_infoarea));
		Intent comments = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(comments), AppDriver.isOf(comments, PartWorkCommentActivity.class));
		// The default 0 makes a missing `id` extra fail against 5.
		assertEquals(5, comments.getIntExtra("id", 0));
	}
}
