package cn.com.tordavia.joyenglish.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.tordavia.joyenglish.AppConfig;

/**
 * SharedPreferences 读写工具. Without a file name every method works on the app's default
 * preferences (AppConfig.getSharedPreferences), so getPreference/keepPreference and
 * getString/saveString see the same keys.
 */
public class SpfUtils {

	/** 登录状态 **/
	private static final String KEY_LOGIN_STATU = "isLogin";

	private SpfUtils() {
	}

	private static SharedPreferences getSpf(Context context, String spfName) {
		return context.getSharedPreferences(spfName, Context.MODE_PRIVATE);
	}

	/**
	 * 读取配置. A missing key gives "", never null, because callers call toString() on the
	 * result on first launch.
	 */
	public static String getPreference(Context context, String key) {
		return AppConfig.getSharedPreferences(context).getString(key, "");
	}

	/**
	 * 保存配置
	 */
	public static void keepPreference(Context context, String key, String value) {
		AppConfig.getSharedPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * A missing key gives null.
	 */
	public static String getString(Context context, String key) {
		return AppConfig.getSharedPreferences(context).getString(key, null);
	}

	/**
	 * Reads from the preferences file spfName, for example one per login wxId.
	 */
	public static String getString(Context context, String key, String spfName) {
		return getSpf(context, spfName).getString(key, null);
	}

	/**
	 * A null value is stored as "no value", so a later getString gives null.
	 */
	public static void saveString(Context context, String key, String value) {
		AppConfig.getSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static void saveString(Context context, String key, String value, String spfName) {
		getSpf(context, spfName).edit().putString(key, value).commit();
	}

	/**
	 * A missing key gives 0.
	 */
	public static int getInt(Context context, String key) {
		return AppConfig.getSharedPreferences(context).getInt(key, 0);
	}

	public static void saveInt(Context context, String key, int value) {
		AppConfig.getSharedPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * 更新用户登录状态
	 */
	public static void updateUserLoginStatu(Context context, boolean isLogin) {
		AppConfig.getSharedPreferences(context).edit().putBoolean(KEY_LOGIN_STATU, isLogin).commit();
	}

	/**
	 * 移除自动登录信息: the login type, the password and the third-party code, which the loading
	 * screen uses to log in again. The login code stays so the login screen can show it.
	 */
	public static void deleteAutoLogin(Context context) {
		AppConfig.getSharedPreferences(context).edit()
				.remove("type")
				.remove("password")
				.remove("code")
				.commit();
	}

	/**
	 * 删除城市列表版本号, so the city list is loaded again in full.
	 */
	public static void deleteCityListVertion(Context context) {
		AppConfig.getSharedPreferences(context).edit().remove("cityListVertion").commit();
	}
}
