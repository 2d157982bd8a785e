/*
 * Stand-in for com.alipay.sdk.app.PayTask of the Alipay payment SDK (not served by any registry).
 * It takes no payment: pay answers that the user cancelled (resultStatus 6001), unless a test has
 * called setPaid(true).
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * One payment. pay blocks, so it must not run on the main thread.
 */
public class PayTask {
	private static boolean paid;
	private static String lastOrderInfo;

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Pays the order and returns the result string
	 * resultStatus={code};memo={text};result={signed result}: 6001 (cancelled by the user) with an
	 * empty result, or 9000 with the order echoed and success="true" once a test set paid.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		boolean isPaid;
		synchronized (PayTask.class) {
			lastOrderInfo = orderInfo;
			isPaid = paid;
		}
		if (isPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** Test switch: whether payments succeed (default false: the user cancels). */
	public static synchronized void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** For tests: the order string of the last pay call, or null. */
	public static synchronized String getLastOrderInfo() {
		return lastOrderInfo;
	}
}
