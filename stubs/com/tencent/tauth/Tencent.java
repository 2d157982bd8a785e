/*
 * Stand-in for com.tencent.tauth.Tencent of the QQ open SDK (not served by any registry). There is
 * no QQ session; shareToQQ records the share and reports it done on the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * The app's QQ link.
 */
public class Tencent {
	/** Request code of a share's activity result. */
	private static final int REQUEST_QQ_SHARE = 10104;

	private static Bundle lastShare;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** No user is logged in to QQ. */
	public boolean isSessionValid() {
		return false;
	}

	public String getOpenId() {
		return null;
	}

	/**
	 * Shares the params (req_type, title, summary, imageUrl, appName, targetUrl, cflag): records
	 * them (getLastShare) and calls listener.onComplete on the main thread.
	 */
	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		synchronized (Tencent.class) {
			lastShare = new Bundle(params);
		}
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					listener.onComplete(new JSONObject());
				}
			});
		}
	}

	/**
	 * Turns a share's activity result into a listener call: RESULT_OK completes, any other result
	 * cancels. Returns false for other request codes.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_QQ_SHARE) {
			return false;
		}
		if (listener != null) {
			if (resultCode == Activity.RESULT_OK) {
				listener.onComplete(new JSONObject());
			} else {
				listener.onCancel();
			}
		}
		return true;
	}

	/** For tests: the params of the last shareToQQ, or null. */
	public static synchronized Bundle getLastShare() {
		return lastShare;
	}
}
