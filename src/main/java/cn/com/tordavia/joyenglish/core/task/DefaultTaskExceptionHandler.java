package cn.com.tordavia.joyenglish.core.task;

import android.app.Activity;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.LogoutHelper;
import cn.com.tordavia.joyenglish.entity.net.BaseApiEntity;
import cn.com.tordavia.joyenglish.utils.LogUtils;

/**
 * <p>
 * 默认的异步任务异常处理器: an AppException that no listener has processed is shown to the user;
 * a session that was taken over (1001) or has no token (1101) also sends the user back to login.
 * Everything is logged.
 * </p>
 */
public class DefaultTaskExceptionHandler implements TaskExceptionHander {

	private static final String TAG = DefaultTaskExceptionHandler.class.getSimpleName();

	private Activity activity;

	/**
	 * The activity may be null (a task built without one); the exception is then only logged.
	 */
	public DefaultTaskExceptionHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void handle(Exception exception) {
		LogUtils.e(TAG, exception);
		if (!(exception instanceof AppException)) {
			return;
		}
		AppException appException = (AppException) exception;
		// 已被监听器处理过的异常不再提示
		if (appException.isProcessed()) {
			return;
		}
		appException.setProcessed(true);
		if (activity == null) {
			return;
		}
		appException.makeToast(activity);
		if (appException.getCode() == BaseApiEntity.ERROR_CODE_SESSTION_TIMOUT
				|| appException.getCode() == BaseApiEntity.ERROR_CODE_NO_TOKEN) {
			LogoutHelper.doLogout(activity);
		}
	}
}
