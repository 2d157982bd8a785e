/*
 * Fetches the configuration through VipApi.getConfig and returns the ConfigGuidEntity as a
 * successful result tagged "1". It takes no request inputs beyond the activity and listener.
 */
package cn.com.tordavia.joyenglish.ui.vip.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.ConfigGuidEntity;

public class GetConfigTask extends BusinessTask {

	private VipApi httpApi = new VipApi();

	public GetConfigTask(BaseActivity context, TaskProcessListener processListener) {
		super(context, processListener);
	}

	@Override
	public TaskResult doTask(Object... params) throws AppException {
		// doTask ignores its params; an AppException from getConfig propagates out without a
		// result.
		ApiDataEntity<ConfigGuidEntity> apiResult = httpApi.getConfig(context);
		return new SuccessfulTaskResult<ConfigGuidEntity>(apiResult.getData(), "1");
	}

}
