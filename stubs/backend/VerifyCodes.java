/*
 * Replaces the app's back-end (server replacement): the verification codes it issues and
 * checks (no SMS is sent; the app compares the code it is given).
 */
package backend;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/** Codes per mobile, valid ten minutes. */
public final class VerifyCodes {

	private static final long TTL = 10 * 60 * 1000L;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, String[]> CODES = new HashMap<String, String[]>();

	private VerifyCodes() {
	}

	static synchronized void clear() {
		CODES.clear();
	}

	/** Makes and stores a new 6-digit code for the mobile. */
	public static synchronized String issue(String mobile) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		CODES.put(mobile, new String[] { code, String.valueOf(System.currentTimeMillis() + TTL) });
		return code;
	}

	/** The last code issued for the mobile (for tests), or null. */
	public static synchronized String last(String mobile) {
		String[] c = CODES.get(mobile);
		return c == null ? null : c[0];
	}

	/** True when the code is the live one for the mobile. */
	public static synchronized boolean check(String mobile, String code) {
		if (mobile == null || code == null) {
			return false;
		}
		String[] c = CODES.get(mobile);
		return c != null && c[0].equals(code.trim()) && Long.parseLong(c[1]) >= System.currentTimeMillis();
	}

	/** Checks the code and uses it up; ApiError 110 when it is wrong. */
	public static synchronized void consume(String mobile, String code) throws ApiError {
		if (!check(mobile, code)) {
			throw new ApiError(110, "wrong verification code");
		}
		CODES.remove(mobile);
	}
}
