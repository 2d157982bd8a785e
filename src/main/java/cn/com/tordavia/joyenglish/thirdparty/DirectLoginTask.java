package cn.com.tordavia.joyenglish.thirdparty;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.net.LoginApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * Login handed over by the partner school app. Params: the partner's token, the user's province
 * code and the login type ("100"). The login context is returned as params[0] and is not stored
 * here: the listener compares it with the stored user before it saves it on AppContext.
 */
public class DirectLoginTask extends BusinessTask {

	private BaseActivity context;

	public DirectLoginTask(BaseActivity context, TaskProcessListener processListener) {
		super(context, processListener);
		this.context = context;
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		String token = (String) params[0];
		String userProvinceCode = (String) params[1];
		String type = (String) params[2];
		LoginApi.LoginContext loginContext = AppContext.getInstance().getLoginApi()
				.loginDirect((AppContext) context.getApplication(), token, userProvinceCode, type);
		return new SuccessfulTaskResult<LoginApi.LoginContext>(loginContext);
	}
}
