/*
 * Stand-in for cn.sharesdk.tpl.OnLoginListener, the third-party login module shipped as source with
 * the share SDK (not served by any registry).
 */
package cn.sharesdk.tpl;

import java.util.HashMap;

/**
 * Receives the outcome of a third-party login, on the main thread.
 */
public interface OnLoginListener {
	/**
	 * The platform authorized its user; the account is in ShareSDK.getPlatform(platform).getDb().
	 */
	boolean onSignin(String platform, HashMap<String, Object> res);

	/**
	 * A user that has to register first.
	 */
	boolean onSignUp(UserInfo info);
}
