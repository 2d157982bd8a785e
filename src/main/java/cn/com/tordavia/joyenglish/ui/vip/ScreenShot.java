/*
 * Captures an activity's screen or a single view as a bitmap and writes bitmaps to PNG files.
 * shoot combines takeScreenShot with a file write, save writes a given bitmap and reports whether
 * it worked, and shotPartView returns a view's drawing cache.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {

	public static void shoot(Activity activity, File outputFile) {
		if (null != outputFile) {
			// Missing parent folders are created first; a null outputFile makes the method do
			// nothing.
			if (!outputFile.getParentFile().exists()) {
				outputFile.getParentFile().mkdirs();
			}
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(outputFile);
				if (null != os) {

					// The stream is flushed and closed in finally even when compressing fails.
					ScreenShot.takeScreenShot(activity).compress(
							Bitmap.CompressFormat.PNG, 100, os);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (null != os) {
						os.flush();
						os.close();
					}
					os = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is used as the status bar height and cut off. With a
		// 1920-pixel display and frame.top 72, the crop starts at y 72 and is 1848 rows tall.
		int statusBarHeight = frame.top;

		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
				- statusBarHeight);
		// The crop is made before the cache is destroyed because b1 is the cache bitmap itself.
		view.destroyDrawingCache();
		return b;
	}

	/**
	 * @return whether the picture was written
	 */
	public static boolean save(Activity activity, File outputFile, Bitmap bmp) {
		boolean saved = false;
		if (null != outputFile) {
			if (!outputFile.getParentFile().exists()) {
				outputFile.getParentFile().mkdirs();
			}
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(outputFile);
				if (null != os) {
					// Written at quality 50; saved holds the compress result and is set back to
					// false if flushing or closing throws.
					saved = bmp.compress(Bitmap.CompressFormat.PNG, 50, os);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (null != os) {
						os.flush();
						os.close();
					}
					os = null;
				} catch (IOException e) {
					saved = false;
					e.printStackTrace();
				}
			}
		}
		return saved;
	}
	
	public static Bitmap shotPartView(View view){
		 view.setDrawingCacheEnabled(true);
		  Bitmap bmp;
		try {
			bmp = view.getDrawingCache();
		} catch (Exception e) {
			e.printStackTrace();
			// On success the drawing cache stays enabled and the returned bitmap is that cache.
			// The cache is disabled only when reading it throws, and then null is returned.
			view.setDrawingCacheEnabled(false);
			bmp = null;

		}
		 return bmp;
	}
}
