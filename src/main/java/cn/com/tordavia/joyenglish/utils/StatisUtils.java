package cn.com.tordavia.joyenglish.utils;

import android.content.Context;

/**
 * 统计工具. It stood for a third-party usage-statistics SDK that is not part of this build, so
 * every call only writes a debug log line and sends nothing anywhere.
 */
public class StatisUtils {

	private static final String TAG = StatisUtils.class.getSimpleName();

	private StatisUtils() {
	}

	/** 页面（Activity）开始 **/
	public static void onResume(Context context) {
		LogUtils.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	/** 页面（Activity）结束 **/
	public static void onPause(Context context) {
		LogUtils.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	/** 页面（Fragment）开始 **/
	public static void onPageStart(String pageName) {
		LogUtils.d(TAG, "onPageStart " + pageName);
	}

	/** 页面（Fragment）结束 **/
	public static void onPageEnd(String pageName) {
		LogUtils.d(TAG, "onPageEnd " + pageName);
	}

	/** 更新在线参数 **/
	public static void updateOnlineConfig(Context context) {
		LogUtils.d(TAG, "updateOnlineConfig");
	}

	/** 是否收集未捕获异常 **/
	public static void setCatchUncaughtExceptions(boolean enabled) {
		LogUtils.d(TAG, "setCatchUncaughtExceptions " + enabled);
	}

	/** 注册统计 **/
	public static void register() {
		LogUtils.d(TAG, "register");
	}
}
