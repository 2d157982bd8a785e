/*
 * Abstract dialog-styled activity that downloads one course unit's zip and then hands off to a
 * subclass screen. onCreate sizes the window and calls init, which binds the views, starts
 * HttpDownloadService when the button is tapped, and registers a DownloadProgressReceiver that
 * drives a CourseDownloadHandler and reports back to this activity as the listener. renderPage
 * reads the unit's data from the intent extras on every onStart and again when the network
 * returns. On success the subclass's redirectToPage opens the next screen and this activity
 * finishes; onDestroy stops the download and unregisters the receiver.
 */
package cn.com.tordavia.joyenglish.ui.textbook;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.DownloadProgressReceiver;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.core.autoupdate.DownloadProcessListener;
import cn.com.tordavia.joyenglish.core.course.task.DownloadCourseTask;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.service.HttpDownloadService;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.NetworkUtils;
import cn.com.tordavia.joyenglish.utils.StringUtils;

import java.io.File;

/**
 * 下载课程
 * 
 */
public abstract class DownloadCourseActivity extends BaseActivity implements View.OnClickListener, DownloadProcessListener {
	protected View closeBtn;
	protected ImageView downloadBtn;
	protected TextView downloadText;
	protected TextView progressText;
	protected TextView progressLabel;
	protected TextView updateLabel;
	protected TextView errorText;
	protected ProgressBar progressBar;
	/**
	 * Registered at the end of init and unregistered in onDestroy.
	 */
	protected BroadcastReceiver downloadReceiver;

	/**
	 * Taken from the "id" extra; it keys the download in HttpDownloadService and names the local
	 * directory removed on close.
	 */
	protected String unitId;
	protected String unitName;
	protected String unitDescp;
	protected String imageUrl;
	/**
	 * Boxed from getInt, so it is 0 when the "version" extra is missing.
	 */
	protected Integer version;
	protected String zipUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_download_course);
		// 对话框宽度为屏幕宽度的70%，高度与宽度相同
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
		// For a 1080-pixel-wide display, the width is 756 and the height is set to match, giving a
		// 756 by 756 square.
		params.width = (int) (display.getWidth() * 0.7);
		params.height = params.width;
		getWindow().setAttributes(params);

		// Runs after setContentView because init looks up views in this layout.
		init();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-reads the extras and redraws each time the activity becomes visible.
		renderPage();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_download_course_closebtn) {
			// Closing works only while progress is at most 80: at 50 the dialog finishes and the
			// partial unit directory is deleted; at 81 the tap does nothing.
			if (progressBar.getProgress() <= 80) {
				this.finish();
				// finish only schedules teardown, so the deletion below still runs in this call.
				File descDir = new File(FileUtils.getDescDir(this, unitId));
				if (descDir != null && descDir.exists()) {
					FileUtils.delete(descDir);
				}
			}
		}

	}

	@Override
	protected void networkChanged(boolean isConnected, boolean isWifi) {
		// On disconnect, hides every progress widget, stops the button animation if
		// CourseDownloadHandler has already put one on it, disables the button and shows the error
		// text.
		if (!isConnected) {
			progressBar.setVisibility(View.GONE);
			progressBar.setProgress(0);
			Drawable drawable = downloadBtn.getDrawable();
			if (drawable instanceof AnimationDrawable) {
				AnimationDrawable tempAnimation = (AnimationDrawable) downloadBtn.getDrawable();
				tempAnimation.stop();
			}
			downloadBtn.setVisibility(View.GONE);
			downloadBtn.setEnabled(false);
			downloadText.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
			progressLabel.setVisibility(View.GONE);
			updateLabel.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
		}
		else {
			// On reconnect, re-enables the button and redraws; the progress bar's visibility is
			// left unchanged here.
			downloadBtn.setVisibility(View.VISIBLE);
			downloadBtn.setEnabled(true);
			downloadText.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.GONE);
			progressLabel.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);

			renderPage();
		}
	}

	protected void renderPage() {
		Intent intent = super.getIntent();

		// The launching intent must carry extras; each value is read from them directly.
		unitId = intent.getExtras().getString("id");
		version = intent.getExtras().getInt("version");
		zipUrl = intent.getExtras().getString("zipUrl");
		imageUrl = intent.getExtras().getString("imageUrl");
		unitDescp = intent.getExtras().getString("unitDescp");
		unitName = intent.getExtras().getString("name");
		// getBoolean gives false for a missing key, so no update hint appears by default.
		Boolean versionUpdate = intent.getExtras().getBoolean("versionUpdate");

		// 加载背景图片
		if (StringUtils.isNotEmpty(imageUrl)) {
			ImageView backView = (ImageView) super.findViewById(R.id.img_download_course_bg);
			ImageLoaderHelper.displayImage(backView, imageUrl);
		}

		// 单元简介
		((TextView) super.findViewById(R.id.text_download_course_descp)).setText(unitDescp);

		// 课程有更新给出更新提示
		if (versionUpdate) {
			updateLabel.setVisibility(View.VISIBLE);
			downloadText.setVisibility(View.GONE);
		}

		// 没有在Wifi模式下给出提示
		if (!NetworkUtils.isWifi(this)) {
			downloadText.setVisibility(View.VISIBLE);
			downloadText.setText("文件较大，建议使用WIFI下载");
		}

	}

	protected void init() {

		downloadBtn = (ImageView) super.findViewById(R.id.img_download_course_btn);
		downloadBtn.setEnabled(true);
		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The task class name tells the service how to handle the downloaded file; the
				// button stays disabled to block repeat taps until downloadComplete re-enables it.
				HttpDownloadService.startDownload(DownloadCourseActivity.this, unitId, zipUrl, DownloadCourseTask.class.getName());
				downloadBtn.setEnabled(false);
			}

		});
		progressBar = (ProgressBar) super.findViewById(R.id.probar_download_course_progress);
		// 下载文件的提示
		downloadText = (TextView) super.findViewById(R.id.text_download_course_tishi);
		// 进度
		progressText = (TextView) super.findViewById(R.id.text_download_course_jindu);
		// 进度
		progressLabel = (TextView) super.findViewById(R.id.text_download_course_tishi2);
		// 再版提示
		updateLabel = (TextView) super.findViewById(R.id.text_download_course_version_update);
		errorText = (TextView) super.findViewById(R.id.text_download_course_error);
		// 随机提示
		TextView tipText = (TextView) super.findViewById(R.id.text_download_course_tip);
		tipText.setText(ConfigHelper.getRandomTip());

		// The handler drives the same widget instances that networkChanged hides and shows.
		downloadReceiver = new DownloadProgressReceiver(this, this, new CourseDownloadHandler(progressBar, downloadText, progressText, progressLabel,
				downloadBtn));
		closeBtn = super.findViewById(R.id.layout_download_course_closebtn);
		closeBtn.setOnClickListener(DownloadCourseActivity.this);

		// 添加广播监听器
		IntentFilter filter = new IntentFilter();
		filter.addAction("DOWNLOAD_PROGRESS_RECEIVER");
		// Only broadcasts with this action reach the receiver; init runs once from onCreate, which
		// matches the single unregister in onDestroy.
		super.registerReceiver(downloadReceiver, filter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Runs on every destroy, including after a successful download and after close.
		HttpDownloadService.stopDownload(this, unitId);
		if (downloadReceiver != null) {
			super.unregisterReceiver(downloadReceiver);
		}
	}

	@Override
	public void downloadSuccess(Object... params) throws AppException {
		// Redirects only when params is non-null; the next screen is started before this one
		// finishes.
		if (params != null) {
			redirectToPage();
			DownloadCourseActivity.this.finish();
		}
	}

	@Override
	public void downloadComplete(Object... params) throws AppException {
		// Re-enables the button so another download can be started.
		downloadBtn.setEnabled(true);
	}

	@Override
	public void downloadFailed(Object... params) throws AppException {
	}



	/**
	 * Implemented by subclasses to start the screen that follows a successful download; it is
	 * called from downloadSuccess just before finish.
	 */
	protected abstract void redirectToPage();
}
