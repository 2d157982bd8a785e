/*
 * Verifies a third-party login through AppContext and routes the user by the outcome: a known
 * account goes to MainActivity, and otherwise the user goes to the third-party registration
 * screen. doTask turns the provider name into a type code and runs the check, and taskSuccess acts
 * on the boolean result.
 */
package cn.com.tordavia.joyenglish.core.register.task;

import android.content.Intent;
import android.content.res.AssetManager;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.ui.MainActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.register.RegisteredForThirdPartActivity;
import cn.com.tordavia.joyenglish.utils.SpfUtils;

public class LoginForThirdPartTask extends BusinessTask {

	private BaseActivity context;
	private String code;
	private String type;
	private String nickName;
	private String userIcon;

	public LoginForThirdPartTask(BaseActivity context, String code, String type, String nickName, String userIcon) {
		super(context);
		this.context = context;
		this.code = code;
		this.type = type;
		this.nickName = nickName;
		this.userIcon = userIcon;
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {

		// Maps provider names to type codes; for example "Wechat" becomes "2", and any other name
		// is left unchanged. The field itself is overwritten, so taskSuccess stores and forwards
		// the numeric form.
		if (type.equals("QQ")) {
			type = "1";
		} else if (type.equals("Wechat")) {
			type = "2";
		} else if (type.equals("YiXiaoTong")) {
			type = "100";
		}

        // Callers must pass an AssetManager as the first execute parameter.
        AssetManager am = (AssetManager)params[0];
        boolean isLogin = AppContext.getInstance().loginForThirdPartVerify(code, type,am );
		return new SuccessfulTaskResult<>(isLogin); //第三方登录结果
	}

	@Override
	protected void taskSuccess(TaskResult result) throws AppException {
		super.taskSuccess(result);

		//关闭转圈控制器
		context.closeLoadingProgress();
		//获取第三方登录结果
		boolean flag = (boolean) result.getResult();
		if (flag) {
			//不显示转圈效果、Toast吐司、直接跳转首页
			SpfUtils.keepPreference(context, "code", code); //第三方登录的用户
			SpfUtils.keepPreference(context, "type", type); //第三方登录类型
			Intent intent = new Intent(context, MainActivity.class);
			context.startActivity(intent);
			// Finishing removes the login screen from the back stack; the registration branch
			// keeps it open.
			context.finish();
		} else {
			//跳转到第三方注册
			Intent intent = new Intent(context, RegisteredForThirdPartActivity.class);
			intent.putExtra("nickName", nickName); //第三方登录用户昵称
			intent.putExtra("userIcon", userIcon); //第三方登录用户头像
			intent.putExtra("code", code);
			intent.putExtra("type", type);
			context.startActivity(intent);
		}
	}

	@Override
	protected void taskFailed(TaskResult result) throws AppException {
		super.taskFailed(result);
		// On failure only the loading indicator is cleared; no navigation happens.
		context.closeLoadingProgress();
	}
}
