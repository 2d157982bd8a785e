/*
 * Shows a web page in a WebView with a back header. The "type" extra selects the page: 1 loads the
 * VIP description page and 2 the certificate rule page, both under the server_url resource. Any
 * other value loads a fixed external page. The header starts with a fixed fallback title, and the
 * page's own title replaces it once received. Links open inside the same view, with JavaScript
 * enabled.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class Html5Activity extends BaseActivity implements View.OnClickListener {

	
	private View ll_back;
	
	private TextView tv_title;
	
	private WebView webView;
	
	/**
	 * Both addresses are built from the server_url string resource when the activity object is
	 * constructed, before onCreate runs.
	 */
	private String vip=AppContext.getInstance().getString(R.string.server_url)+"descp/vipDesc.html";
	
	private String rule=AppContext.getInstance().getString(R.string.server_url)+"descp/certRule.html";
	
	private int type;
	
	String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html5);
		initView();
		if(getIntent()!=null){
			// getInt returns 0 when the key is missing, which falls through to the last branch.
			type=getIntent().getExtras().getInt("type");
		}
		if(type==1){
			webView.loadUrl(vip);
			// Loading is asynchronous, so the title read here may still be empty; the fixed text
			// covers that until onReceivedTitle runs.
			title=webView.getTitle();
			if (TextUtils.isEmpty(title)) {
				tv_title.setText("VIP介绍");
			} else {
				tv_title.setText(title);
			}
		}else if(type==2){
			webView.loadUrl(rule);
			title=webView.getTitle();
			if (TextUtils.isEmpty(title)) {
				tv_title.setText("证书规则");
			} else {
				tv_title.setText(title);
			}
		}else{
			webView.loadUrl("http://www.baidu.com/");
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in the same view and returning true keeps link navigation inside
				// this WebView.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Empty titles are ignored so that the fallback text stays visible.
				if (!TextUtils.isEmpty(title)) {
					tv_title.setText(title);
				}
			}
		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		
	}

	private void initView() {
		
		ll_back=findViewById(R.id.activity_header_back);
		ll_back.setOnClickListener(this);
		tv_title=(TextView)findViewById(R.id.text_activity_menuname);
		webView=(WebView)findViewById(R.id.webview);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_header_back:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	
	
}
