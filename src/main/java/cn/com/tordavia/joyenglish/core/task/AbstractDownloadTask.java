/*
 * Base for download tasks that report progress to a shared ProgressUpdater under their own key. A
 * task made with the no-argument constructor has no context. init must therefore supply the
 * context, dialog, updater and key before the task runs or reports progress.
 */
package cn.com.tordavia.joyenglish.core.task;

import android.app.Activity;
import android.content.Context;

import cn.com.tordavia.joyenglish.core.ProgressUpdater;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * <p>
 * 下载特定业务资源的抽象任务
 * </p>
 */
public abstract class AbstractDownloadTask extends BusinessTask {

	/**
	 * 下载对话框
	 */
	protected BaseActivity downloadDialog;

	protected ProgressUpdater progressUpdater;
	protected String key;

	protected AbstractDownloadTask(BaseActivity context) {
		super(context);
	}

	public AbstractDownloadTask() {
		super(null);
	}

	/**
	 * 初始化任务组件
	 * 
	 * @param context
	 *            运行任务的当前页上下文
	 * @param progressUpdater
	 *            进度管理器
	 * @param key
	 *            用于区分各个业务下载任务的进度
	 */
	public void init(Context context, BaseActivity downloadDialog,
			ProgressUpdater progressUpdater, String key) {
		this.context = context;
		this.downloadDialog = downloadDialog;
		// The context must be an Activity, because the exception handler is built from it by a
		// cast.
		this.exceptionHandler = new DefaultTaskExceptionHandler(
				(Activity) context);
		this.progressUpdater = progressUpdater;
		this.key = key;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);

		if (values == null) {
			return;
		}

		// Callers must publish an Integer progress as the first value. An optional second String
		// value becomes the text; otherwise null is sent.
		int progresss = (Integer) values[0];
		String text = null;
		if (values.length > 1) {
			text = (String) values[1];
		}

		progressUpdater.publishProgress(key, progresss, text);
	}

}
