/*
 * Loads a single award by id through AwardApi.findAwardById and returns its AwardEntity in an
 * untagged successful result.
 */
package cn.com.tordavia.joyenglish.core.exchange.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.AwardEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.net.AwardApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class LoadExchangeDetailTask extends BusinessTask {

	private AwardApi awardApi = new AwardApi();

	public LoadExchangeDetailTask(BaseActivity context,
			TaskProcessListener listener) {
		super(context, listener);
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		// params[0] must be the award id as an Integer. A missing argument throws
		// ArrayIndexOutOfBoundsException and any other type throws ClassCastException, both before
		// the request is made.
		ApiDataEntity<AwardEntity> result = awardApi.findAwardById(context,
				(Integer) params[0]);

		return new SuccessfulTaskResult<AwardEntity>(result.getData());
	}

}
