/*
 * Opens the exchange pages in a WebView. If the launching intent's extras carry type 1, it marks
 * the matching message read and loads the detail page for the given id. Otherwise, or if reading
 * the extras throws, it loads the list page. Both URLs carry the current wxId and the value of
 * encryptToken() as query parameters.
 */
package cn.com.tordavia.joyenglish.ui.exchange;

import android.annotation.SuppressLint;
import android.os.Bundle;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.AbstractWebViewActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class ExchangeCenterActivity extends AbstractWebViewActivity {

	private static final String INDEX_URL = "award/list.action";
	private static final String DETAIL_URL = "award/applyInfo.action";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_default_webview);
		// Any exception here, such as absent extras, falls through to the list page below.
		try {
			int type = super.getIntent().getExtras().getInt("type");
			if (type == 1) {
				String id = super.getIntent().getExtras().getString("id");
				setRead(id);
				rootUrl = AppContext.getUrlEntity().getWebUrl() + DETAIL_URL;
				super.setMenuTitle(R.string.pageMenu_exchange_details);
				String url = rootUrl + "?wxId=" + AppContext.getCurrentWxId() + "&token=" + this.encryptToken() + "&id=" + id;
				super.webView.loadUrl(url);
				// Returning skips the list-page load that follows the try block.
				return;
			}
		} catch (Exception e) {
			// ignore
		}
		rootUrl = AppContext.getUrlEntity().getWebUrl() + INDEX_URL;
		String url = rootUrl + "?wxId=" + AppContext.getCurrentWxId() + "&token=" + this.encryptToken();
		super.webView.loadUrl(url);
	}

	private void setRead(String bizId) {
		try {
			Set<Integer> types = new HashSet<Integer>(1);
			// Only messages of type 41 with this id have their unread flag cleared; a non-numeric
			// id throws in Integer.valueOf and is only logged.
			types.add(41);
			super.getDbHelper().getMessageDao().updateUnread(Integer.valueOf(bizId), types);
		} catch (Exception e) {
			LogUtils.e(TAG, e.getLocalizedMessage());
		}
	}

	@Override
	protected int getMenuTitleResId() {
		return R.string.pageMenu_exchange_center;
	}

}
