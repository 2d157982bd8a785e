/*
 * Stand-in for cn.sharesdk.framework.Platform of the share and sign-in SDK (not served by any
 * registry): one share/sign-in target with its stored account.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * A share or sign-in target, known by its name ("QQ", "Wechat", "WechatMoments"). Its PlatformDb
 * holds the account of the last authorization.
 */
public class Platform {
	/** Action code of a share, as passed to PlatformActionListener. */
	public static final int SHARE = 9;
	/** Action code of a user-details request (showUser). */
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/**
	 * Forgets the stored account, so the next sign-in authorizes again.
	 */
	public void removeAccount() {
		db.clear();
	}

	/**
	 * Sets the listener that showUser reports to.
	 */
	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Authorizes the account that ShareSDK.setAccount named for this platform, stores it in the db
	 * and reports its details through onComplete (action ACTION_USER_INFOR). With no account set, the
	 * user cancels: onCancel. Runs on the calling thread; the account argument is unused.
	 */
	public void showUser(String account) {
		String[] user = ShareSDK.getAccount(name);
		if (user == null) {
			if (listener != null) {
				listener.onCancel(this, ACTION_USER_INFOR);
			}
			return;
		}
		db.putAccount(user[0], user[1], user[2]);
		if (listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("userId", user[0]);
			res.put("nickname", user[1]);
			res.put("icon", user[2]);
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}
}
