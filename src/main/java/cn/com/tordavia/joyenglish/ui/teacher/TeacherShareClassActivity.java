/*
 * Shows a teacher the school, class name and class code of a class handed in through intent
 * extras, with a QR image loaded from a fixed URL, and lets the teacher share the class to WeChat
 * or QQ through the ShareSDK one-key share. onCreate starts the share SDK, reads the class code
 * and name from the launching intent through onNewIntent, then inflates the layout and finds the
 * view to capture. The overridden initContentView fills the text views and hooks both share
 * buttons to onClick. onClick calls showShare with the chosen platform, which sends text
 * containing the class code plus a capture of the share view.
 */
package cn.com.tordavia.joyenglish.ui.teacher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class TeacherShareClassActivity extends ProgressActivity implements View.OnClickListener {

    /**
     * View captured as the shared image; it is looked up in onCreate after setContentView, so it
     * stays null until then.
     */
    private View viewShare;
    // 微信
    private View mShareToWeiXinIv;
    // qq
    private View mShareToQQIv;
    // shool
    private TextView mSchoolTv;
    // class
    private TextView mclassTv;
    // classCode
    private TextView mClassCodeTv;
    // ersDimensionalCode
    private ImageView mErWeiMa;
    // ersDimensionalCode
    private static String mErWeiMaUrl = "http://cdn.example/qrcode/app_qrcode.jpg?a=1";
    // foot
    private LinearLayout mFootLl;

    /**
     * Read from the "classCode" extra and used both in the class code text view and in the share
     * text; it is null when the extra is absent.
     */
    private String classCode;
    private String className;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is started before any OnekeyShare is built in showShare or showShareDialog.
        ShareSDK.initSDK(this);
        // Called directly so the extras are read before initContentView needs them; a missing
        // bundle toasts and finishes, but the return only leaves onNewIntent, so onCreate still
        // inflates the layout.
        onNewIntent(getIntent());
        setContentView(R.layout.activity_teacher_share_class);
        viewShare = (View) this.findViewById(R.id.registered_share_ll);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Toast.makeText(mContext, "数据错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Bundle.getString gives null for a missing key, so a bundle without these keys leaves the
        // text views empty rather than failing.
        classCode = bundle.getString("classCode");
        className = bundle.getString("className");
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the two share buttons are matched by id.
        super.onClick(v);
        if (v.getId() == R.id.teacher_share_weixin) {
            // Passes silent=true and presets the platform, so the share goes straight to that
            // platform's flow.
            showShare(true, Wechat.NAME);
        } else if (v.getId() == R.id.teacher_share_qq) {
            showShare(true, QQ.NAME);
        }
    }

    /**
     * Builds a one-key share with the class-code text, a title link, and the whole
     * registered_share_ll view captured from offset 0, then shows it; a null platform leaves no
     * platform preset.
     */
    private void showShare(boolean silent, String platform) {
        OnekeyShare oks = new OnekeyShare();
        // 标题 分享QQ，QQzone时有用
        oks.setTitle("");
        oks.setText("班级创建成功啦,班级号是:" + classCode + "大家赶快加入吧.");
        // 指定的点击标题跳转的url
        oks.setTitleUrl("http://203.0.113.10:9090/web2/index.html");
        Rect areaRect = new Rect();
        viewShare.getWindowVisibleDisplayFrame(areaRect);

        // 显示的截图（就是那个二维码地址）
        int top = areaRect.top;
        int height = mFootLl.getHeight();
        // Offset 0 captures the view from its top edge, whereas showShareDialog passes the status
        // bar height as the offset.
        oks.setViewToShare(viewShare, 0);
        oks.setSilent(silent);
        oks.disableSSOWhenAuthorize();

        if (platform != null) {
            oks.setPlatform(platform);
        }

        // 启动分享
        oks.show(this);
    }

    /**
     * Dialog-mode variant of showShare: uses the share_msg string, a download page URL, a fixed
     * latitude/longitude, and adds a custom grid button whose click listener does nothing.
     */
    private void showShareDialog(boolean silent) {
        Context context = mContext;

        OnekeyShare oks = new OnekeyShare();

        oks.setTitle("");
        oks.setText(getString(R.string.share_msg));

        Rect areaRect = new Rect();
        viewShare.getWindowVisibleDisplayFrame(areaRect);
        // With the window below the status bar, the top of the visible frame equals the status bar
        // height, used here as the capture offset.
        int statusBarHeights = areaRect.top;
        oks.setViewToShare(viewShare, statusBarHeights);
        oks.setUrl("http://share.example/xiaz.html");
        oks.setLatitude(23.056082f);
        oks.setLongitude(113.38571f);
        oks.setSilent(silent);
        oks.setDialogMode();

        // 为Dialog模式的九宫格添加一个自定义按钮
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {

            }
        };
        Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.mask_lessoncover);
        Bitmap disableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.sharesdk_unchecked);
        String label = "";
        oks.setCustomerLogo(enableLogo, disableLogo, label, listener);

        // 启动分享
        oks.show(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Left empty because every view is filled once in initContentView.
     */
    @Override
    protected void renderPage() {
    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_share_class;
    }

    @Override
    protected void initContentView(View contentView) {
        mSchoolTv = (TextView) contentView.findViewById(R.id.teacher_share_tv_1);
        // The school comes from the logged-in user held by the application object, not from the
        // intent.
        mSchoolTv.setText(mApp.getLoginUserEntity().getSchoolName());
        mclassTv = (TextView) contentView.findViewById(R.id.teacher_share_tv_2);
        mclassTv.setText(className);
        mClassCodeTv = (TextView) contentView.findViewById(R.id.teacher_share_tv_3);
        mClassCodeTv.setText(classCode);
        mErWeiMa = (ImageView) contentView.findViewById(R.id.teacher_share_erweima);

        // The QR image is loaded from the static URL through the shared image loader.
        ImageLoaderHelper.displayImage(mErWeiMa, mErWeiMaUrl);
        mShareToWeiXinIv = contentView.findViewById(R.id.teacher_share_weixin);
        mShareToQQIv = contentView.findViewById(R.id.teacher_share_qq);
        mShareToQQIv.setOnClickListener(this);
        mShareToWeiXinIv.setOnClickListener(this);
        // Looked up here and read for its height in showShare.
        mFootLl = (LinearLayout) contentView.findViewById(R.id.teacher_share_foot_ll);
    }

}
