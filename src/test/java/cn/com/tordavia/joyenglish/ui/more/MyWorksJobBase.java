package cn.com.tordavia.joyenglish.ui.more;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.JobTest;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reaches the student's works the way the app does (own business card → my works) and finds rows
 * of the app's lists.
 */
public abstract class MyWorksJobBase extends JobTest {

	/** The student a VIP until next month (the seed runs the VIP system on). */
	protected static void vipStudent() {
		backend.Store.get().byId("users", 2).put("vipUntil", System.currentTimeMillis() + 30L * 86400000L);
	}

	/** Logs the student in and opens the own business card, loaded. */
	protected Activity openOwnCard() throws Exception {
		Activity main = loginAs(STUDENT);
		Intent in = new Intent(main, UserBusinessCardActivity.class);
		in.putExtra("wxId", 2);
		Activity card = driver.start(UserBusinessCardActivity.class, in);
		// the card takes taps on "my works" once it has loaded
		View myWorks = card.findViewById(R.id.layout_usercard_myworks);
		for (long t = 0; !myWorks.hasOnClickListeners() && t < TIMEOUT; t += 100) {
			driver.idleFor(100);
		}
		return card;
	}

	/** Logs the student in, opens the own business card and from it the list of works. */
	protected Activity openMyWorks() throws Exception {
		Activity card = openOwnCard();
		View myWorks = card.findViewById(R.id.layout_usercard_myworks);
		assertTrue(myWorks.isShown() && myWorks.getHeight() > 0);
		driver.click(myWorks);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, MyWorkListActivity.class));
		Activity list = driver.start(next);
		waitForTextPart(list, "Let's learn");
		return list;
	}

	/** Lets the app run until a text containing part shows on the activity. */
	protected void waitForTextPart(Activity activity, String part) {
		for (long t = 0; t < TIMEOUT; t += 100) {
			if (texts(activity).toString().contains(part)) {
				return;
			}
			driver.idleFor(100);
		}
		throw new AssertionError("no \"" + part + "\" in " + texts(activity) + " (toast: "
				+ org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")");
	}

	/** The list rows (children of the list with a title view titleId), top to bottom. */
	protected static List<View> rows(Activity activity, int listId, int titleId) {
		ListView lv = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (lv.getChildAt(i).findViewById(titleId) != null) {
				out.add(lv.getChildAt(i));
			}
		}
		return out;
	}

	/** The row whose title view titleId contains part. */
	protected static View row(Activity activity, int listId, int titleId, String part) {
		for (View r : rows(activity, listId, titleId)) {
			if (((TextView) r.findViewById(titleId)).getText().toString().contains(part)) {
				return r;
			}
		}
		throw new AssertionError("no row \"" + part + "\"");
	}

	protected static View workRow(Activity list, String part) {
		return row(list, R.id.more_myworklist_lv, R.id.item_more_mywork_title, part);
	}

	/** Clicks a row of a list as a tap on it does (the list's item click). */
	protected void clickItem(Activity activity, int listId, View row) {
		ListView lv = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		int pos = lv.getPositionForView(row);
		lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
		driver.idle();
	}

	/** The view with that id that is shown on the screen (pages of a pager may repeat ids). */
	protected static View shown(Activity activity, int id) {
		View v = shown(activity.getWindow().getDecorView(), id);
		if (v == null) {
			throw new AssertionError("no shown view " + activity.getResources().getResourceEntryName(id));
		}
		return v;
	}

	private static View shown(View v, int id) {
		if (!v.isShown()) {
			return null;
		}
		if (v.getId() == id && v.getGlobalVisibleRect(new android.graphics.Rect())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = shown(g.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static Map<String, Object> lastRow(String table) {
		List<Map<String, Object>> rows = backend.Store.get().rows(table);
		assertNotNull(table, rows);
		return rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}
}
