package cn.com.tordavia.joyenglish.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.LoadingActivity;
import cn.com.tordavia.joyenglish.ui.LoginActivity;
import cn.com.tordavia.joyenglish.ui.MainActivity;
import cn.com.tordavia.joyenglish.ui.dialog.AutoupdateDialog;
import cn.com.tordavia.joyenglish.ui.vip.GuidActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The start runner (not a unit test; run with {@code mvn -B test -Pstart}): brings the server
 * replacement up on 127.0.0.1:18080, starts the app from its launcher (AppContext, LoadingActivity)
 * and follows it through the first-run guide and the login page to the main screen and its tabs,
 * logging in with the system properties start.account / start.password (default: the seeded
 * student). Each screen it reaches is written to target/start/ (or -Dstart.dir) as NN-Screen.png
 * and NN-Screen.txt (its visible texts).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	private static final long SCREEN_TIMEOUT = 30000;
	private static final long SETTLE = 3000;

	private AppDriver driver;
	/** activities the app started that the runner did not follow */
	private final List<String> notes = new ArrayList<String>();

	@Test
	public void start() throws Exception {
		backend.Server server = backend.Server.start(18080);
		try {
			run();
		} finally {
			server.stop();
		}
	}

	private void run() throws Exception {
		String account = property("start.account", "13800000002");
		String password = property("start.password", "123456");
		driver = new AppDriver(new File(property("start.dir", "target/start")));

		// 1. splash, from the launcher
		Activity loading = driver.start(LoadingActivity.class, launcherIntent());
		driver.screenshot(loading, "LoadingActivity");
		Intent next = driver.waitForStarted(SCREEN_TIMEOUT);
		if (AppDriver.isOf(next, AutoupdateDialog.class)) {
			// the server announces a newer version: show the dialog, then go on as "later" does
			Activity update = driver.start(next);
			driver.screenshot(update, "AutoupdateDialog");
			update.finish();
			driver.leave(update);
			org.robolectric.Shadows.shadowOf(loading).receiveResult(next, Activity.RESULT_CANCELED, null);
			next = driver.waitForStarted(SCREEN_TIMEOUT);
		}
		assertNotNull("the splash started no screen within " + SCREEN_TIMEOUT + " ms", next);
		driver.screenshot(loading, "LoadingActivity-end");
		driver.leave(loading);

		// 2. first-run guide
		if (AppDriver.isOf(next, GuidActivity.class)) {
			Activity guide = driver.start(next);
			driver.idleFor(500);
			driver.screenshot(guide, "GuidActivity");
			ViewPager pager = (ViewPager) guide.findViewById(R.id.guid_pager);
			for (int i = 1; i < pager.getAdapter().getCount(); i++) {
				pager.setCurrentItem(i, false);
				driver.idleFor(300);
				driver.screenshot(guide, "GuidActivity-" + (i + 1));
			}
			driver.click(guide, R.id.guid_start_btn);
			next = driver.waitForStarted(SCREEN_TIMEOUT);
			driver.leave(guide);
		}

		// 3. login
		if (AppDriver.isOf(next, LoginActivity.class)) {
			Activity login = driver.start(next);
			driver.idleFor(500);
			driver.screenshot(login, "LoginActivity");
			driver.setText(login, R.id.login_edit_01, account);
			driver.setText(login, R.id.login_edit_02, password);
			driver.screenshot(login, "LoginActivity-filled");
			driver.click(login, R.id.login_btn);
			next = driver.waitForStarted(SCREEN_TIMEOUT);
			if (!AppDriver.isOf(next, MainActivity.class)) {
				driver.screenshot(login, "LoginActivity-failed");
				fail("login as " + account + " did not reach MainActivity (started: " + next
						+ "); see LoginActivity-failed.txt");
			}
			driver.leave(login);
		}

		// 4. main screen and its tabs
		assertTrue("expected MainActivity, the app started " + next, AppDriver.isOf(next, MainActivity.class));
		Activity main = driver.start(next);
		driver.idleFor(SETTLE);
		driver.screenshot(main, "MainActivity");
		dismissGuide(main, R.id.iv_guide, "MainActivity-home");
		dismissGuide(main, R.id.iv_teacher_guide, "MainActivity-home");

		driver.click(main, R.id.main_tab_study);
		driver.idleFor(SETTLE);
		driver.screenshot(main, "MainActivity-study");
		dismissGuide(main, R.id.iv_guide1, "MainActivity-study");

		driver.click(main, R.id.main_tab_more);
		driver.idleFor(SETTLE);
		driver.screenshot(main, "MainActivity-more");

		driver.click(main, R.id.main_tab_lebar);
		driver.idleFor(SETTLE);
		driver.screenshot(main, "MainActivity-home");

		// activities the main screen started by itself (e.g. a prompt), listed, not followed
		for (Intent other = driver.nextStarted(); other != null; other = driver.nextStarted()) {
			notes.add(String.valueOf(other.getComponent()));
		}
		if (!notes.isEmpty()) {
			System.out.println("[start] also started: " + notes);
		}
	}

	/** A first-use guide overlay that shows is photographed, tapped away, and the screen again. */
	private void dismissGuide(Activity activity, int id, String name) throws Exception {
		if (AppDriver.isShown(activity, id)) {
			driver.click(activity, id);
			driver.idleFor(300);
			driver.screenshot(activity, name);
		}
	}

	private static Intent launcherIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName("cn.com.tordavia.joyenglish", LoadingActivity.class.getName());
		return intent;
	}

	/** A system property, or the default when it is missing or empty. */
	private static String property(String key, String def) {
		String v = System.getProperty(key);
		return v == null || v.trim().isEmpty() ? def : v.trim();
	}
}
