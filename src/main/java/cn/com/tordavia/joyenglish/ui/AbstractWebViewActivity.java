/*
 * Hosts one web page in a WebView taken from the subclass layout. initContentView turns on
 * JavaScript and DOM storage and keeps link taps in the same view. The back key walks the page
 * history before leaving the screen, and onDestroy stops and releases the view.
 */
package cn.com.tordavia.joyenglish.ui;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.utils.LogUtils;

/**
 * 内嵌网页的基类。子类在 setContentView(R.layout.activity_default_webview) 之后设置 rootUrl
 * 并加载页面，需要登录信息的页面在地址后附加 {@link #encryptToken()}。
 */
public abstract class AbstractWebViewActivity extends ProgressActivity {

	protected WebView webView;

	/**
	 * 页面地址（不带参数）
	 */
	protected String rootUrl;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initContentView(View contentView) {
		webView = (WebView) contentView.findViewById(R.id.webview_default);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// 页面内的链接在本页面中打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps the navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}

	/**
	 * @return 用会话密钥加密后的登录令牌，加密失败时返回原令牌
	 */
	protected String encryptToken() {
		String cipherToken = null;
		try {
			cipherToken = AppContext.aesEncrypt.encrytorAsString(mApp.getLoginToken().getBytes());
		} catch (Exception e) {
			LogUtils.e(TAG, e.getLocalizedMessage());
			// On failure the page still gets the token, only unencrypted.
			cipherToken = mApp.getLoginToken();
		}
		return cipherToken;
	}

	/**
	 * 返回键先回退网页历史
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// webView is null before initContentView has run and after onDestroy, so the check covers
		// both.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
			// Cleared so that a key event arriving after destroy falls through to the default
			// handling.
			webView = null;
		}
		super.onDestroy();
	}
}
