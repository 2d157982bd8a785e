/*
 * Replaces the app's back-end (server replacement): the object-storage upload host the app's
 * upload SDK talks to (form upload at "/", resumable mkblk/bput/mkfile), upload tokens, and the
 * stored files served back at files/<key>.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Uploads and stored objects. */
public class UploadEndpoints implements Endpoint {

	private static final String ACCESS_KEY = "local";
	private static final byte[] SECRET = Sessions.randomHex(16).getBytes(StandardCharsets.US_ASCII);
	private static final String BUCKET = "joy";
	private static final long TOKEN_TTL_S = 12 * 3600;

	/** Resumable upload blocks in progress, by ctx. */
	private static final Map<String, byte[]> BLOCKS = new HashMap<String, byte[]>();

	static void register(Map<String, Endpoint> routes) {
		UploadEndpoints e = new UploadEndpoints();
		routes.put("", e);
		routes.put("up", e);
		routes.put("mkblk/*", e);
		routes.put("bput/*", e);
		routes.put("mkfile/*", e);
		routes.put("up/mkblk/*", e);
		routes.put("up/bput/*", e);
		routes.put("up/mkfile/*", e);
		routes.put("upload", e);
		routes.put("files/*", e);
		routes.put("static/*", e);
		routes.put("student/submitMobileChallengeResultFile", e);
	}

	/** The absolute URL of a stored object. */
	public static String url(String base, String key) {
		return base + "files/" + key;
	}

	/** A fresh upload token "ak:sig:urlsafe_base64(policy)", signed by this server. */
	public static String newUploadToken() {
		String policy = "{\"scope\":\"" + BUCKET + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + TOKEN_TTL_S)
				+ "}";
		String encoded = Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
		return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
	}

	private static String sign(String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
			return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Checks an upload token's signature and deadline; ApiError 401-style (1101) otherwise. */
	static void checkToken(String token) throws ApiError {
		if (token == null) {
			throw new ApiError(1101, "upload token missing");
		}
		String[] p = token.trim().split(":");
		if (p.length != 3 || !p[1].equals(sign(p[2]))) {
			throw new ApiError(1101, "bad upload token");
		}
		try {
			String policy = new String(Base64.getUrlDecoder().decode(p[2]), StandardCharsets.UTF_8);
			@SuppressWarnings("unchecked")
			Map<String, Object> m = Json.MAPPER.readValue(policy, Map.class);
			if (Store.num(m.get("deadline")) < System.currentTimeMillis() / 1000) {
				throw new ApiError(1101, "upload token expired");
			}
		} catch (ApiError e) {
			throw e;
		} catch (Exception e) {
			throw new ApiError(1101, "bad upload token");
		}
	}

	private static String authToken(Request req) {
		String h = req.header("Authorization");
		if (h != null && h.startsWith("UpToken ")) {
			return h.substring("UpToken ".length());
		}
		return req.param("token");
	}

	@Override
	public Object handle(Request req) throws Exception {
		String path = req.path();
		if (path.startsWith("up/")) {
			path = path.substring(3);
		}
		if (path.startsWith("files/")) {
			return serveObject(path.substring("files/".length()));
		}
		if (path.startsWith("static/")) {
			return serveStatic(path.substring("static/".length()));
		}
		if (path.equals("") || path.equals("up")) {
			if (!"POST".equals(req.method())) {
				return ConfigEndpoints.html(200, "Upload host", "<p>POST a multipart form here.</p>");
			}
			return formUpload(req);
		}
		if (path.equals("upload")) {
			req.user();
			return plainUpload(req);
		}
		if (path.equals("student/submitMobileChallengeResultFile")) {
			return resultFile(req);
		}
		if (path.startsWith("mkblk/")) {
			return mkblk(req, path);
		}
		if (path.startsWith("bput/")) {
			return bput(req, path);
		}
		if (path.startsWith("mkfile/")) {
			return mkfile(req, path);
		}
		return new RawReply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/* Upload-host replies are plain JSON (no envelope); errors are HTTP 4xx with {"error"}. */

	private static RawReply json(int status, Map<String, Object> body) {
		return new RawReply(status, "application/json", Json.write(body).getBytes(StandardCharsets.UTF_8));
	}

	private static RawReply fail(int status, String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("error", msg);
		return json(status, m);
	}

	/** Stores the bytes under a new key (or the given one); returns the key. */
	static String store(byte[] data, String key, String fileName, String mime) {
		if (key == null || key.isEmpty()) {
			String ext = "";
			if (fileName != null && fileName.lastIndexOf('.') > 0) {
				ext = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
				if (!ext.matches("\\.[a-z0-9]{1,5}")) {
					ext = "";
				}
			}
			if (ext.isEmpty()) {
				ext = guessExt(data);
			}
			key = "u/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/"
					+ UUID.randomUUID().toString().replace("-", "") + ext;
		}
		Store.get().putObject(key, data, mime == null ? mimeOf(key) : mime);
		return key;
	}

	private static String guessExt(byte[] d) {
		if (d.length > 4 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return ".png";
		}
		if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
			return ".jpg";
		}
		if (d.length > 6 && d[0] == '#' && d[1] == '!' && d[2] == 'A' && d[3] == 'M' && d[4] == 'R') {
			return ".amr";
		}
		if (d.length > 3 && (d[0] == 'I' && d[1] == 'D' && d[2] == '3' || (d[0] & 0xff) == 0xff && (d[1] & 0xe0) == 0xe0)) {
			return ".mp3";
		}
		return "";
	}

	static String mimeOf(String key) {
		String k = key.toLowerCase();
		if (k.endsWith(".png")) {
			return "image/png";
		}
		if (k.endsWith(".jpg") || k.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (k.endsWith(".mp3")) {
			return "audio/mpeg";
		}
		if (k.endsWith(".amr")) {
			return "audio/amr";
		}
		if (k.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	/**
	 * The hash here is the plain URL-safe Base64 of a SHA-1 over all the bytes, unlike the
	 * imitated storage service. That service prefixes a marker byte and, for files above one
	 * block, hashes the SHA-1s of the blocks, so clients comparing hashes see different values.
	 */
	private static String etag(byte[] data) {
		try {
			return Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(data));
		} catch (Exception e) {
			return "";
		}
	}

	private static Map<String, Object> keyReply(String key, byte[] data, Request req) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("key", key);
		m.put("hash", etag(data));
		for (Map.Entry<String, String> e : req.params().entrySet()) {
			if (e.getKey().startsWith("x:")) {
				m.put(e.getKey(), e.getValue());
			}
		}
		return m;
	}

	private Object formUpload(Request req) {
		try {
			checkToken(req.param("token"));
		} catch (ApiError e) {
			return fail(401, e.getMessage());
		}
		byte[] data = req.files().get("file");
		if (data == null) {
			data = req.file();
		}
		if (data == null) {
			return fail(400, "file missing");
		}
		String crc = req.param("crc32");
		if (crc != null) {
			CRC32 c = new CRC32();
			c.update(data);
			if (!crc.equals(String.valueOf(c.getValue()))) {
				return fail(406, "crc32 mismatch");
			}
		}
		String key = store(data, req.param("key"), req.fileName(), null);
		return json(200, keyReply(key, data, req));
	}

	/** A plain multipart upload for the app server itself: {"result":0,"key":...}. */
	private Object plainUpload(Request req) {
		byte[] data = req.file();
		if (data == null) {
			return Reply.result(1102, "file missing");
		}
		String key = store(data, null, req.fileName(), null);
		return Reply.ok().put("key", key).put("url", url(req.baseUrl(), key));
	}

	private Object resultFile(Request req) throws ApiError {
		Map<String, Object> u = req.user();
		byte[] data = req.file();
		if (data == null) {
			data = req.body();
		}
		if (data == null || data.length == 0) {
			throw new ApiError(1102, "file missing");
		}
		String key = store(data, null, req.fileName(), null);
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("workId", req.longParam("worksId", 0));
		r.put("userId", u.get("id"));
		r.put("objectKey", key);
		r.put("time", System.currentTimeMillis());
		Store.get().insert("workResultFiles", r);
		Map<String, Object> w = Store.get().byId("works", req.param("worksId"));
		if (w != null) {
			w.put("resultFileKey", key);
		}
		return Reply.ok();
	}

	private static Map<String, Object> blockReply(String ctx, byte[] chunk, int offset, Request req) {
		CRC32 c = new CRC32();
		c.update(chunk);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("ctx", ctx);
		m.put("checksum", etag(chunk));
		m.put("crc32", c.getValue());
		m.put("offset", offset);
		m.put("host", req.baseUrl().substring(0, req.baseUrl().length() - 1));
		return m;
	}

	/**
	 * The block size that the imitated storage service's mkblk/<blockSize> path declares is
	 * ignored in this stub: the path argument is never read, so no block is checked against its
	 * declared size.
	 */
	private Object mkblk(Request req, String path) {
		try {
			checkToken(authToken(req));
		} catch (ApiError e) {
			return fail(401, e.getMessage());
		}
		byte[] chunk = req.body();
		String ctx = Sessions.randomHex(16);
		synchronized (BLOCKS) {
			BLOCKS.put(ctx, chunk);
		}
		return json(200, blockReply(ctx, chunk, chunk.length, req));
	}

	private Object bput(Request req, String path) {
		try {
			checkToken(authToken(req));
		} catch (ApiError e) {
			return fail(401, e.getMessage());
		}
		String[] p = path.split("/");
		if (p.length < 3) {
			return fail(400, "bad bput path");
		}
		String ctx = p[1];
		int offset = (int) Store.num(p[2]);
		byte[] chunk = req.body();
		synchronized (BLOCKS) {
			byte[] block = BLOCKS.remove(ctx);
			if (block == null || block.length != offset) {
				return fail(701, "unknown context or offset");
			}
			byte[] joined = new byte[block.length + chunk.length];
			System.arraycopy(block, 0, joined, 0, block.length);
			System.arraycopy(chunk, 0, joined, block.length, chunk.length);
			String next = Sessions.randomHex(16);
			BLOCKS.put(next, joined);
			return json(200, blockReply(next, chunk, joined.length, req));
		}
	}

	private Object mkfile(Request req, String path) {
		try {
			checkToken(authToken(req));
		} catch (ApiError e) {
			return fail(401, e.getMessage());
		}
		String[] p = path.split("/");
		long size = Store.num(p[1]);
		String key = null;
		String mime = null;
		for (int i = 2; i + 1 < p.length; i += 2) {
			String v = new String(Base64.getUrlDecoder().decode(p[i + 1]), StandardCharsets.UTF_8);
			if ("key".equals(p[i])) {
				key = v;
			} else if ("mimeType".equals(p[i])) {
				mime = v;
			} else if (p[i].startsWith("x:")) {
				req.params().put(p[i], v);
			}
		}
		String[] ctxs = new String(req.body(), StandardCharsets.UTF_8).trim().split(",");
		java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
		synchronized (BLOCKS) {
			for (String c : ctxs) {
				byte[] b = BLOCKS.remove(c.trim());
				if (b == null) {
					return fail(701, "unknown context");
				}
				all.write(b, 0, b.length);
			}
		}
		byte[] data = all.toByteArray();
		if (data.length != size) {
			return fail(400, "size mismatch");
		}
		key = store(data, key, null, mime);
		return json(200, keyReply(key, data, req));
	}

	private Object serveObject(String key) {
		Store s = Store.get();
		byte[] b = s.object(key);
		if (b == null) {
			return new RawReply(404, "text/plain", "no such object".getBytes(StandardCharsets.UTF_8));
		}
		return new RawReply(s.objectMime(key), b);
	}

	/** Generated images under static/ (any name gives a small PNG). */
	private Object serveStatic(String name) {
		byte[] b = Store.get().object("static/" + name);
		if (b != null) {
			return new RawReply(Store.get().objectMime("static/" + name), b);
		}
		return new RawReply(name.toLowerCase().endsWith(".jpg") ? "image/png" : "image/png", Media.png(name));
	}
}
