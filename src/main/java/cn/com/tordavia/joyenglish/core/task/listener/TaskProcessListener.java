/*
 * Callbacks through which a task reports its outcome. Each may throw AppException, and values
 * carry whatever the task passes for display.
 */
package cn.com.tordavia.joyenglish.core.task.listener;

import cn.com.tordavia.joyenglish.AppException;

public interface TaskProcessListener {

	/**
	 * 处理任务成功，可以使用values携带屏显参数
	 */
	public void onSuccess(Object... values) throws AppException;

	/**
	 * 处理任务失败，可以使用values携带屏显参数
	 */
	public void onFailed(Object... values) throws AppException;

	/**
	 * 处理任务完成，可以使用values携带屏显参数
	 */
	public void onComplete(Object... values) throws AppException;

}
