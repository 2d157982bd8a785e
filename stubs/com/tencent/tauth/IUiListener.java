/*
 * Stand-in for com.tencent.tauth.IUiListener of the QQ open SDK (not served by any registry).
 */
package com.tencent.tauth;

/**
 * Outcome of a QQ request such as a share.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
