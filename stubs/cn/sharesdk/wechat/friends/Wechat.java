/*
 * Stand-in for cn.sharesdk.wechat.friends.Wechat of the share and sign-in SDK (not served by any registry):
 * the platform whose name is "Wechat".
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/**
 * The "Wechat" platform. ShareSDK.getPlatform(NAME) returns the one instance.
 */
public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public Wechat() {
		super(NAME);
	}
}
