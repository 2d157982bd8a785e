package cn.com.tordavia.joyenglish;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.start.AppDriver;

import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;



import java.util.List;
import java.util.concurrent.Callable;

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

	/** Lets the app run until the condition holds. */
	protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		for (long t = 0; t < TIMEOUT && !condition.call(); t += 100) {
			driver.idleFor(100);
		}
		assertTrue("timed out: " + what, condition.call());
	}

	/** Lets the app run until the activity shows the text. */
	protected void waitForText(final Activity activity, final String text) throws Exception {
		waitUntil("text " + text + " in " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(activity).contains(text);
			}
		});
	}

	protected static List<String> texts(Activity activity) {
		return AppDriver.visibleTexts(activity.getWindow().getDecorView());
	}

	/** The shown TextView under root whose text is text. */
	protected static TextView findText(View root, String text) {
		if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView found = findText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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
