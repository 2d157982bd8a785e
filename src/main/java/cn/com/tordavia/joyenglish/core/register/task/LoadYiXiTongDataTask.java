/*
 * Looks up a user in the YiXiaoTong service with the token and province code given at
 * construction. It then either hands the returned login name to LoginForThirdPartTask or reports
 * the service's message on the default EventBus. All the work happens inside doTask, since no
 * taskSuccess override is defined here.
 */
package cn.com.tordavia.joyenglish.core.register.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.YiXiaoTongEntity;
import cn.com.tordavia.joyenglish.event.YiXiaoTongErrotEvent;
import cn.com.tordavia.joyenglish.net.YiXiaoTongApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

public class LoadYiXiTongDataTask extends BusinessTask {

	private BaseActivity context;
	private String token;
	private String userProvinceCode;

	public LoadYiXiTongDataTask(BaseActivity context, String token, String userProvinceCode) {
		super(context);
		this.context = context;
		this.token = token;
		this.userProvinceCode = userProvinceCode;
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		YiXiaoTongApi yiXiaoTongApi = new YiXiaoTongApi();
		YiXiaoTongEntity yiXiaoTongEntity = yiXiaoTongApi.getEntity(context,token,userProvinceCode);
		// The null check comes first, so a missing code takes the error branch instead of
		// throwing.
		if (yiXiaoTongEntity.getCode()!=null && yiXiaoTongEntity.getCode().equals("200")){
			// The login name becomes the third-party code and the username becomes the nickname.
			// No icon is passed, and the activity's AssetManager is supplied as that task's
			// params[0].
			new LoginForThirdPartTask(context,yiXiaoTongEntity.getResult().getLoginname(),"YiXiaoTong",yiXiaoTongEntity.getResult().getUsername(),null).execute(context.getAssets());
		}else {
			EventBus.getDefault().post(new YiXiaoTongErrotEvent(yiXiaoTongEntity.getMsg()));
		}


		return null;
	}

}
