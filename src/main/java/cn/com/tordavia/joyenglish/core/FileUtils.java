/*
 * Builds paths and does file operations for course data and update packages. Unit description XML
 * files live under the app files directory in "courses" and then the unit id, named by version
 * number; update packages go in an "updates" folder under AppConfig.DEFAULT_CACHE_PATH. Saving,
 * copying and recursive deletion use plain java.io streams and File calls.
 */
package cn.com.tordavia.joyenglish.core;

import android.content.Context;

import cn.com.tordavia.joyenglish.AppConfig;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.entity.common.eval.UnitEntity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class FileUtils {

	private static final String SEP = File.separator;

	/**
	 * The context is not used; the path comes from AppConfig and ends with a separator.
	 */
	public static String getApkDir(Context context) {
		return AppConfig.DEFAULT_CACHE_PATH + SEP + "updates" + SEP;
	}

	/**
	 * For version "2.1" and updateTime "T" this gives "joyEnglishT_2.1.apk".
	 */
	public static String getApkFileName(String version, String updateTime) {
		StringBuilder sb2 = new StringBuilder("joyEnglish");
		sb2.append(updateTime).append("_").append(version).append(".apk");
		return sb2.toString();
	}

	/**
	 * Concatenates the first two underscore-separated parts, e.g. "a_b_c" gives "ab"; an id with
	 * fewer than two parts throws ArrayIndexOutOfBoundsException.
	 */
	public static String getBookIdFromUnitId(String unitId) {
		String[] arr = unitId.split("[_]");
		return arr[0] + arr[1];
	}

	public static File getDescFile(Context context, String unitId, Integer version) {
			return getDescFile(getDescDir(context, unitId), unitId, version);
	}


	/**
	 * Builds courses/<bookId>/<unitId>, while getDescDir builds courses/<unitId> without the book
	 * level.
	 */
	public static String getDescDir_old(Context context, String unitId) {
		StringBuilder sb2 = new StringBuilder(getUnitDir(context));
		sb2.append(SEP).append(getBookIdFromUnitId(unitId)).append(SEP).append(unitId);
		return sb2.toString();
	}

	public static String getDescDir(Context context, String unitId) {
		StringBuilder sb2 = new StringBuilder(getUnitDir(context));
		sb2.append(SEP).append(unitId);
		return sb2.toString();
	}

	public static String getUnitDir(Context context) {
		String rootDir;
            rootDir = context.getFilesDir().getPath();
		StringBuilder sb2 = new StringBuilder(rootDir);
		sb2.append(SEP).append("courses");
		
		return sb2.toString();
	}



	/**
	 * unitId is not used; the name is the version followed by "desc.xml", e.g. version 3 gives
	 * "3desc.xml".
	 */
	private static File getDescFile(String descDir, String unitId, Integer version) {
		StringBuilder sb2 = new StringBuilder(String.valueOf(descDir));
		sb2.append(SEP).append(version).append("desc.xml");
		return new File(sb2.toString());
	}

	/**
	 * Looks from version - 1 down to 1, e.g. version 3 checks 2desc.xml then 1desc.xml; version 1
	 * or less checks nothing and returns false.
	 */
	public static boolean checkOldDescFiles(String descDir, String unitId, Integer version) {
		boolean b = false;
		for (int i = version - 1; i > 0; i--) {
			File f = getDescFile(descDir, unitId, i);
			if (f != null && f.exists() && f.isFile()) {
				return true;
			}
		}
		return b;
	}

	/**
	 * Creates the unit directory if needed and overwrites any existing file for the same version;
	 * the XML is encoded with the platform default charset.
	 */
	public static void saveDescFile(Context context, String orgXml, UnitEntity unitEntity) throws IOException {

		String descDir = getDescDir(context, unitEntity.getUnitId());

		File dir = new File(descDir);

		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = getDescFile(descDir, unitEntity.getUnitId(), unitEntity.getVersion());
		file.createNewFile();
		ByteArrayInputStream is = new ByteArrayInputStream(orgXml.getBytes());
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			out.flush();
		}
		out.close();
		is.close();
	}


	/**
	 * Returns null when the image is missing or not a regular file, so callers must check for
	 * null.
	 */
	public static File getImageFile(Context context, String unitId,
			String imageName) {
		String path = EvalHelper.getInstance().getCourseFileDirOfUnit(unitId);
		File file = new File(path + SEP + "img" + SEP + imageName);
		if (!file.exists() || !file.isFile()) {
			file = null;
		}
		return file;
	}

	/**
	 * Deletes children first, then the directory, since a non-empty directory cannot be deleted; a
	 * path that does not exist is left alone.
	 */
	public static void delete(File fileOrDir) {
		if (fileOrDir.isFile()) {
			fileOrDir.delete();
		} else if (fileOrDir.isDirectory()) {
			File[] childFiles = fileOrDir.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				fileOrDir.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			fileOrDir.delete();
		}
	}

	/**
	 * The copy keeps the source file name and overwrites a file of that name already in descDir.
	 */
	public static void copyFile2Dir(File descf, String descDir)
			throws IOException {
		File dir = new File(descDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(descDir + SEP + descf.getName());
		file.createNewFile();

		FileInputStream in = new FileInputStream(descf);

		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			out.flush();
		}
		out.close();
		in.close();
	}



}
