/*
 * Shows an update prompt as a resized activity, filled from a ServerInfoEntity passed in the
 * "data" extra. Confirming starts a background download of the new APK through HttpDownloadService
 * under the task key "new_version", and a broadcast receiver relays progress into the bar and
 * text. Declining stops that same task and closes the dialog. The download callbacks drive the
 * rest: failure re-arms the confirm button, and success hands the saved file to the system
 * installer. The receiver is registered once per download attempt and released in onDestroy.
 */
package cn.com.tordavia.joyenglish.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.DownloadProgressReceiver;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.core.autoupdate.DownloadApkTask;
import cn.com.tordavia.joyenglish.core.autoupdate.DownloadProcessListener;
import cn.com.tordavia.joyenglish.core.autoupdate.ProgressDialogHandler;
import cn.com.tordavia.joyenglish.entity.common.ServerInfoEntity;
import cn.com.tordavia.joyenglish.service.HttpDownloadService;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SpfUtils;

import java.io.File;

/**
 * 应用更新对话框
 */
public class AutoupdateDialog extends BaseActivity implements
        View.OnClickListener, DownloadProcessListener {
    /**
     * Made visible when a download starts; its progress comes through ProgressDialogHandler.
     */
    private ProgressBar progressBar;
    private TextView progressText;
    private View yesBtn;
    private TextView yesText;
    /**
     * Null until the first download. It is replaced on each retry, and the old one is unregistered
     * before that and again on destroy.
     */
    private BroadcastReceiver downloadReceiver;
    /**
     * Read once from the launching intent; it supplies both the displayed text and the download
     * parameters.
     */
    private ServerInfoEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.dialog_autoupdate);
        WindowManager wm = (WindowManager) getWindowManager();
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = this.getWindow().getAttributes(); // 获取对话框当前的参数值
        // E.g. on a 1080x1920 display the window becomes 648 wide and 614 tall, since
        // 1920*0.32=614.4 is truncated by the int cast.
        lp.width = (int) (d.getWidth() * 0.6); // 宽度为屏幕宽度的60%
        lp.height = (int) (d.getHeight() * 0.32); // 高度为屏幕高度的32%
        this.getWindow().setAttributes(lp);

        this.progressBar = (ProgressBar) super.findViewById(R.id.dialog_progress);
        this.progressText = (TextView) super.findViewById(R.id.dialog_progress_text);
        this.yesBtn = super.findViewById(R.id.layout_dialog_yes);
        this.yesText = (TextView) this.yesBtn.findViewById(R.id.text_btn1);
        this.yesBtn.setOnClickListener(this);
        super.findViewById(R.id.layout_dialog_no).setOnClickListener(this);

        // Requires the launching intent to carry a ServerInfoEntity under "data"; every later step
        // reads this field.
        this.entity = (ServerInfoEntity) super.getIntent().getExtras().get("data");

        TextView version = (TextView) super.findViewById(R.id.dialog_version);
        TextView size = (TextView) super.findViewById(R.id.dialog_size);
        TextView descp = (TextView) super.findViewById(R.id.dialog_descp);

        version.setText("最新版本：" + this.entity.getVersion());
        size.setText("新版本大小：" + this.entity.getFileSize() + "M");
        descp.setText("更新内容：" + this.entity.getDescp());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.downloadReceiver != null) {
            super.unregisterReceiver(this.downloadReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_dialog_no) {
            // Uses the same "new_version" key as startDownload, so the task being stopped is the
            // one this dialog started.
            HttpDownloadService.stopDownload(AutoupdateDialog.this,
                    "new_version");
            // Result code 0 tells the launching activity that the update was declined.
            this.setResult(0);
            super.finish();
        } else if (v.getId() == R.id.layout_dialog_yes) {
            SpfUtils.deleteCityListVertion(mContext);
            // Detached so repeated taps cannot start parallel downloads; downloadFailed attaches
            // it again so the user can retry.
            this.yesBtn.setOnClickListener(null);
            downloadApk(this.entity);
        }
    }

    protected void downloadApk(ServerInfoEntity serverInfo) {
        getLocalApk(serverInfo);
        // Drops a receiver left over from an earlier attempt, so progress is not delivered twice
        // after a retry.
        if (this.downloadReceiver != null) {
            super.unregisterReceiver(this.downloadReceiver);
        }
        // The dialog serves as both context and DownloadProcessListener, so the receiver's
        // outcomes arrive at downloadSuccess and downloadFailed below.
        this.downloadReceiver = new DownloadProgressReceiver(AutoupdateDialog.this, AutoupdateDialog.this,
                new ProgressDialogHandler(this.progressBar, this.progressText));
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this exact action reach the receiver, so the download side must
        // send this same string.
        filter.addAction("DOWNLOAD_PROGRESS_RECEIVER");
        super.registerReceiver(this.downloadReceiver, filter);

        // Passes the version and the update time as a string; getLocalApk uses the same two values
        // to build the local file name.
        HttpDownloadService.startDownload(AutoupdateDialog.this, "new_version",
                DownloadApkTask
                        .makeParams(serverInfo.getFileUrl(), serverInfo.getVersion(), serverInfo.getUpdateTime()+""), DownloadApkTask.class
                        .getName());

        this.yesText.setText(R.string.dialog_downloading);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the file at the APK dir plus a name derived from version and update time, or null
     * when no regular file exists at that path.
     */
    private File getLocalApk(ServerInfoEntity serverInfo) {
        // 返回本地保存文件名
        File localApk = new File(FileUtils.getApkDir(this)
                + FileUtils.getApkFileName(serverInfo.getVersion(),serverInfo.getUpdateTime()+""));
        LogUtils.d(TAG, "localApk.file=" + localApk);
        if (!localApk.exists() || !localApk.isFile()) {
            localApk = null;
        }

        return localApk;
    }

    protected void installApk(File localApk) {
        Intent intent = new Intent();
        // ACTION_VIEW with the package-archive MIME type lets the system installer open the file.
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(localApk),
                "application/vnd.android.package-archive");
        startActivity(intent);
        finish();
    }

    @Override
    public void downloadComplete(Object... params) throws AppException {

    }

    @Override
    public void downloadFailed(Object... params) throws AppException {
        // Restores the original button label and click listener so the user can retry.
        this.yesText.setText(R.string.dialog_autoupdate);
        this.yesBtn.setOnClickListener(this);
    }

    @Override
    public void downloadSuccess(Object... params) throws AppException {
        // Installs only when the callback carries params and the entity is loaded; the file is
        // located again through getLocalApk rather than taken from params.
        if (params != null && this.entity != null) {
            super.finish();
            installApk(getLocalApk(this.entity));
        }
    }

}
