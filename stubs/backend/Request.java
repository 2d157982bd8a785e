/*
 * Replaces the app's back-end (server replacement): one HTTP request with its parameters
 * (query, url-encoded and multipart fields merged) and the caller behind "token".
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * The request as the endpoints see it.
 */
public class Request {

	private final String method;
	private final String path;
	private final byte[] body;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private final Map<String, String> fileNames = new LinkedHashMap<String, String>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final String baseUrl;

	/** Builds a request from parts (used by the HTTP handler and by tests). */
	public Request(String method, String path, String query, Map<String, String> headers, byte[] body, String baseUrl) {
		this.method = method == null ? "GET" : method.toUpperCase();
		this.path = path;
		this.body = body == null ? new byte[0] : body;
		this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				this.headers.put(e.getKey().toLowerCase(), e.getValue());
			}
		}
		parseUrlEncoded(query);
		String type = header("content-type");
		if (this.body.length > 0 && type != null) {
			String lower = type.toLowerCase();
			if (lower.startsWith("application/x-www-form-urlencoded")) {
				parseUrlEncoded(new String(this.body, StandardCharsets.ISO_8859_1));
			} else if (lower.startsWith("multipart/")) {
				Multipart.parse(type, this.body, params, files, fileNames);
			}
		}
	}

	static Request from(HttpExchange ex, String path, String baseUrl) throws IOException {
		Map<String, String> h = new LinkedHashMap<String, String>();
		for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
			if (!e.getValue().isEmpty()) {
				h.put(e.getKey(), e.getValue().get(0));
			}
		}
		return new Request(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), h,
				readAll(ex.getRequestBody()), baseUrl);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private void parseUrlEncoded(String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k), decode(v));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public String method() {
		return method;
	}

	/** The path without the leading slash and without ".action", e.g. "user/login". */
	public String path() {
		return path;
	}

	/** A parameter; absent, "" and "null" all give null. */
	public String param(String name) {
		String v = params.get(name);
		if (v == null || v.isEmpty() || "null".equals(v)) {
			return null;
		}
		return v;
	}

	/** A parameter decoded once more when it still carries %XX sequences (double-encoded fields). */
	public String paramDecoded(String name) {
		String v = param(name);
		if (v != null && v.matches("(?s).*%[0-9A-Fa-f]{2}.*")) {
			return decode(v);
		}
		return v;
	}

	public int intParam(String name, int dflt) {
		String v = param(name);
		if (v == null) {
			return dflt;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(v.trim());
			} catch (NumberFormatException e2) {
				return dflt;
			}
		}
	}

	public long longParam(String name, long dflt) {
		String v = param(name);
		if (v == null) {
			return dflt;
		}
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** "true"/"1" give true; absent gives dflt. */
	public boolean boolParam(String name, boolean dflt) {
		String v = param(name);
		if (v == null) {
			return dflt;
		}
		return "true".equalsIgnoreCase(v) || "1".equals(v);
	}

	public Map<String, String> params() {
		return params;
	}

	public byte[] body() {
		return body;
	}

	public String header(String name) {
		return headers.get(name.toLowerCase());
	}

	/** Multipart file parts by field name. */
	public Map<String, byte[]> files() {
		return files;
	}

	/** The first multipart file part, or null. */
	public byte[] file() {
		return files.isEmpty() ? null : files.values().iterator().next();
	}

	/** The client's file name of the first file part, or null. */
	public String fileName() {
		return fileNames.isEmpty() ? null : fileNames.values().iterator().next();
	}

	/** PUBLIC_BASE_URL with a trailing slash. */
	public String baseUrl() {
		return baseUrl;
	}

	/** The "token" parameter, or null. */
	public String token() {
		return param("token");
	}

	/** The caller's row; 1101 without a token, 1001 for an unknown or replaced one. */
	public Map<String, Object> user() throws ApiError {
		String token = token();
		if (token == null) {
			throw new ApiError(1101, "token missing");
		}
		Map<String, Object> u = Sessions.userFor(token);
		if (u == null) {
			throw new ApiError(1001, "logged in elsewhere or session expired");
		}
		return u;
	}

	/** The caller's row, or null when not logged in. */
	public Map<String, Object> userOrNull() {
		String token = token();
		return token == null ? null : Sessions.userFor(token);
	}

	/** The caller's id ("wxId"); same errors as {@link #user()}. */
	public long userId() throws ApiError {
		return Store.num(user().get("id"));
	}

	/**
	 * AES-decrypts a hex parameter: with the caller's session key, then the shared pre-login key,
	 * then any live session key; a value that is no hex cipher text is returned as it is.
	 */
	public String decrypted(String name) {
		String v = param(name);
		if (v == null) {
			return null;
		}
		String key = Sessions.aesKeyFor(token());
		String plain = key == null ? null : Crypto.aesDecryptHex(key, v);
		if (plain == null) {
			plain = Crypto.aesDecryptHex(Crypto.DEFAULT_AES_KEY, v);
		}
		if (plain == null) {
			for (String k : Sessions.liveKeys()) {
				plain = Crypto.aesDecryptHex(k, v);
				if (plain != null) {
					break;
				}
			}
		}
		return plain == null ? v : plain;
	}

	/**
	 * An encrypted parameter block (e.g. "datas"): decrypted as {@link #decrypted}, then read as a
	 * JSON object or as k=v&amp;k=v. Never null.
	 */
	public Map<String, String> decryptedMap(String name) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		String text = decrypted(name);
		if (text == null) {
			return out;
		}
		text = text.trim();
		if (text.startsWith("{")) {
			try {
				Map<?, ?> m = Json.MAPPER.readValue(text, Map.class);
				for (Map.Entry<?, ?> e : m.entrySet()) {
					out.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
				}
				return out;
			} catch (Exception e) {
				// fall through to k=v
			}
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				out.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
			}
		}
		return out;
	}
}
