/*
 * Stand-in for cn.sharesdk.onekeyshare.OnekeyShare, the share page module shipped as source with the
 * share SDK (not served by any registry). It shows no page: show records what is shared (see
 * getLastShare) and reports a set callback's share as done, on the main thread.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One share: the setters fill its parameters, show shares it. Without setPlatform the share goes
 * to the first platform that addHiddenPlatform did not hide (QQ, Wechat, WechatMoments).
 */
public class OnekeyShare {
	private static final String[] PLATFORMS = {QQ.NAME, Wechat.NAME, WechatMoments.NAME};

	private static HashMap<String, Object> lastShare;

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private final ArrayList<String> hiddenPlatforms = new ArrayList<String>();
	private PlatformActionListener callback;

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	/**
	 * Shares a snapshot of the view; the status bar height is cut from its top on a full screen.
	 */
	public void setViewToShare(View viewToShare, int statusBarHeight) {
		params.put("viewToShare", viewToShare);
		params.put("statusBarHeight", statusBarHeight);
	}

	public void setLatitude(float latitude) {
		params.put("latitude", latitude);
	}

	public void setLongitude(float longitude) {
		params.put("longitude", longitude);
	}

	public void setSilent(boolean silent) {
		params.put("silent", silent);
	}

	public void setDialogMode() {
		params.put("dialogMode", true);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener ocListener) {
		params.put("customerLogoLabel", label);
		params.put("customerLogoListener", ocListener);
	}

	public void addHiddenPlatform(String platform) {
		hiddenPlatforms.add(platform);
	}

	public void disableSSOWhenAuthorize() {
		params.put("disableSSO", true);
	}

	public void setPlatform(String platform) {
		params.put("platform", platform);
	}

	/**
	 * Shares: records the parameters as the last share (with "platform" set to the target and
	 * "hiddenPlatforms"), then reports onComplete(platform, Platform.SHARE, res) to the callback on
	 * the main thread.
	 */
	public void show(Context context) {
		final HashMap<String, Object> share = new HashMap<String, Object>(params);
		String name = (String) share.get("platform");
		if (name == null) {
			for (String p : PLATFORMS) {
				if (!hiddenPlatforms.contains(p)) {
					name = p;
					break;
				}
			}
		}
		share.put("platform", name);
		share.put("hiddenPlatforms", new ArrayList<String>(hiddenPlatforms));
		synchronized (OnekeyShare.class) {
			lastShare = share;
		}
		if (callback != null && name != null) {
			final Platform platform = ShareSDK.getPlatform(name);
			final PlatformActionListener l = callback;
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					l.onComplete(platform, Platform.SHARE, new HashMap<String, Object>());
				}
			});
		}
	}

	/**
	 * For tests: the parameters of the last share shown (keys as the setters name them, e.g.
	 * "title", "text", "url", "imageUrl", "platform"), or null.
	 */
	public static synchronized HashMap<String, Object> getLastShare() {
		return lastShare;
	}

	/**
	 * For tests: forgets the last share.
	 */
	public static synchronized void clearLastShare() {
		lastShare = null;
	}
}
