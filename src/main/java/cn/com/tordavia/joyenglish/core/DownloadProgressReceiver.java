/*
 * Broadcast receiver that forwards download progress to a progress handler and a download listener
 * for one activity. A broadcast is handled only while the activity is not finishing, and only if
 * the activity is an AutoupdateDialog or the broadcast "id" extra matches the activity intent "id"
 * extra, ignoring case. Progress of 100 or more is capped at 100 and reported as success, below 1
 * as failure, and the handler gets the value and message. Any exception is logged and the
 * broadcast ignored.
 */
package cn.com.tordavia.joyenglish.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.tordavia.joyenglish.core.autoupdate.DownloadProcessListener;
import cn.com.tordavia.joyenglish.core.autoupdate.NullDownloadProcessListener;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.dialog.AutoupdateDialog;
import cn.com.tordavia.joyenglish.utils.LogUtils;

public class DownloadProgressReceiver extends BroadcastReceiver {

	private static final String TAG = DownloadProgressReceiver.class.getSimpleName();

	public static final String DOWNLOAD_PROGRESS_RECEIVER = "DOWNLOAD_PROGRESS_RECEIVER";

	private DownloadProcessListener downloadProcessListener;

	private AbstractProgressHandler progressHandler = null;

	private BaseActivity activity;

	public DownloadProgressReceiver(BaseActivity activity,
			DownloadProcessListener downloadProcessListener,
			AbstractProgressHandler progressHandler) {
		super();
		this.activity = activity;
		this.progressHandler = progressHandler;
		// A null listener is replaced by NullDownloadProcessListener, so onReceive calls the
		// listener without null checks.
		if (downloadProcessListener == null) {
			this.downloadProcessListener = new NullDownloadProcessListener();
		} else {
			this.downloadProcessListener = downloadProcessListener;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (activity != null && !activity.isFinishing()) {

				String currentUnitId = null;
				if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
					currentUnitId = activity.getIntent().getExtras().getString("id");
				}

				// If the broadcast has no "id" extra, getString returns null and the call on it
				// throws; the catch below absorbs it.
				if (activity.getClass().getName().equals(AutoupdateDialog.class.getName())
						|| intent.getExtras().getString("id")
								.equalsIgnoreCase(currentUnitId)) {
					// getInt returns 0 when the extra is missing, so a broadcast without
					// "progress" reaches the failure branch when a handler is present. Example:
					// 150 becomes 100 and triggers downloadSuccess.
					Integer progress = intent.getExtras().getInt("progress");
					String msg = intent.getExtras().getString("msg");

					if (progressHandler != null && progress != null) {
						if (progress.intValue() >= 100) {
							progress = 100;
							downloadProcessListener.downloadSuccess();
						} else if (progress.intValue() < 1) {
							downloadProcessListener.downloadFailed();
						}
						progressHandler.setProgress(progress, msg);
					}

					// Runs for every matching broadcast, including intermediate progress and when
					// there is no handler.
					downloadProcessListener.downloadComplete();
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG,e);
		}
	}


}
