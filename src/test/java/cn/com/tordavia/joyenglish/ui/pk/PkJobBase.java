package cn.com.tordavia.joyenglish.ui.pk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.JobTest;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.dialog.YesNoDialog;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

/** Steps the PK job tests share: open a row of the PK centre, answer the confirm dialog. */
public abstract class PkJobBase extends JobTest {

	/** The PK centre of the current user, as the app opens it. */
	protected Activity openPkCentre() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PkCenterActivity.class);
		intent.putExtra("wxId", AppContext.getCurrentWxId());
		Activity centre = driver.start(PkCenterActivity.class, intent);
		driver.idleFor(2000);
		return centre;
	}

	protected static ListView rows(Activity centre) {
		return ((PullToRefreshListView) centre.findViewById(R.id.list_view_pk)).getRefreshableView();
	}

	/** The list of the second tab (finished PKs). */
	protected static ListView finishedRows(Activity centre) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) centre
				.findViewById(R.id.main_container_vp);
		View page = pager.getChildAt(pager.getChildCount() - 1);
		return ((PullToRefreshListView) page.findViewById(R.id.list_view_pk)).getRefreshableView();
	}
	/** Clicks a PK row and opens the result page the app starts. */
	protected Activity openRow(ListView list, int index) throws Exception {
		driver.click(list.getChildAt(list.getHeaderViewsCount() + index));
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue("" + next, AppDriver.isOf(next, PkResultActivity.class));
		Activity result = driver.start(next);
		driver.idleFor(500);
		return result;
	}

	protected static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (AppDriver.visibleTexts(v).contains(name)) {
				return v;
			}
		}
		throw new AssertionError("no row of " + name);
	}

	/** Opens the YesNoDialog the caller started for a result, says yes and hands the answer back. */
	protected void answerYes(Activity caller) throws Exception {
		Intent ask = driver.waitForStarted(TIMEOUT);
		assertTrue("" + ask, AppDriver.isOf(ask, YesNoDialog.class));
		Activity dialog = driver.start(ask);
		assertShowsWhole(dialog, R.id.dialog_content);
		driver.screenshot(dialog, "ask");
		driver.click(dialog, R.id.layout_dialog_yes);
		ShadowActivity sd = shadowOf(dialog);
		shadowOf(caller).receiveResult(ask, sd.getResultCode(), sd.getResultIntent());
		driver.leave(dialog);
		driver.idle();
	}

	protected static Map<String, Object> pk(long id) {
		return backend.Store.get().byId("pks", id);
	}

}
