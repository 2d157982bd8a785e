/*
 * Logs out by finishing all activities tracked by AppManager, stopping push, then starting
 * LoginActivity from the given activity.
 */
package cn.com.tordavia.joyenglish.core;

import android.app.Activity;
import android.content.Intent;

import cn.com.tordavia.joyenglish.AppManager;
import cn.com.tordavia.joyenglish.jpush.JPushHelper;
import cn.com.tordavia.joyenglish.ui.LoginActivity;

public abstract class LogoutHelper {

	public static void doLogout(Activity context) {
		AppManager.getAppManager().finishAllActivity();
		JPushHelper.stopPush();
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}
}
