/*
 * Queries ConnectivityManager for the active network. isWifi is true only when that network is
 * Wi-Fi, and isNetworkAvailable when it reports isAvailable. Both return false when there is no
 * active network.
 */
package cn.com.tordavia.joyenglish.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetworkUtils {
	/**
	 * 网络是否是Wifi
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null)
			return info.getType() == ConnectivityManager.TYPE_WIFI;
		else
			return false;
	}

	/**
	 * 检查是否存在活动网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null)
			return info.isAvailable();
		return false;
	}
}
