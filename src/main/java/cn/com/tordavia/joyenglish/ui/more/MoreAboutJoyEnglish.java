/*
 * Web page activity that loads the app's about page from the configured server address and sets
 * its menu title.
 */
package cn.com.tordavia.joyenglish.ui.more;

import android.os.Bundle;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.AbstractWebViewActivity;

/**
 * "About joyenglish" module information.
 */
public class MoreAboutJoyEnglish extends AbstractWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_default_webview);
        // The page name is appended directly, so server_url must end with a path separator for the
        // address to be well formed.
        rootUrl = getString(R.string.server_url) + "about-app.html";
        webView.loadUrl(rootUrl);
    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_more_about_joyenglish;
    }

}
