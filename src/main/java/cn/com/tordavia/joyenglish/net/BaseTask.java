package cn.com.tordavia.joyenglish.net;

import android.os.AsyncTask;

import java.util.UUID;

/**
 * <p>
 * 异步任务基类. Each instance has its own tag, the key under which BaseActivity tracks it with the
 * loading dialog.
 * </p>
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private final String tag;

	public BaseTask() {
		super();
		this.tag = getClass().getName() + "@" + UUID.randomUUID().toString();
	}

	/**
	 * 任务标签，每个实例唯一
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * 任务是否正在执行（已开始、未结束且未被取消）
	 */
	public boolean isRunning() {
		return getStatus() == AsyncTask.Status.RUNNING && !isCancelled();
	}
}
