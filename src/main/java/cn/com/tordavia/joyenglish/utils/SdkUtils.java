/*
 * Static helpers that read the platform's version code, the device's total memory, and the
 * screen's density and pixel size from Build, ActivityManager and the display metrics.
 */
package cn.com.tordavia.joyenglish.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 系统版本与设备信息
 */
public class SdkUtils {

	private SdkUtils() {
	}

	/**
	 * Android 4.1 (API 16) 及以上
	 */
	public static boolean hasJellyBean_4_1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * 设备内存总量, in KB (ActivityManager.MemoryInfo.totalMem, which needs API 16).
	 */
	public static long getDeviceARMSize(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// totalMem is in bytes, and integer division by 1024 turns it into KB, so 2147483648 bytes
		// gives 2097152.
		return mi.totalMem / 1024;
	}

	/**
	 * 屏幕密度 (dpi)
	 */
	public static int getDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * 屏幕分辨率, "宽x高" in pixels
	 */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// A display 720 pixels wide and 1280 high gives "720x1280".
		return dm.widthPixels + "x" + dm.heightPixels;
	}
}
