/*
 * Shows a web page inside the activity and, when the launching intent asks for it, offers to share
 * that page to WeChat chat or Moments. onCreate reads the share options from the intent extras and
 * sets up the header button. It then loads the given url with wxId and token parameters placed
 * ahead of the url's own query. Non-empty page titles reported by the WebView replace the menu
 * title. Tapping the header button opens a popup whose two entries call showShare, which shares
 * the WebView's current url after removing its token parameter.
 */
package cn.com.tordavia.joyenglish.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.R;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 默认的内嵌网页(分享)
 */
public class DefaultWebViewActivity extends AbstractWebViewActivity {
    /**
     * Static, so it refers to the header view of the most recently created instance; initRightMenu
     * must assign it before any visibility is set.
     */
    private static TextView tvRightTitle;
    /**
     * Read from the "needShare" extra and decides only whether the share button is visible.
     */
    private boolean needShare;
    private String title;
    /**
     * Image, title and description handed to OnekeyShare by showShare; each is null when its extra
     * is absent.
     */
    private String titleImg, shareTitle, shareDescp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_webview);
        // If reading any extra throws, the rest of this block, including the header setup, is
        // skipped and onCreate carries on without it.
        try {
            this.needShare = super.getIntent().getExtras().getBoolean("needShare");
            this.titleImg = super.getIntent().getExtras().getString("titleImg");
            this.shareTitle = super.getIntent().getExtras().getString("shareTitle");
            this.shareDescp = super.getIntent().getExtras().getString("shareDescp");
            // initRightMenu runs in both branches so that style and click listener are always set;
            // only the visibility differs, and it overrides the VISIBLE that initRightMenu sets.
            if (needShare) {
                initRightMenu();
                tvRightTitle.setVisibility(View.VISIBLE);
            } else {
                initRightMenu();
                tvRightTitle.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        String[] arr = super.getIntent().getExtras().getString("url").split("[?]");
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // An empty page title never replaces the current menu title.
                if (!TextUtils.isEmpty(title)) {
                    DefaultWebViewActivity.this.setMenuTitle(title);
                }
            }
        };
        super.webView.setWebChromeClient(wvcc);
        // rootUrl holds the address without its query string.
        super.rootUrl = arr[0];
        super.webView.loadUrl(rootUrl + "?wxId=" + AppContext.getCurrentWxId() + "&token=" + super.encryptToken()
                + (arr.length > 1 ? ("&" + arr[1]) : ""));
        // 只输出不带参数的地址，避免令牌进入日志
        System.out.println("webview url==" + rootUrl);
    }

    /**
     * 初始化SLV右侧
     */
    private void initRightMenu() {
        tvRightTitle = (TextView) super.findViewById(R.id.useful_text);
        tvRightTitle.setText(super.getResources().getString(R.string.vip_external_links_share));
        tvRightTitle.setBackground(super.getResources().getDrawable(R.drawable.shape_vip_user_certificate_button));
        tvRightTitle.setTextColor(super.getResources().getColor(R.color.white));
        tvRightTitle.setPadding((int) super.getResources().getDimension(R.dimen.interval_tiny),
                (int) super.getResources().getDimension(R.dimen.interval_mini),
                (int) super.getResources().getDimension(R.dimen.interval_tiny),
                (int) super.getResources().getDimension(R.dimen.interval_mini));
        tvRightTitle.setVisibility(View.VISIBLE);
        // The activity handles the click itself; onClick routes the useful_text id to the popup.
        tvRightTitle.setOnClickListener(this);
        tvRightTitle.setCompoundDrawablePadding(10);
    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_default_web;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only useful_text is handled here; every other id is left to super.onClick.
        switch (v.getId()) {
            case R.id.useful_text:
                showPopupWindow(v);
                break;
        }
    }

    private void showPopupWindow(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_external_links, null);
        // The fourth argument makes the popup focusable, and outside touches are enabled on the
        // next lines.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        TextView tv_wechat = (TextView) contentView.findViewById(R.id.tv_wechat);
        tv_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry shares silently to one fixed platform and then closes the popup.
                showShare(true, Wechat.NAME);
                popupWindow.dismiss();
            }
        });
        TextView tv_friend_circle = (TextView) contentView.findViewById(R.id.tv_friend_circle);
        tv_friend_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(true, WechatMoments.NAME);
                popupWindow.dismiss();
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.temp_external_links));
        popupWindow.showAsDropDown(view);
    }

    /**
     * silent and platform are passed straight to OnekeyShare; a null platform skips setPlatform.
     */
    private void showShare(boolean silent, String platform) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(this.shareTitle);
        oks.setText(this.shareDescp);
        oks.setImageUrl(this.titleImg);
        // Uses the WebView's current url, which may differ from rootUrl after navigation; the
        // token is removed so that it does not appear in the shared link.
        String shareUrl = stripCredentials(super.webView.getUrl());
        oks.setTitleUrl(shareUrl);
        oks.setUrl(shareUrl);
        oks.setSilent(silent);
        oks.disableSSOWhenAuthorize();
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.show(this);
    }

    private static String stripCredentials(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.isOpaque() || uri.getQuery() == null) {
            return url;
        }
        // clearQuery drops only the query and keeps scheme, authority, path and fragment, so only
        // the parameters have to be rebuilt.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if ("token".equals(name)) {
                continue;
            }
            for (String value : uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, value);
            }
        }
        return builder.build().toString();
    }
}
