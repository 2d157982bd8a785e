package cn.com.tordavia.joyenglish.net.core;

import android.content.Context;
import android.text.TextUtils;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.entity.net.UrlEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * HTTP处理器: file downloads into the app's private files directory (where
 * Context.openFileInput finds them) and file uploads, on top of the plain requests of
 * BaseHttpRequstHandler. A relative url is resolved against the server the app talks to.
 * </p>
 */
public class HttpHandler extends BaseHttpRequstHandler {

	private HttpHandler(Context context) {
		super(context);
	}

	/**
	 * 创建处理器
	 */
	public static HttpHandler initialize(Context context) {
		return new HttpHandler(context);
	}

	/**
	 * 下载文件到应用私有目录（files）下的fileName. Returns the file, or null on any failure (the
	 * listener, which may be null, gets onFailure and the partial file is deleted).
	 */
	public File download(String url, String fileName, Context context, HttpDownloadListener listener) {
		Context ctx = context != null ? context : this.context;
		File file = new File(ctx.getFilesDir(), fileName);
		HttpURLConnection conn = null;
		try {
			conn = openConnection(getAbsoluteUrl(url));
			conn.setRequestMethod("GET");
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " : " + url);
			}
			long total = conn.getContentLength();
			if (listener != null) {
				listener.onStart(file);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8 * 1024];
				long current = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					current += len;
					if (listener != null) {
						listener.onDownLoading(current, total);
					}
				}
				out.flush();
			} finally {
				out.close();
				in.close();
			}
			if (listener != null) {
				listener.onSuccess(file);
			}
			return file;
		} catch (Exception e) {
			file.delete();
			if (listener != null) {
				listener.onFailure(e);
			}
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 上传单个文件（multipart/form-data），返回响应文本
	 * 
	 * @param url
	 *            上传地址，可为相对地址
	 * @param params
	 *            其余表单字段，可为null
	 * @param file
	 *            上传的文件
	 * @param fileKey
	 *            文件字段名，null时为"file"
	 * @param mimeType
	 *            文件类型，null时为application/octet-stream
	 * @param listener
	 *            上传监听，可为null
	 */
	public String upload(String url, Map<String, ?> params, File file, String fileKey, String mimeType,
			HttpUploadListener listener) throws AppException {
		Map<String, File> files = new HashMap<String, File>(1);
		files.put(fileKey != null ? fileKey : "file", file);
		return postMultipart(getAbsoluteUrl(url), params, files, mimeType, listener);
	}

	/**
	 * 补全相对地址: an absolute http(s) url is kept; a relative one is put after the login's
	 * interface address (UrlEntity.appUrl) when there is one, else after the server address setting
	 * (R.string.server_url).
	 */
	public static String getAbsoluteUrl(String url) {
		if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		String base = null;
		UrlEntity urlEntity = AppContext.getUrlEntity();
		if (urlEntity != null && !TextUtils.isEmpty(urlEntity.getAppUrl())) {
			base = urlEntity.getAppUrl();
		} else {
			base = AppContext.getInstance().getString(R.string.server_url);
		}
		if (base.endsWith("/") && url.startsWith("/")) {
			return base + url.substring(1);
		} else if (!base.endsWith("/") && !url.startsWith("/")) {
			return base + "/" + url;
		}
		return base + url;
	}
}
