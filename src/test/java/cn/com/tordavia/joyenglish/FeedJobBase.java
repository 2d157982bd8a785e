package cn.com.tordavia.joyenglish;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import cn.com.tordavia.joyenglish.start.AppDriver;

import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;




/**
 * Steps the feed, works and card job tests share: wait for a text or a state, find the shown
 * view with a text and the list row that holds it.
 */
public abstract class FeedJobBase extends AccountJobBase {

	@Before
	public void silentClips() {
		// the works' recordings are silent clips: each plays for half a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/** Logs in and taps away the first-use guide over the main screen. */
	protected Activity home(String account) throws Exception {
		Activity main = loginAs(account);
		for (int id : new int[] { R.id.iv_guide, R.id.iv_teacher_guide }) {
			if (AppDriver.isShown(main, id)) {
				driver.click(main, id);
			}
		}
		return main;
	}

	/**
	 * Switches the home feed to the recommended works and waits until they have replaced today's
	 * (the seeded work 2 of today is not recommended).
	 */
	protected void showRecommended(Activity main) throws Exception {
		driver.click(main, R.id.text_homepage_func_recommend);
		waitUntil("recommended works", () -> !texts(main).contains("PEP英语 三年级上册 Unit 2 Colours - Let's learn"));
	}

	/** The row (direct child of the list with the id) that shows the text. */
	protected static View rowWith(Activity activity, int listId, String text) {
		View list = activity.findViewById(listId);
		assertNotNull("no list", list);
		View v = findText(list, text);
		assertNotNull("no row with " + text, v);
		while (v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}
}
