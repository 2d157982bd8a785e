package cn.com.tordavia.joyenglish.utils;

import android.content.Context;
import android.graphics.Bitmap;

import cn.com.tordavia.joyenglish.AppConfig;
import cn.com.tordavia.joyenglish.core.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具类
 */
public class IoUtils {

	private static final String TAG = IoUtils.class.getSimpleName();

	private IoUtils() {
	}

	/**
	 * 获取应用缓存下的子目录: the external cache dir when the SD card is mounted, else the
	 * internal one. The directory is created, and the path ends with a separator so a file name
	 * can be appended directly.
	 */
	public static String getAppCache(Context context, String dir) {
		File cacheDir = null;
		if (AppConfig.hasSdCard()) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		File f = new File(cacheDir, dir);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath() + File.separator;
	}

	/**
	 * 获取指定路径下面所有文件, as a list of the plain files in that directory (not in its
	 * sub-directories). A missing directory gives an empty list.
	 */
	public static List<File> listPathFiles(String root) {
		List<File> allDir = new ArrayList<File>();
		File path = new File(root);
		File[] files = path.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile())
					allDir.add(f);
			}
		}
		return allDir;
	}

	/**
	 * 清空目录下的文件; the directory itself stays.
	 */
	public static void clearFileWithPath(String filePath) {
		File[] files = new File(filePath).listFiles();
		if (files == null)
			return;
		for (File f : files) {
			FileUtils.delete(f);
		}
	}

	/**
	 * 删除文件或目录（递归）
	 */
	public static void deleteDirect(File file) {
		FileUtils.delete(file);
	}

	/**
	 * 获取文件扩展名, without the dot: "a/b.jpg" gives "jpg". A null path or a name without a
	 * dot gives "".
	 */
	public static String getFileFormat(String fileName) {
		if (StringUtils.isEmpty(fileName))
			return "";

		int sep = fileName.lastIndexOf(File.separator);
		int point = fileName.lastIndexOf('.');
		if (point < 0 || point < sep)
			return "";
		return fileName.substring(point + 1);
	}

	/**
	 * 保存图片到文件. A ".png" path is written as PNG, anything else as JPEG at quality 100.
	 * 
	 * @return the file, or null when it could not be written
	 */
	public static File saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			Bitmap.CompressFormat format = "png".equalsIgnoreCase(getFileFormat(path)) ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 100, fos);
			fos.flush();
		} catch (IOException e) {
			LogUtils.e(TAG, e);
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return file;
	}
}
