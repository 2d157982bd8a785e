package cn.com.tordavia.joyenglish.core.task.result;

/**
 * 任务失败的结果，交给监听器的onFailed
 * <p>
 * It extends the raw TaskResult, so a task may return it where its doTask names another payload
 * type (TaskResult&lt;X&gt;); getResult still gives T.
 * </p>
 */
@SuppressWarnings("rawtypes")
public class FailedTaskResult<T> extends TaskResult {

	public FailedTaskResult(Object result, Object... params) {
		super(result, params);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getResult() {
		return (T) super.getResult();
	}
}
