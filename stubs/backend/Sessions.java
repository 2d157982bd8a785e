/*
 * Replaces the app's back-end (server replacement): login sessions (token, AES key, user).
 */
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sessions: user/getToken makes a pre-session (token + AES key), user/login binds it to a user.
 * One live session per user: a new login drops the user's older tokens (answered with 1001).
 */
public final class Sessions {

	/** One session. */
	public static class Session {
		public final String token;
		public final String aesKey;
		public volatile Long userId;
		public volatile String channelId;
		public volatile String deviceType;
		public final long created = System.currentTimeMillis();

		Session(String token, String aesKey) {
			this.token = token;
			this.aesKey = aesKey;
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, Session> SESSIONS = new LinkedHashMap<String, Session>();

	private Sessions() {
	}

	static synchronized void clear() {
		SESSIONS.clear();
	}

	public static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return Crypto.bytesToHex(b);
	}

	/** Creates a pre-session with the given AES key; returns it. */
	public static synchronized Session create(String aesKey) {
		Session s = new Session(randomHex(16), aesKey);
		SESSIONS.put(s.token, s);
		return s;
	}

	public static synchronized Session get(String token) {
		return token == null ? null : SESSIONS.get(token);
	}

	/** Binds a session to a user and drops the user's other sessions. */
	public static synchronized void bind(Session s, long userId) {
		Iterator<Session> it = SESSIONS.values().iterator();
		while (it.hasNext()) {
			Session o = it.next();
			if (o != s && o.userId != null && o.userId == userId) {
				it.remove();
			}
		}
		s.userId = userId;
	}

	public static synchronized void remove(String token) {
		if (token != null) {
			SESSIONS.remove(token);
		}
	}

	/** The user row behind a bound token, or null. */
	public static Map<String, Object> userFor(String token) {
		Session s = get(token);
		if (s == null || s.userId == null) {
			return null;
		}
		return Store.get().byId("users", s.userId);
	}

	/** The AES key of a session (pre-session or bound), or null. */
	public static String aesKeyFor(String token) {
		Session s = get(token);
		return s == null ? null : s.aesKey;
	}

	/** The AES keys of all sessions, newest first. */
	public static synchronized List<String> liveKeys() {
		List<String> keys = new ArrayList<String>();
		for (Session s : SESSIONS.values()) {
			keys.add(0, s.aesKey);
		}
		return keys;
	}

	/** The bound sessions' tokens, for pages that get an encrypted token. */
	public static synchronized List<Session> all() {
		return new ArrayList<Session>(SESSIONS.values());
	}

	/** Finds the session whose token is given plain or AES-encrypted under its own key. */
	public static synchronized Session byPlainOrEncryptedToken(String value) {
		if (value == null) {
			return null;
		}
		Session s = SESSIONS.get(value);
		if (s != null) {
			return s;
		}
		for (Session o : SESSIONS.values()) {
			String plain = Crypto.aesDecryptHex(o.aesKey, value);
			if (o.token.equals(plain)) {
				return o;
			}
		}
		return null;
	}
}
