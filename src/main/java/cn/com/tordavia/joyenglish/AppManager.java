package cn.com.tordavia.joyenglish;

import android.app.Activity;
import android.content.Context;

import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 * <p>
 * BaseActivity adds itself in onCreate and removes itself in onDestroy, so the stack holds the
 * live activities, the newest on top.
 * </p>
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
		activityStack = new Stack<Activity>();
	}

	/**
	 * 单一实例
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public synchronized void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 获取当前Activity（堆栈中最后一个压入的BaseActivity）; null when there is none.
	 */
	public synchronized BaseActivity currentActivity() {
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			if (activity instanceof BaseActivity) {
				return (BaseActivity) activity;
			}
		}
		return null;
	}

	/**
	 * 获取当前Activity的前一个Activity; null when fewer than two are open.
	 */
	public synchronized Activity getActivityBackCurrent() {
		if (activityStack.size() < 2) {
			return null;
		}
		return activityStack.get(activityStack.size() - 2);
	}

	/**
	 * 结束指定的Activity. It leaves the stack at once; finish() is skipped when it is already
	 * finishing or destroyed (the call from BaseActivity.onDestroy).
	 */
	public void finishActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		synchronized (this) {
			activityStack.remove(activity);
		}
		if (!activity.isFinishing() && !activity.isDestroyed()) {
			activity.finish();
		}
	}

	/**
	 * 结束指定类名的Activity
	 */
	public void finishActivity(Class<?> cls) {
		for (Activity activity : snapshot()) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		for (Activity activity : snapshot()) {
			finishActivity(activity);
		}
		synchronized (this) {
			activityStack.clear();
		}
	}

	/**
	 * 退出应用程序
	 */
	public void AppExit(Context context) {
		try {
			finishAllActivity();
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
		}
	}

	private synchronized List<Activity> snapshot() {
		return new ArrayList<Activity>(activityStack);
	}
}
