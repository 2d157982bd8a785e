package cn.com.tordavia.joyenglish;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import cn.com.tordavia.joyenglish.start.AppDriver;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Steps the account job tests share: follow the screen the app opens, wait for a view or an
 * AlertDialog (the account screens tell their errors and results in one), answer it.
 */
public abstract class AccountJobBase extends JobTest {

	/** Waits for the app to start an activity of cls and starts it. */
	protected Activity follow(Class<? extends Activity> cls) throws Exception {
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue("expected " + cls.getSimpleName() + ", got " + next, AppDriver.isOf(next, cls));
		return driver.start(next);
	}

	/** Lets the app run until the view is shown. */
	protected void waitShown(Activity activity, int id) {
		for (long t = 0; t < TIMEOUT && !AppDriver.isShown(activity, id); t += 100) {
			driver.idleFor(100);
		}
		assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), AppDriver.isShown(activity, id));
	}

	/** Waits for a showing AlertDialog and gives its message, or null. */
	protected String waitForAlert() {
		for (long t = 0; t < TIMEOUT; t += 100) {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing()) {
				return String.valueOf(shadowOf(d).getMessage());
			}
			driver.idleFor(100);
		}
		return null;
	}

	/** Presses a button of the showing AlertDialog and closes it. */
	protected void answerAlert(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		d.dismiss();
		driver.idle();
	}

	protected void okAlert() {
		answerAlert(AlertDialog.BUTTON_POSITIVE);
	}

	/** Clicks the row of the activity's list (teacher_select_class_lv) that shows the text, once it has loaded. */
	protected void clickListRow(Activity activity, String text) {
		android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.teacher_select_class_lv);
		for (long t = 0; t < TIMEOUT && list.getChildCount() == 0; t += 100) {
			driver.idleFor(100);
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppDriver.visibleTexts(list.getChildAt(i)).contains(text)) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				driver.idle();
				return;
			}
		}
		throw new AssertionError(text + " not in " + AppDriver.visibleTexts(list));
	}

	/**
	 * Answers the camera or the album the screen asked for with a photo, then the crop it asks for
	 * next with a square of it, as those apps would.
	 */
	protected void givePhoto(Activity activity) throws Exception {
		Intent ask = driver.waitForStarted(TIMEOUT);
		Intent answer = null;
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(ask.getAction())) {
			writeJpeg((Uri) ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 640);
		} else {
			answer = new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "album.jpg")));
			writeJpeg(answer.getData(), 640);
		}
		shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, answer);
		Intent crop = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(crop), "com.android.camera.action.CROP".equals(crop.getAction()));
		writeJpeg((Uri) crop.getParcelableExtra("output"), 200);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
		driver.idle();
	}

	private static void writeJpeg(Uri to, int size) throws Exception {
		File f = new File(to.getPath());
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
