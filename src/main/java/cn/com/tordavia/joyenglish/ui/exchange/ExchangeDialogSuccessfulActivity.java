/*
 * Shows a success message that names the award and the number of vouchers received, with buttons
 * to share or go back. The name and number come in as string extras, are read in onNewIntent, and
 * are then formatted by initView. Sharing builds a OnekeyShare request in dialog mode whose image
 * is a capture of this window's decor view, minus the status bar strip.
 */
package cn.com.tordavia.joyenglish.ui.exchange;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class ExchangeDialogSuccessfulActivity extends BaseActivity implements View.OnClickListener {

    private TextView nameTv;
    private TextView shareBtn;
    private TextView backBtn;
    private String name;
    private String number;
    private View viewShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onNewIntent(getIntent());
        setContentView(R.layout.dialog_exchange_successful);
        initView();// 初始化
        // ShareSDK is initialised here, before any tap on the share button can reach showShare.
        ShareSDK.initSDK(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        // A missing key yields null, which the string concatenation in initView prints as "null".
        name = bundle.getString("name");
        number = bundle.getString("number");
    }

    private void initView() {
        viewShare = getWindow().getDecorView();
        nameTv = (TextView) findViewById(R.id.dialog_exchange_succ_award_name);
        shareBtn = (TextView) findViewById(R.id.dialog_exchange_succ_share);
        backBtn = (TextView) findViewById(R.id.dialog_exchange_succ_back);

        shareBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        nameTv.setText("获得" + name + "电子券" + number + "张");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The share case has no break, so after showShare returns the activity also finishes, just
        // as the back button does.
        case R.id.dialog_exchange_succ_share:
            showShare(true);
        case R.id.dialog_exchange_succ_back:
            finish();
            break;
        }
    }

    private void showShare(boolean silent) {
        Context context = mContext;
        final OnekeyShare oks = new OnekeyShare();
        oks.setTitle("");
        oks.setText(getString(R.string.exchange_share_msg));
        // 截取当前窗口（去掉状态栏）作为分享图片
        Rect frame = new Rect();
        viewShare.getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame gives the status bar height, and passing it keeps
        // that strip out of the shared capture.
        int statusBarHeights = frame.top;
        oks.setViewToShare(viewShare, statusBarHeights);
        oks.setUrl("http://download.example/xiaz.html");
        // 启用地理位置
        oks.setLatitude(23.056082f);
        oks.setLongitude(113.385710f);
        // onClick passes true.
        oks.setSilent(silent);
        // 编辑页面显示为Dialog模式
        oks.setDialogMode();

        // 自定义分享菜单图标
        Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.mask_lessoncover);
        Bitmap disableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.sharesdk_unchecked);
        String label = "";
        View.OnClickListener listener = new View.OnClickListener() {

            public void onClick(View v) {

            }
        };
        // Adds a custom entry to the share menu with an empty label and a listener that does
        // nothing when tapped.
        oks.setCustomerLogo(enableLogo, disableLogo, label, listener);

        oks.show(context);
    }
}
