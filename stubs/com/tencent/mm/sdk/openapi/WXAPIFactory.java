/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the WeChat open SDK (not served by any
 * registry). WeChat is not installed unless a test says so; a request is recorded, not sent, and a
 * payment's answer is "cancelled by the user" (errCode -2) unless a test has called setPaid(true).
 * As WeChat does when the user leaves it, a payment request starts the app's
 * <package>.wxapi.WXPayEntryActivity with the answer in its extras (read by handleIntent).
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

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

	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
	private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context, appId);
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
		private final Context context;
		private String appId;

		WXApi(Context context, String appId) {
			this.context = context;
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
			int errCode;
			synchronized (WXAPIFactory.class) {
				lastReq = req;
				errCode = getPayErrCode();
			}
			if (req instanceof PayReq && context != null) {
				// the answer comes back to the app's entry activity
				Intent answer = new Intent();
				answer.setComponent(new ComponentName(context.getPackageName(),
						context.getPackageName() + ".wxapi.WXPayEntryActivity"));
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				answer.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
				answer.putExtra(EXTRA_ERR_CODE, errCode);
				answer.putExtra(EXTRA_ERR_STR, errCode == ERR_OK ? "" : "cancelled");
				answer.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
				context.startActivity(answer);
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null
					|| intent.getIntExtra(EXTRA_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
			handler.onResp(resp);
			return true;
		}
	}
}
