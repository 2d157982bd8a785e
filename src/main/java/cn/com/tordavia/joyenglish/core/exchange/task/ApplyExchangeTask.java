/*
 * Submits an award exchange request. doTask unpacks five positional parameters, passes them with
 * the activity context to AwardApi.applyAward, and wraps the returned entity in a successful
 * result tagged "applyExchange" for the listener.
 */
package cn.com.tordavia.joyenglish.core.exchange.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.partwork.task.LoadPartWorkCommentsTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
import cn.com.tordavia.joyenglish.net.AwardApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class ApplyExchangeTask extends BusinessTask {

	private static final String TAG = LoadPartWorkCommentsTask.class
			.getSimpleName();

	private AwardApi awardApi = new AwardApi();

	public ApplyExchangeTask(BaseActivity context,
			TaskProcessListener listener) {
		super(context, listener);
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		// Callers must pass params in this exact order: an Integer id, then number, address,
		// mobile and verification code as Strings. A wrong type or a shorter array fails here, at
		// the cast or the index, before any request is sent.
		int id = (Integer) params[0];
		String number = (String) params[1];
		String address = (String) params[2];
		String mobile = (String) params[3];
		String verifyCode = (String) params[4];

		DefaultApiEntity result = awardApi.applyAward(context, id, number,
				address, mobile, verifyCode);

		return new SuccessfulTaskResult<DefaultApiEntity>(result,
				"applyExchange");
	}

}
