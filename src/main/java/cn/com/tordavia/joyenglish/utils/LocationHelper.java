package cn.com.tordavia.joyenglish.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * 定位工具 (the platform LocationManager). A lookup returns the last known fix of the providers;
 * startLocationService asks the providers for fresh fixes so that later lookups find one.
 */
public class LocationHelper {

	private static final String TAG = LocationHelper.class.getSimpleName();

	/** 最小更新间隔（毫秒）与距离（米） **/
	private static final long MIN_TIME = 60 * 1000L;
	private static final float MIN_DISTANCE = 100f;

	private static LocationListener sListener;

	private LocationHelper() {
	}

	private static LocationManager getManager(Context context) {
		return (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * GPS 或网络定位是否打开
	 */
	public static boolean isOpen(Context context) {
		LocationManager lm = getManager(context);
		if (lm == null)
			return false;
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * 开启定位: registers for GPS and network updates on the main thread once, so the providers
	 * keep a recent last-known fix. Only enabled providers are asked.
	 */
	public static synchronized void startLocationService(Context context) {
		LocationManager lm = getManager(context);
		if (lm == null || sListener != null)
			return;
		sListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				LogUtils.d(TAG, "location: " + location.getLatitude() + "," + location.getLongitude());
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		boolean registered = false;
		try {
			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, sListener,
						Looper.getMainLooper());
				registered = true;
			}
			if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, sListener,
						Looper.getMainLooper());
				registered = true;
			}
		} catch (SecurityException e) {
			// 没有定位权限
			LogUtils.e(TAG, e);
		}
		if (!registered)
			sListener = null;
	}

	/**
	 * 当前位置 from GPS only; null when GPS has no fix.
	 */
	public static Location getCurrentLocation(Context context) {
		LocationManager lm = getManager(context);
		if (lm == null)
			return null;
		try {
			return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			LogUtils.e(TAG, e);
		}
		return null;
	}

	/**
	 * 当前位置: the newest last-known fix of the GPS, network and passive providers. Null when
	 * none has one; a fix at latitude and longitude 0 counts as none.
	 */
	public static Location getCurrentLocationNew(Context context) {
		LocationManager lm = getManager(context);
		if (lm == null)
			return null;
		Location best = null;
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
				LocationManager.PASSIVE_PROVIDER };
		for (String provider : providers) {
			Location l = null;
			try {
				l = lm.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				LogUtils.e(TAG, e);
			} catch (IllegalArgumentException e) {
				// 该设备没有这个定位方式
			}
			if (l == null || (l.getLatitude() == 0 && l.getLongitude() == 0))
				continue;
			if (best == null || l.getTime() > best.getTime())
				best = l;
		}
		return best;
	}
}
