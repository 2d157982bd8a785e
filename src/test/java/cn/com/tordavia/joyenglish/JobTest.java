package cn.com.tordavia.joyenglish;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.LoginActivity;
import cn.com.tordavia.joyenglish.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the job tests: the server replacement runs on the port of the app's setting (started once,
 * its state put back to the seed before each test), and the app runs under Robolectric as it does
 * from its launcher (AppContext from the manifest).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class JobTest {

	public static final String TEACHER = "13800000001";
	public static final String STUDENT = "13800000002";
	public static final String STUDENT_NO_WORKS = "13800000003";
	public static final String PARENT = "13800000005";
	public static final String PASSWORD = "123456";

	protected static final long TIMEOUT = 30000;

	private static backend.Server server;

	protected AppDriver driver;

	@Before
	public void startServer() throws Exception {
		synchronized (JobTest.class) {
			if (server == null) {
				server = backend.Server.start(18080);
			}
		}
		backend.Server.reset();
		// Animations an earlier test left running stay in nineoldandroids' lists of this thread while
		// their frame messages were dropped with the looper's queue; new ones would then never run.
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
		// the event bus is a static of the app: subscribers of an earlier test's app are dropped
		ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
		// the download service's broadcast timer is a static too: one of an earlier test sends through
		// that test's app, so it is stopped and the next download starts its own
		java.util.Timer downloadTimer = ReflectionHelpers.getStaticField(
				cn.com.tordavia.joyenglish.service.HttpDownloadService.class, "sendTimer");
		if (downloadTimer != null) {
			downloadTimer.cancel();
			ReflectionHelpers.setStaticField(cn.com.tordavia.joyenglish.service.HttpDownloadService.class, "sendTimer", null);
		}
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(
				cn.com.tordavia.joyenglish.service.HttpDownloadService.class, "downloadingMap").clear();
		// What LoadingActivity, the launcher, sets up before login: the speech evaluation's
		// directories (under this test's files dir, so the singleton of an earlier test is dropped).
		ReflectionHelpers.setStaticField(EvalHelper.class, "instance", null);
		EvalHelper.getInstance().init(RuntimeEnvironment.getApplication());
		driver = new AppDriver(new File("target/jobs/" + getClass().getSimpleName()));
	}

	/** Closes what the test left open, so that none of its screens or tasks reach the next test. */
	@After
	public void closeActivities() throws Exception {
		if (driver != null) {
			driver.closeAll(TIMEOUT);
		}
		// The app's database helper lives as long as its process: OpenHelperManager keeps it while any
		// screen or the push receiver's MessageHelper holds it. Here each test is a new app, so it is
		// closed and dropped as the process's end would, whoever still holds it.
		ReflectionHelpers.setStaticField(cn.com.tordavia.joyenglish.core.MessageHelper.class, "mDbHelper", null);
		com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper helper = ReflectionHelpers.getStaticField(
				com.j256.ormlite.android.apptools.OpenHelperManager.class, "helper");
		if (helper != null) {
			helper.close();
		}
		ReflectionHelpers.setStaticField(com.j256.ormlite.android.apptools.OpenHelperManager.class, "helper", null);
		ReflectionHelpers.setStaticField(com.j256.ormlite.android.apptools.OpenHelperManager.class, "instanceCount", 0);
	}

	/** Logs in from the login page with a seeded account and opens the main screen it leads to. */
	protected Activity loginAs(String account) throws Exception {
		Activity login = driver.start(LoginActivity.class);
		driver.setText(login, R.id.login_edit_01, account);
		driver.setText(login, R.id.login_edit_02, PASSWORD);
		driver.click(login, R.id.login_btn);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue("login as " + account + " started " + next, AppDriver.isOf(next, MainActivity.class));
		driver.leave(login);
		Activity main = driver.start(next);
		driver.idleFor(3000);
		return main;
	}

	/** The texts the activity shows. */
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

	/** Lets the app run until the activity shows the text; gives the TextView that shows it. */
	protected TextView waitForText(Activity activity, String text) {
		for (long t = 0; t < TIMEOUT && !texts(activity).contains(text); t += 100) {
			driver.idleFor(100);
		}
		assertTrue("no text " + text + " in " + texts(activity), texts(activity).contains(text));
		return findText(activity.getWindow().getDecorView(), text);
	}

	/**
	 * Lets the app run until a view that is shown, though maybe outside the screen (another page of a
	 * pager), has the text; gives it.
	 */
	protected TextView waitForShownText(Activity activity, String text) {
		for (long t = 0; t < TIMEOUT && findText(activity.getWindow().getDecorView(), text) == null; t += 100) {
			driver.idleFor(100);
		}
		TextView v = findText(activity.getWindow().getDecorView(), text);
		assertNotNull("no text " + text + " in " + texts(activity), v);
		return v;
	}

	/** The figure shown under root right after its label. */
	protected static String figure(View root, String label) {
		List<String> shown = AppDriver.visibleTexts(root);
		assertTrue(shown.toString(), shown.contains(label));
		return shown.get(shown.indexOf(label) + 1);
	}

	/** Fails unless the activity's text view shows its whole text, every line inside its height. */
	protected static void assertShowsWhole(Activity activity, int id) {
		TextView v = (TextView) activity.findViewById(id);
		int need = v.getLayout().getHeight() + v.getTotalPaddingTop() + v.getTotalPaddingBottom();
		assertTrue(v.getText() + ": " + need + " px in " + v.getHeight(), v.isShown() && v.getHeight() >= need);
	}

	/** Lets the app run until the condition holds. */
	protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		for (long t = 0; t < TIMEOUT && !condition.call(); t += 100) {
			driver.idleFor(100);
		}
		assertTrue("timed out: " + what, condition.call());
	}
}
