/*
 * Shows a small dialog asking the user to update the app and, on confirmation, downloads and
 * installs the new APK. onCreate starts LoadServerInfoTask, whose "serverInfo" result fills
 * entity, and only after that does the yes button start a download. HttpDownloadService reports
 * progress through a DownloadProgressReceiver that drives the progress bar and calls
 * downloadSuccess or downloadFailed. Those callbacks either install the APK or re-enable the
 * button.
 */
package cn.com.tordavia.joyenglish.ui.vip;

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
import cn.com.tordavia.joyenglish.core.autoupdate.LoadServerInfoTask;
import cn.com.tordavia.joyenglish.core.autoupdate.ProgressDialogHandler;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.ServerInfoEntity;
import cn.com.tordavia.joyenglish.service.HttpDownloadService;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.com.tordavia.joyenglish.utils.SystemUtils;

import java.io.File;

public class RequrieUpdateDialogActivity extends BaseActivity implements
    View.OnClickListener, DownloadProcessListener, TaskProcessListener {

  private ProgressBar progressBar;
  private TextView progressText;
  private View yesBtn;
  private TextView yesText;
  private TextView descpText;
  /**
   * Holds the one registered progress receiver so it can be unregistered before a new one is made
   * and in onDestroy.
   */
  private BroadcastReceiver downloadReceiver;
  /**
   * Null until the server info task succeeds; the yes button and downloadSuccess both do nothing
   * while it is null.
   */
  private ServerInfoEntity entity;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_requrie_update);

    // 设置窗口属性
    WindowManager m = getWindowManager();
    Display d = m.getDefaultDisplay();
    WindowManager.LayoutParams p = getWindow().getAttributes();
    // Sizes the window to 60% of the screen width and 20% of its height; a 1080x1920 display gives
    // 648x384.
    p.width = (int) (d.getWidth() * 0.6);
    p.height = (int) (d.getHeight() * 0.2);
    getWindow().setAttributes(p);

    progressBar = (ProgressBar) super.findViewById(R.id.dialog_progress);
    progressText = (TextView) super.findViewById(R.id.dialog_progress_text);

    yesBtn = super.findViewById(R.id.layout_dialog_yes);
    yesText = (TextView) yesBtn.findViewById(R.id.text_btn1);
    yesBtn.setOnClickListener(this);
    super.findViewById(R.id.layout_dialog_no).setOnClickListener(this);
    TextView versionText = (TextView) super.findViewById(R.id.dialog_version);
    TextView sizeText = (TextView) super.findViewById(R.id.dialog_size);
    descpText = (TextView) super.findViewById(R.id.dialog_descp);

    // 显示升级信息
    descpText.setText("下载此课件需要乐英语版本达到" + SystemUtils.getApkVersion(this) + "以上，请尽快更新app");
    new LoadServerInfoTask(this, this).execute();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (downloadReceiver != null) {
      super.unregisterReceiver(downloadReceiver);
    }
  }

  @Override
  public void onClick(View v) {
	  // The no button stops any running "new_version" download, returns result code 0 and closes.
	  if(v.getId() == R.id.layout_dialog_no) {
	        HttpDownloadService.stopDownload(this, "new_version");
	        setResult(0);
	        finish();
	  }else if(v.getId() == R.id.layout_dialog_yes && entity != null) {
	        SpfUtils.deleteCityListVertion(mContext);
	        yesBtn.setOnClickListener(null);
	        downloadApk(entity);
	  }
  }

  protected void downloadApk(ServerInfoEntity serverInfo) {
    File localApk = getLocalApk(serverInfo);

    // 注册下载进度广播
    if (downloadReceiver != null) {
      super.unregisterReceiver(downloadReceiver);
    }
    downloadReceiver = new DownloadProgressReceiver(this, this,
        new ProgressDialogHandler(progressBar, progressText));
    IntentFilter filter = new IntentFilter();
    // Must match the action used by the progress broadcasts; "new_version" is the same key that
    // stopDownload cancels.
    filter.addAction("DOWNLOAD_PROGRESS_RECEIVER");
    super.registerReceiver(downloadReceiver, filter);

    // The file URL, version and update time go to DownloadApkTask; the version and update time
    // also form the local file name that getLocalApk later looks for.
    HttpDownloadService.startDownload(this, "new_version",
        DownloadApkTask.makeParams(serverInfo.getFileUrl(), serverInfo
            .getVersion(), "" + serverInfo.getUpdateTime()),
        DownloadApkTask.class.getName());

    yesText.setText(R.string.dialog_downloading);
    progressBar.setVisibility(View.VISIBLE);
  }

  private File getLocalApk(ServerInfoEntity serverInfo) {
    File localApk = new File(FileUtils.getApkDir(this)
        + FileUtils.getApkFileName(serverInfo.getVersion(),
            "" + serverInfo.getUpdateTime()));
    LogUtils.d(TAG, "localApk.file=" + localApk);

    // Returns null when the expected file is missing or is not a regular file.
    if (!localApk.exists() || !localApk.isFile()) {
      localApk = null;
    }
    return localApk;
  }

  protected void installApk(File local) {
    Intent intent = new Intent();
    intent.setAction(android.content.Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(local),
        "application/vnd.android.package-archive");
    startActivity(intent);
    finish();
  }

  @Override
  public void downloadComplete(Object... params) throws AppException {
  }

  @Override
  public void downloadFailed(Object... params) throws AppException {
    yesText.setText(R.string.dialog_autoupdate);
    yesBtn.setOnClickListener(this);
  }

  @Override
  public void downloadSuccess(Object... params) throws AppException {
    // 安装APK
    if (params != null) {
      // Rebuilds the file path from entity, using the same version and update time the download
      // used, and opens the package installer on it.
      if (entity != null) {
        finish();
        installApk(getLocalApk(entity));
      }
    }
  }

  @Override
  public void onComplete(Object... params) throws AppException {

  }

  @Override
  public void onFailed(Object... params) throws AppException {

  }

  @Override
  public void onSuccess(Object... params) throws AppException {
    if (params != null) {
      Object[] temp = (Object[]) params[1];

      String tag = (String) temp[0];

      if ("serverInfo".equals(tag)) {
        // Results with any other tag are ignored.
        entity = (ServerInfoEntity) params[0];
      }

    }
  }
}
