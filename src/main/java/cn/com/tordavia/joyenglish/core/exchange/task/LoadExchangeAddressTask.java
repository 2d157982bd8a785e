/*
 * Asks AwardApi for the address details the user last entered and returns them as a UserEntity in
 * an untagged successful result. The task reads no parameters.
 */
package cn.com.tordavia.joyenglish.core.exchange.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.net.AwardApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class LoadExchangeAddressTask extends BusinessTask {

	private AwardApi httpApi = new AwardApi();

	public LoadExchangeAddressTask(BaseActivity context,
			TaskProcessListener processListener) {
		super(context, processListener);
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		ApiDataEntity<UserEntity> apiResult = httpApi
				.findLastAddressInfo(context);

		// Only getData() is forwarded, with no null check, so the listener receives exactly what
		// the response payload held.
		return new SuccessfulTaskResult<UserEntity>(apiResult.getData());
	}

}
