package cn.com.tordavia.joyenglish.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app inside Robolectric (PAUSED looper) the way a person would: starts an activity,
 * lets the main looper and the app's real background threads (tasks, timers) run, follows the
 * activities the app starts, clicks views and writes a screenshot (PNG) plus the visible texts of
 * a screen. Tests that use it need {@code @LooperMode(PAUSED)}, and {@code @GraphicsMode(NATIVE)}
 * for screenshots.
 */
public class AppDriver {

	/** fake-clock and real-time step of one idle round, in ms */
	private static final long STEP = 50;

	private final File outDir;
	private int shotIndex;
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();

	/**
	 * @param outDir where screenshot() writes its files; null when no screenshots are taken
	 */
	public AppDriver(File outDir) {
		this.outDir = outDir;
		if (outDir != null) {
			outDir.mkdirs();
		}
	}

	/**
	 * Creates, starts, resumes and shows an activity, then lets it run for a moment.
	 */
	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(cls)
				: Robolectric.buildActivity(cls, intent);
		controllers.add(controller);
		controller.setup();
		idle();
		return controller.get();
	}

	public <T extends Activity> T start(Class<T> cls) {
		return start(cls, null);
	}

	/**
	 * Starts the activity an intent names (an intent the app started).
	 */
	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
				intent.getComponent().getClassName(), true, getClass().getClassLoader());
		return start(cls, intent);
	}

	/**
	 * Pauses and stops an activity that the app left; destroys it when it is finishing.
	 */
	public void leave(Activity activity) {
		for (ActivityController<? extends Activity> c : controllers) {
			if (c.get() == activity) {
				c.pause().stop();
				if (activity.isFinishing()) {
					c.destroy();
				}
				controllers.remove(c);
				break;
			}
		}
		idle();
	}

	/**
	 * Pauses an open activity and resumes it, as Android does when another screen covers it and
	 * closes again.
	 */
	public void pauseAndResume(Activity activity) {
		for (ActivityController<? extends Activity> c : controllers) {
			if (c.get() == activity) {
				c.pause().stop();
				idle();
				c.restart().start().resume();
				break;
			}
		}
		idle();
	}

	/**
	 * Closes every activity still open, newest first (finish, pause, stop, destroy), once the app's
	 * background tasks have ended (at most timeoutMs), so that nothing of it outlives the test.
	 */
	public void closeAll(long timeoutMs) {
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		for (long t = 0; t < timeoutMs && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); t += STEP) {
			step();
		}
		idle();
		for (int i = controllers.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = controllers.get(i);
			try {
				c.get().finish();
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				System.out.println("[driver] closing " + c.get() + ": " + e);
			}
		}
		controllers.clear();
		idle();
	}

	/** Runs everything due on the main looper now. */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets ms pass: the main looper's clock moves on in steps and the app's real threads (tasks,
	 * timers, the server) get the same time to run.
	 */
	public void idleFor(long ms) {
		for (long t = 0; t < ms; t += STEP) {
			step();
		}
		idle();
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
		try {
			Thread.sleep(STEP);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The next activity the app started, or null. */
	public Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Lets the app run until it starts an activity, at most timeoutMs; null when none was started.
	 */
	public Intent waitForStarted(long timeoutMs) {
		idle();
		Intent intent = nextStarted();
		for (long t = 0; intent == null && t < timeoutMs; t += STEP) {
			step();
			intent = nextStarted();
		}
		return intent;
	}

	/**
	 * Runs the services the app started since the last call, as the system would: an IntentService
	 * handles its intent (on the calling thread), any other service is created and given the
	 * start command. Returns how many were run.
	 */
	@SuppressWarnings("unchecked")
	public int runStartedServices() throws ClassNotFoundException {
		int n = 0;
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<?> cls = Class.forName(intent.getComponent().getClassName(), true, getClass().getClassLoader());
			if (IntentService.class.isAssignableFrom(cls)) {
				Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent();
			} else {
				Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, n + 1);
			}
			n++;
			idle();
		}
		return n;
	}

	public static boolean isOf(Intent intent, Class<?> cls) {
		return intent != null && intent.getComponent() != null
				&& cls.getName().equals(intent.getComponent().getClassName());
	}

	/** Clicks a view of the activity and runs what the click posts. */
	public void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		if (v == null) {
			throw new IllegalStateException("no view " + name(activity, id) + " in " + activity);
		}
		click(v);
	}

	public void click(View v) {
		v.performClick();
		idle();
	}

	/** Taps the middle of a view's place on the screen, as a finger does: whatever shows there gets the touch. */
	public void tap(Activity activity, int id) {
		View v = activity.findViewById(id);
		if (v == null || !v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) {
			throw new AssertionError(name(activity, id) + " can't be seen in " + activity);
		}
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		View root = activity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Types a text into a TextView/EditText of the activity. */
	public void setText(Activity activity, int id, String text) {
		TextView v = (TextView) activity.findViewById(id);
		v.requestFocus();
		v.setText(text);
		if (v instanceof EditText) {
			((EditText) v).setSelection(v.getText().length());
		}
		idle();
	}

	public static boolean isShown(Activity activity, int id) {
		View v = activity.findViewById(id);
		return v != null && v.isShown();
	}

	/**
	 * Writes NN-name.png (the activity's window, and NN-name-dialog.png for a showing dialog) and
	 * NN-name.txt (the visible texts, one a line) into the output directory.
	 */
	public File screenshot(Activity activity, String name) throws IOException {
		idle();
		shotIndex++;
		String base = String.format("%02d-%s", shotIndex, name);
		View root = activity.getWindow().getDecorView();
		writePng(root, new File(outDir, base + ".png"));
		StringBuilder texts = new StringBuilder();
		for (String s : visibleTexts(root)) {
			texts.append(s).append('\n');
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
			View dv = dialog.getWindow().getDecorView();
			writePng(dv, new File(outDir, base + "-dialog.png"));
			texts.append("[dialog]\n");
			for (String s : visibleTexts(dv)) {
				texts.append(s).append('\n');
			}
		}
		File txt = new File(outDir, base + ".txt");
		Writer w = new OutputStreamWriter(new FileOutputStream(txt), StandardCharsets.UTF_8);
		try {
			w.write(texts.toString());
		} finally {
			w.close();
		}
		System.out.println("[start] " + base + " (" + activity.getClass().getName() + ")\n" + texts);
		return txt;
	}

	private static void writePng(View root, File file) throws IOException {
		int w = root.getWidth();
		int h = root.getHeight();
		if (w <= 0 || h <= 0) {
			DisplayMetrics dm = root.getResources().getDisplayMetrics();
			root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, dm.widthPixels, dm.heightPixels);
			w = dm.widthPixels;
			h = dm.heightPixels;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		bitmap.recycle();
	}

	/**
	 * The texts a person sees under root, in layout order: shown TextViews (buttons too) that lie
	 * on the screen; an empty field gives its hint in brackets, a password field stars.
	 */
	public static List<String> visibleTexts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out, new Rect());
		return out;
	}

	private static void collect(View v, List<String> out, Rect rect) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && v.getGlobalVisibleRect(rect)) {
			TextView tv = (TextView) v;
			CharSequence text = tv.getText();
			if (text != null && text.length() > 0) {
				if (tv.getTransformationMethod() instanceof PasswordTransformationMethod) {
					out.add(new String(new char[text.length()]).replace('\0', '*'));
				} else {
					out.add(text.toString());
				}
			} else if (tv.getHint() != null && tv.getHint().length() > 0) {
				out.add("[" + tv.getHint() + "]");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out, rect);
			}
		}
	}

	private static String name(Activity activity, int id) {
		try {
			return activity.getResources().getResourceEntryName(id);
		} catch (Exception e) {
			return "#" + Integer.toHexString(id);
		}
	}
}
