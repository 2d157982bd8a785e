/*
 * Reads external storage state: checkSdCard is true only when storage is mounted read-write, and
 * getRootDir returns its absolute path.
 */
package cn.com.tordavia.joyenglish.utils;

import android.os.Environment;

public abstract class SdCardUtils {

	/**
	 * 检查是否存在SD卡
	 */
	public static boolean checkSdCard() {
		String sdCardStatus = Environment.getExternalStorageState();
		return sdCardStatus.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取根目录
	 */
	public static String getRootDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
