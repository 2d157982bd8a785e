/*
 * Replaces the app's back-end (server replacement): an error answered as the envelope
 * {"result":code,"msg":msg}.
 */
package backend;

/**
 * A failed request. The server sends it as {"result":code,"msg":msg} with HTTP 200.
 */
public class ApiError extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public ApiError(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
