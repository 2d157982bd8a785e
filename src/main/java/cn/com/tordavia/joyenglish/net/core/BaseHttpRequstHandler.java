/*
 * Sends GET, form POST and multipart POST requests over HttpURLConnection. Each method opens the
 * connection through openConnection, writes any body with a declared fixed length, and reads the
 * reply through readResponse. readResponse turns a status outside 2xx into an IOException and
 * decodes the body with the charset named in Content-Type. The connection is disconnected in
 * finally on both success and failure. postMultipart works out the exact body length before it
 * connects, then writes the parts in that same order.
 */
package cn.com.tordavia.joyenglish.net.core;

import android.content.Context;

import cn.com.tordavia.joyenglish.AppException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * <p>
 * HTTP请求基础处理器: plain HttpURLConnection requests (GET, form POST, multipart POST) that
 * return the response body as text. Any connection failure, timeout or non-2xx status becomes
 * AppException.http, whose code is -1 (network error).
 * </p>
 */
public abstract class BaseHttpRequstHandler {

	/** 连接超时（毫秒） */
	protected static final int CONNECT_TIMEOUT = 10 * 1000;
	/** 读取超时（毫秒） */
	protected static final int READ_TIMEOUT = 30 * 1000;
	/** 请求及响应默认编码 */
	protected static final String CHARSET = "UTF-8";

	/**
	 * HttpHandler.download falls back to this context when no context is passed to it.
	 */
	protected Context context;

	protected BaseHttpRequstHandler(Context context) {
		this.context = context;
	}

	/**
	 * GET请求，返回响应文本; the url already carries its query.
	 */
	public String getMethod(String url) throws AppException {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			conn.setRequestMethod("GET");
			return readResponse(conn);
		} catch (IOException e) {
			throw AppException.http(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * POST请求（application/x-www-form-urlencoded），返回响应文本
	 */
	public String postMethod(String url, String formBody) throws AppException {
		HttpURLConnection conn = null;
		try {
			// The body is encoded before connecting because fixed-length mode needs its byte
			// count, not its char count; "a=中" is 3 chars but 5 UTF-8 bytes.
			byte[] body = (formBody != null ? formBody : "").getBytes(CHARSET);
			conn = openConnection(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// The bytes written afterwards must match this length exactly.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
				out.flush();
			} finally {
				out.close();
			}
			return readResponse(conn);
		} catch (IOException e) {
			throw AppException.http(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * multipart/form-data POST: the params as text fields (null values skipped) and each file as a
	 * file part under its map key. Progress over the whole body goes to the listener, which may be
	 * null.
	 */
	public String postMultipart(String url, Map<String, ?> params, Map<String, File> files, String mimeType,
			HttpUploadListener listener) throws AppException {
		HttpURLConnection conn = null;
		try {
			// The 36-char random UUID loses its four hyphens, leaving 32 hex chars after "----",
			// so the boundary differs on each call.
			String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
			String contentType = mimeType != null ? mimeType : "application/octet-stream";

			// text fields
			StringBuilder fields = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, ?> entry : params.entrySet()) {
					if (entry.getKey() == null || entry.getValue() == null) {
						continue;
					}
					fields.append("--").append(boundary).append("\r\n");
					fields.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
					fields.append(String.valueOf(entry.getValue())).append("\r\n");
				}
			}
			byte[] fieldBytes = fields.toString().getBytes(CHARSET);
			// The closing boundary ends the body; it is added to the total but written only after
			// the last file.
			byte[] tail = ("--" + boundary + "--\r\n").getBytes(CHARSET);

			// file part heads, and the total length
			long total = fieldBytes.length + tail.length;
			// The entries are copied into an array once, so the length pass and the write pass
			// below walk the files in the same order.
			Map.Entry<?, ?>[] fileEntries = files != null ? files.entrySet().toArray(new Map.Entry<?, ?>[0])
					: new Map.Entry<?, ?>[0];
			byte[][] heads = new byte[fileEntries.length][];
			byte[] lineEnd = "\r\n".getBytes(CHARSET);
			for (int i = 0; i < fileEntries.length; i++) {
				File file = (File) fileEntries[i].getValue();
				heads[i] = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileEntries[i].getKey()
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + contentType + "\r\n\r\n")
						.getBytes(CHARSET);
				// Each file adds its head bytes, its length on disk and the CRLF after its
				// content. For example, no params and one 1000-byte file gives tail + head + 1000
				// + 2.
				total += heads[i].length + file.length() + lineEnd.length;
			}

			conn = openConnection(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The long overload lets the declared length go past int range for large files.
			conn.setFixedLengthStreamingMode(total);

			if (listener != null) {
				listener.onStart();
			}
			long current = 0;
			OutputStream out = conn.getOutputStream();
			try {
				out.write(fieldBytes);
				current += fieldBytes.length;
				byte[] buffer = new byte[8 * 1024];
				for (int i = 0; i < fileEntries.length; i++) {
					File file = (File) fileEntries[i].getValue();
					out.write(heads[i]);
					current += heads[i].length;
					InputStream in = new FileInputStream(file);
					try {
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							current += len;
							if (listener != null) {
								// The counts are cumulative over the whole body, including fields
								// and heads, not per file.
								listener.onUpLoading(current, total);
							}
						}
					} finally {
						in.close();
					}
					out.write(lineEnd);
					current += lineEnd.length;
				}
				out.write(tail);
				out.flush();
			} finally {
				out.close();
			}
			String text = readResponse(conn);
			if (listener != null) {
				listener.onSuccess(text);
			}
			return text;
		} catch (IOException e) {
			// The listener hears of the failure before it is rethrown as AppException.http.
			if (listener != null) {
				listener.onFailure(e);
			}
			throw AppException.http(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 打开连接，设置超时
	 */
	protected HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		// Caches are turned off so each call reaches the server.
		conn.setUseCaches(false);
		conn.setRequestProperty("Accept-Charset", CHARSET);
		return conn;
	}

	/**
	 * 读取响应文本; a status outside 2xx is an IOException.
	 */
	protected String readResponse(HttpURLConnection conn) throws IOException {
		int status = conn.getResponseCode();
		// For example, 404 becomes "HTTP 404 : <url>" as an IOException, which callers turn into
		// AppException.http.
		if (status < 200 || status >= 300) {
			throw new IOException("HTTP " + status + " : " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			// The charset comes from the reply's Content-Type, not from the request's CHARSET.
			return new String(bytes.toByteArray(), charsetOf(conn));
		} finally {
			in.close();
		}
	}

	private static String charsetOf(HttpURLConnection conn) {
		String type = conn.getContentType();
		if (type != null) {
			for (String part : type.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					// A value such as text/html; charset="GBK" gives GBK once the quotes and
					// spaces are removed.
					return part.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		// With no Content-Type, or no charset parameter in it, the body is decoded as UTF-8.
		return CHARSET;
	}
}
