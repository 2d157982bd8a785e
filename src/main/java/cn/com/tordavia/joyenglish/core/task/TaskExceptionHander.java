package cn.com.tordavia.joyenglish.core.task;

/**
 * 
 * <p>
 * 异步任务异常处理器
 * </p>
 */
public interface TaskExceptionHander {

	/**
	 * 异常处理
	 * 
	 * @param exception
	 */
	public void handle(Exception exception);

}
