/*
 * Stand-in for cn.sharesdk.wechat.moments.WechatMoments of the share and sign-in SDK (not served by any registry):
 * the platform whose name is "WechatMoments".
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/**
 * The "WechatMoments" platform. ShareSDK.getPlatform(NAME) returns the one instance.
 */
public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";

	public WechatMoments() {
		super(NAME);
	}
}
