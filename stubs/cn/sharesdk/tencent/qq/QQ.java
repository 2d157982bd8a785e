/*
 * Stand-in for cn.sharesdk.tencent.qq.QQ of the share and sign-in SDK (not served by any registry):
 * the platform whose name is "QQ".
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

/**
 * The "QQ" platform. ShareSDK.getPlatform(NAME) returns the one instance.
 */
public class QQ extends Platform {
	public static final String NAME = "QQ";

	public QQ() {
		super(NAME);
	}
}
