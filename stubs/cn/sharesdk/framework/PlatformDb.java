/*
 * Stand-in for cn.sharesdk.framework.PlatformDb of the share and sign-in SDK (not served by any
 * registry): the account a platform authorized.
 */
package cn.sharesdk.framework;

/**
 * The third-party account of one platform: id, nickname and avatar url. All are null until an
 * authorization stores them, and again after Platform.removeAccount.
 */
public class PlatformDb {
	private String userId;
	private String userName;
	private String userIcon;

	public synchronized String getUserId() {
		return userId;
	}

	public synchronized String getUserName() {
		return userName;
	}

	public synchronized String getUserIcon() {
		return userIcon;
	}

	synchronized void putAccount(String userId, String userName, String userIcon) {
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
	}

	synchronized void clear() {
		this.userId = null;
		this.userName = null;
		this.userIcon = null;
	}
}
