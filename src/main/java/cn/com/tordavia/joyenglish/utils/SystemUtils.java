package cn.com.tordavia.joyenglish.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用版本工具
 */
public class SystemUtils {

	private static final String TAG = SystemUtils.class.getSimpleName();

	private SystemUtils() {
	}

	/**
	 * 当前安装的版本名 (versionName), or "" when it cannot be read.
	 */
	public static String getApkVersion(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e(TAG, e);
		}
		return "";
	}

	/**
	 * 判断是否需要升级: compares the dot-separated numbers from the left, as
	 * LoadServerInfoTask.isVersionUpgrade does. The first differing number decides; when all
	 * shared numbers are equal, a longer newVersion ("1.2.1" against "1.2") is an upgrade. A part
	 * that is not a number counts as 0. A null or empty newVersion (nothing required) is never an
	 * upgrade.
	 * 
	 * @param oldVersion 本地版本
	 * @param newVersion 服务端（要求的）版本
	 */
	public static boolean isVersionUpgrade(String oldVersion, String newVersion) {
		if (StringUtils.isEmpty(newVersion))
			return false;
		String[] oldSps = (oldVersion == null ? "" : oldVersion).split("\\.");
		String[] newSps = newVersion.trim().split("\\.");
		for (int i = 0;; i++) {
			int oldV = StringUtils.toInt(oldSps[i]);
			int newV = StringUtils.toInt(newSps[i]);
			if (newV > oldV) {
				return true;
			} else if (newV < oldV) {
				return false;
			} else if (i + 1 >= oldSps.length && i + 1 < newSps.length) {
				// 本地版本已比较完, 服务端版本还有更多位
				return true;
			} else if (i + 1 >= newSps.length) {
				return false;
			}
		}
	}
}
