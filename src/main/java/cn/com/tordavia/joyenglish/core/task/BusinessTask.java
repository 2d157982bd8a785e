package cn.com.tordavia.joyenglish.core.task;

import android.content.Context;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.listener.NullTaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.net.BaseTask;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * <p>
 * 业务异步任务基类. Subclasses do their work in doTask on the background thread and return a
 * SuccessfulTaskResult or a FailedTaskResult; the listener then gets, on the UI thread:
 * </p>
 * <ul>
 * <li>a SuccessfulTaskResult: onSuccess(result, params) through taskSuccess;</li>
 * <li>a FailedTaskResult or null: onFailed(result, params) through taskFailed;</li>
 * <li>an AppException thrown by doTask: onFailed(null, exception), then the exception handler,
 * which skips the exception if the listener marked it processed;</li>
 * <li>and in every case onComplete last.</li>
 * </ul>
 * An AppException thrown by a callback goes to the exception handler as well.
 */
public abstract class BusinessTask extends BaseTask<Object, Object, TaskResult> {

	protected final String TAG = getClass().getSimpleName();

	/**
	 * 运行任务的上下文，通常是发起任务的页面
	 */
	protected Context context;

	/**
	 * 任务监听器
	 */
	private TaskProcessListener listener;

	/**
	 * 异常处理器
	 */
	protected TaskExceptionHander exceptionHandler;

	/**
	 * doTask抛出的异常
	 */
	private AppException exception;

	protected BusinessTask(BaseActivity context) {
		this(context, null);
	}

	protected BusinessTask(BaseActivity context, TaskProcessListener listener) {
		super();
		this.context = context;
		this.listener = listener != null ? listener : new NullTaskProcessListener();
		this.exceptionHandler = new DefaultTaskExceptionHandler(context);
	}

	/**
	 * 执行具体业务（后台线程）
	 */
	protected abstract TaskResult doTask(Object... params) throws AppException;

	@Override
	protected TaskResult doInBackground(Object... params) {
		try {
			return doTask(params);
		} catch (AppException e) {
			this.exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		Object[] values;
		if (exception != null) {
			values = new Object[] { null, exception };
			try {
				listener.onFailed(values);
			} catch (AppException e) {
				exceptionHandler.handle(e);
			}
			exceptionHandler.handle(exception);
		} else if (result instanceof SuccessfulTaskResult) {
			values = new Object[] { result.getResult(), result.getParams() };
			try {
				taskSuccess(result);
			} catch (AppException e) {
				exceptionHandler.handle(e);
			}
		} else {
			values = result != null ? new Object[] { result.getResult(), result.getParams() } : new Object[] { null, null };
			try {
				taskFailed(result);
			} catch (AppException e) {
				exceptionHandler.handle(e);
			}
		}
		try {
			listener.onComplete(values);
		} catch (AppException e) {
			exceptionHandler.handle(e);
		}
	}

	/**
	 * 任务成功：通知监听器. Overrides call super first.
	 */
	protected void taskSuccess(TaskResult result) throws AppException {
		listener.onSuccess(result.getResult(), result.getParams());
	}

	/**
	 * 任务失败：通知监听器. The result is null when doTask returned nothing.
	 */
	protected void taskFailed(TaskResult result) throws AppException {
		if (result != null) {
			listener.onFailed(result.getResult(), result.getParams());
		} else {
			listener.onFailed(null, null);
		}
	}

	/**
	 * 发布任务进度（可在任务外部调用）
	 */
	public void publishTaskProgress(int progress) {
		publishProgress(Integer.valueOf(progress));
	}

	/**
	 * 发布任务进度及提示文字（可在任务外部调用）
	 */
	public void publishTaskProgress(int progress, String text) {
		publishProgress(Integer.valueOf(progress), text);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}
}
