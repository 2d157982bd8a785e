/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the WeChat open SDK (not served by any
 * registry). WeChat is not installed unless a test says so; a request is recorded, not sent, and a
 * payment's answer is "cancelled by the user" (errCode -2) unless a test has called setPaid(true).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Makes the IWXAPI objects.
 */
public class WXAPIFactory {
	/** errCode of a successful payment. */
	public static final int ERR_OK = 0;
	/** errCode of a payment the user cancelled. */
	public static final int ERR_USER_CANCEL = -2;

	private static boolean installed;
	private static boolean paid;
	private static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(appId);
	}

	/** Test switch: whether WeChat counts as installed (default false). */
	public static synchronized void setWXAppInstalled(boolean isInstalled) {
		installed = isInstalled;
	}

	/** Test switch: whether WeChat answers payments as paid (default false: the user cancels). */
	public static synchronized void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * The errCode WeChat answers the last payment request with: ERR_OK once a test set paid,
	 * otherwise ERR_USER_CANCEL.
	 */
	public static synchronized int getPayErrCode() {
		return paid ? ERR_OK : ERR_USER_CANCEL;
	}

	/** For tests: the last request sent, or null. */
	public static synchronized BaseReq getLastReq() {
		return lastReq;
	}

	/**
	 * The recording IWXAPI.
	 */
	private static class WXApi implements IWXAPI {
		private String appId;

		WXApi(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			synchronized (WXAPIFactory.class) {
				return installed;
			}
		}

		@Override
		public boolean sendReq(BaseReq req) {
			synchronized (WXAPIFactory.class) {
				lastReq = req;
			}
			return true;
		}
	}
}
