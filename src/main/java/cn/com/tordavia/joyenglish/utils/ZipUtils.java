package cn.com.tordavia.joyenglish.utils;

import cn.com.tordavia.joyenglish.net.core.UnzipListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压工具
 */
public class ZipUtils {

	private ZipUtils() {
	}

	/**
	 * 解压zip到指定目录, keeping the paths inside the zip. The listener (may be null) hears
	 * onStart, then onUnziping for each entry (1-based count) and onSuccess; a failure is thrown
	 * to the caller, which reports it.
	 * 
	 * @param zipFile 压缩文件
	 * @param outPathString 输出目录
	 */
	public static void unZipFolder(File zipFile, String outPathString, UnzipListener listener) throws Exception {
		ZipFile zf = new ZipFile(zipFile);
		try {
			if (listener != null)
				listener.onStart(zf);

			int total = zf.size();
			int current = 0;
			byte[] buffer = new byte[8192];
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				current++;
				String name = entry.getName();
				File out = new File(outPathString, name);
				String basePath = new File(outPathString).getCanonicalPath();
				String outPath = out.getCanonicalPath();
				if (!outPath.equals(basePath) && !outPath.startsWith(basePath + File.separator))
					throw new IOException("Zip entry outside target directory: " + name);
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					File parent = out.getParentFile();
					if (parent != null && !parent.exists())
						parent.mkdirs();
					InputStream in = zf.getInputStream(entry);
					OutputStream os = new FileOutputStream(out);
					try {
						int len;
						while ((len = in.read(buffer)) != -1) {
							os.write(buffer, 0, len);
						}
						os.flush();
					} finally {
						os.close();
						in.close();
					}
				}
				if (listener != null)
					listener.onUnziping(name, current, total);
			}
		} finally {
			zf.close();
		}
		if (listener != null)
			listener.onSuccess(zipFile);
	}
}
