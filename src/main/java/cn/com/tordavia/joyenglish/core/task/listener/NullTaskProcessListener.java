/*
 * Listener for tasks whose caller needs no callbacks: success, failure and completion all ignore
 * their values and return without throwing.
 */
package cn.com.tordavia.joyenglish.core.task.listener;

import cn.com.tordavia.joyenglish.AppException;

/**
 * 空任务监听器，不做任何处理
 * 
 */
public class NullTaskProcessListener implements TaskProcessListener {
	@Override
	public void onSuccess(Object... values) throws AppException {
	}

	@Override
	public void onFailed(Object... values) throws AppException {
	}

	@Override
	public void onComplete(Object... values) throws AppException {
	}
}
