/*
 * Shows an ad page in a WebView with JavaScript enabled, loading the url extra only when it is
 * non-empty. Titles reported by the web content replace the default title. The header back button
 * and the back key both go through gotoMainPage, which opens the main page and finishes.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.MainActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * 启动页广告：显示启动页上被点击的广告页面（extra "url"）。
 * LoadingActivity finishes itself when it opens this page, so closing it, by the close button or
 * the back key, goes on to the main page.
 */
public class LoadAdvAtivity extends BaseActivity implements View.OnClickListener {

	private View ll_back;

	private TextView tv_title;

	private WebView webView;

	/**
	 * Comes from the intent; a null or empty value leaves the WebView blank.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_adv);
		initView();

		url = getIntent().getStringExtra("url");

		// Links open inside this WebView instead of leaving for a browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true tells the WebView the navigation has
				// been handled.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Empty titles are ignored, so the start_adv_title set in initView stays.
				if (!TextUtils.isEmpty(title)) {
					tv_title.setText(title);
				}
			}
		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	private void initView() {
		ll_back = findViewById(R.id.activity_header_back);
		ll_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.text_activity_menuname);
		tv_title.setText(R.string.start_adv_title);
		webView = (WebView) findViewById(R.id.webview);
	}

	/**
	 * 关闭广告，进入主页
	 */
	private void gotoMainPage() {
		startActivity(MainActivity.class);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_header_back:
			gotoMainPage();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key never steps back through the WebView's history; it goes straight to the
		// main page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoMainPage();
			return true;
		}
		// Every other key gets the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
