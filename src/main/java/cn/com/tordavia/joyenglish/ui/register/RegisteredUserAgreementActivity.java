/*
 * Shows the service agreement: after setting the default web-view layout, it loads protocol.html,
 * appended to the configured server URL, into the inherited web view.
 */
package cn.com.tordavia.joyenglish.ui.register;

import android.os.Bundle;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.AbstractWebViewActivity;

public class RegisteredUserAgreementActivity extends AbstractWebViewActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_default_webview);
        
        rootUrl = getString(R.string.server_url) + "protocol.html";
        webView.loadUrl(rootUrl);
    }
	
	@Override
	protected int getMenuTitleResId() {
		return R.string.pageMenu_registereduser_agreement;
	}
}
