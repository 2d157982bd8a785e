/*
 * Stand-in for the share and sign-in SDK's entry class cn.sharesdk.framework.ShareSDK (not served by
 * any registry). It keeps one Platform per name and the accounts a test has signed in.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

/**
 * Entry point of the share SDK. getPlatform returns the same object for a name on every call, so an
 * account filled in by a sign-in is seen by the caller that looks the platform up again.
 */
public class ShareSDK {
	private static final HashMap<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	/**
	 * The user each platform signs in as, by platform name. No entry means the user cancels the
	 * authorization on that platform.
	 */
	private static final HashMap<String, String[]> ACCOUNTS = new HashMap<String, String[]>();

	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = PLATFORMS.get(name);
		if (platform == null) {
			if (QQ.NAME.equals(name)) {
				platform = new QQ();
			} else if (Wechat.NAME.equals(name)) {
				platform = new Wechat();
			} else if (WechatMoments.NAME.equals(name)) {
				platform = new WechatMoments();
			} else {
				platform = new Platform(name);
			}
			PLATFORMS.put(name, platform);
		}
		return platform;
	}

	/**
	 * Test switch: the user that signing in on the platform gives (its id, nickname and avatar url).
	 * A null userId removes the account, so the sign-in is cancelled again.
	 */
	public static synchronized void setAccount(String platformName, String userId, String userName, String userIcon) {
		if (userId == null) {
			ACCOUNTS.remove(platformName);
		} else {
			ACCOUNTS.put(platformName, new String[]{userId, userName, userIcon});
		}
	}

	/**
	 * Test switch: no platform has a signed-in user any more.
	 */
	public static synchronized void clearAccounts() {
		ACCOUNTS.clear();
	}

	/**
	 * The account set for the platform as {userId, userName, userIcon}, or null.
	 */
	static synchronized String[] getAccount(String platformName) {
		return ACCOUNTS.get(platformName);
	}
}
