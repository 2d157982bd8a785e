/*
 * Stand-in for com.tencent.tauth.UiError of the QQ open SDK (not served by any registry).
 */
package com.tencent.tauth;

/**
 * An error reported to IUiListener.onError.
 */
public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
