/*
 * Refreshes the logged-in user's balances. doTask fetches them through UserApi.findUserMoney, and
 * taskSuccess copies money and school money into the shared login user held by AppContext. It then
 * posts a MoneyUpdateEvent on the default EventBus so that subscribers receive both new values.
 */
package cn.com.tordavia.joyenglish.core.exchange.task;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.event.MoneyUpdateEvent;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

public class LoadUserMoneyTask extends BusinessTask {

	private UserApi httpApi = new UserApi();

	public LoadUserMoneyTask(BaseActivity context) {
		super(context);
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		ApiDataEntity<UserEntity> apiResult = httpApi.findUserMoney(context);

		return new SuccessfulTaskResult<UserEntity>(apiResult.getData());
	}

	@Override
	protected void taskSuccess(TaskResult result) throws AppException {
		super.taskSuccess(result);

		UserEntity uentity = (UserEntity) result.getResult();
		// Both balances are written to the login user before the event is posted, so a subscriber
		// that reads AppContext in its handler already sees the new values.
		AppContext.getInstance().getLoginUserEntity()
				.setMoney(uentity.getMoney());
		AppContext.getInstance().getLoginUserEntity()
				.setSchoolMoney(uentity.getSchoolMoney());
		EventBus.getDefault().post(
				new MoneyUpdateEvent(uentity.getMoney(), uentity
						.getSchoolMoney()));

	}

}
