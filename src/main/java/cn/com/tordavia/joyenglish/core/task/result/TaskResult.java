package cn.com.tordavia.joyenglish.core.task.result;

/**
 * <p>
 * 异步任务结果：result is the payload handed to the listener as values[0], params the tags
 * (values[1]). Whether the task succeeded is told by the subclass.
 * </p>
 */
public abstract class TaskResult<T> {

	private T result;
	private Object[] params;

	/**
	 * The result is taken as Object and cast, so callers may pass any payload (a message, an
	 * entity, a flag) whatever T they name.
	 */
	@SuppressWarnings("unchecked")
	protected TaskResult(Object result, Object... params) {
		this.result = (T) result;
		this.params = params;
	}

	public T getResult() {
		return result;
	}

	public Object[] getParams() {
		return params;
	}
}
