/*
 * Lets the user set a new password in one of two modes, chosen by the launching intent's "mobile"
 * extra. Any value other than "0" selects forgotten-password mode: ChangePasswordTask sends the
 * change through LoginApi with the record id, then LoginTask logs in again with the new password.
 * A value of "0" selects ordinary mode: UpdateUserPwdTask sends the stored and new passwords
 * through UserApi, and the result comes back to this activity's onSuccess and onComplete. The
 * button handler in initContentView validates both fields before starting either task, and every
 * successful change saves the new password under "password" in preferences.
 */
package cn.com.tordavia.joyenglish.ui.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.net.LoginApi;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.MainActivity;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.CroutonUtils;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;
import cn.com.tordavia.joyenglish.utils.ValidateUtils;

public class UpdateUserPwdActivity extends ProgressActivity implements
		TaskProcessListener {

	/**
	 * Becomes true whenever the "mobile" extra is not "0", including when it is absent, because
	 * "0".equals(null) is false.
	 */
	private boolean isForget = false;
	private String mobile;
	/**
	 * Set only in forgotten-password mode; ChangePasswordTask passes it to
	 * LoginApi.changePassword.
	 */
	private String recordId;
	/**
	 * Set only in forgotten-password mode; LoginTask hands it to AppContext.loginVerify.
	 */
	private AssetManager manager;
	//新密码: 新密码---> 确认密码
	private EditText mNewPwd, mConfirmPwd;
	private Button mBinding;

	/**
	 * A fresh instance of one of these is created on each click, depending on isForget; the other
	 * field keeps its earlier value.
	 */
	private ChangePasswordTask changePasswordTask;
	private UpdateUserPwdTask updateUserPwdTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras the activity shows an error and finishes before any layout is set.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			CroutonUtils.showError(this, "数据错误");
			finish();
			return;
		}
		mobile = extras.getString("mobile");
		if (!"0".equals(mobile)) {
			// 如果是忘记密码修改
			recordId = extras.getString("recordId");
			manager = getAssets();
			isForget = true;
		}

		setContentView(R.layout.activity_update_user_pwd);
	}

	/**
	 * Shows a dialog whose only button just dismisses it; the activity stays open.
	 */
	public void showErr(String errMsg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(UpdateUserPwdActivity.this);
		dialog.setTitle("提示");
		dialog.setMessage(errMsg);
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity, and every key returns false, so none is reported as
		// handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			redirectTo();
		}
		return false;
	}

	@Override
	public void onComplete(Object... params) throws AppException {
		// Reached only for tasks built with this activity as listener, which here means
		// UpdateUserPwdTask.
		closeLoadingProgress();
	}

	@Override
	public void onFailed(Object... params) throws AppException {
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		// Expects params[0] to be an Integer code and params[1] to be an Object[] holding the new
		// password first; any other shape fails the casts.
		int code = (Integer) params[0];
		Object[] otherParams = (Object[]) params[1];
		final String newPwd = (String) otherParams[0];
		// Code 0 means success; any other code shows the failure dialog and keeps the page open.
		if (code == 0) {
			//保存新密码，以便再次登录
			SpfUtils.keepPreference(this, "password", newPwd);
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("提示");
			dialog.setMessage("修改成功!");
			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							redirectTo();
						}
					}).create();
			dialog.show();
		} else {
			showErr("修改密码失败!");
		}

	}

	private void redirectTo() {
		finish();
	}

	/**
	 * Clears stored config and course data, keeps the mobile as "loginCode", then opens
	 * MainActivity; only LoginTask's success path calls it.
	 */
	private void redirectToLogin() {
		UserDbUtils.cleanConfigAndCourse(super.getDbHelper());
		//保存登录账号，以供再次登录
		SpfUtils.keepPreference(this, "loginCode", mobile);
		startActivity(MainActivity.class);
		finish();
	}

	@Override
	protected void renderPage() {

	}

	@Override
	protected int getMenuTitleResId() {
		return R.string.pageMenu_modify_password;
	}

	@Override
	protected void initContentView(View contentView) {
		mConfirmPwd = (EditText) contentView
				.findViewById(R.id.new_pwd_confirm_edit);
		mNewPwd = (EditText) contentView.findViewById(R.id.new_pwd_edit);

		mBinding = (Button) contentView.findViewById(R.id.update_pwd_btn);
		mBinding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task is built before validation, so a failed check leaves an unexecuted task
				// in the field.
				if (isForget) {
					changePasswordTask = new ChangePasswordTask(
							UpdateUserPwdActivity.this);
				} else {
				updateUserPwdTask = new UpdateUserPwdTask(
							UpdateUserPwdActivity.this,
							UpdateUserPwdActivity.this);
				}

				String newPwdNum = mNewPwd.getText().toString().trim();
				String ConfirmPwdNum = mConfirmPwd.getText().toString().trim();
				// Both values are trimmed first, so input made only of spaces counts as empty.
				if (!TextUtils.isEmpty(ConfirmPwdNum)
						&& !TextUtils.isEmpty(newPwdNum)) {
					if (ValidateUtils.ispwd(newPwdNum)) {
						//检查新密码是否与原始密码一致
						String pwdStr = SpfUtils.getPreference(
								UpdateUserPwdActivity.this, "password")
								.toString();
						// Both comparisons ignore case, so "Abc123" matches "abc123" for the
						// old-password check and for the confirmation check.
						if (pwdStr.equalsIgnoreCase(newPwdNum)) {
							showErr("新密码不能与原始密码一致!");
						}
						//检查两次输入密码是否一致
						else if (!ConfirmPwdNum.equalsIgnoreCase(newPwdNum)) {
							showErr("确认密码与新密码不一致!");
						} else {

							// Forgotten-password mode sends only the new password; ordinary mode
							// also sends the stored password as the old one.
							if (isForget) {		
								//修改密码
								changePasswordTask.execute(newPwdNum);
								showLoadingDialog("正在修改密码，请稍后...",
										changePasswordTask);
							} else {
								updateUserPwdTask.execute(pwdStr, newPwdNum);
								showLoadingDialog("正在修改密码，请稍后...",
										updateUserPwdTask);
							}

						}
					} else {
						showErr("请输入正确格式的密码,只允许6~16位字母或数字");
					}
				} else {
					// Asks for the confirmation only when the new password is filled and the
					// confirmation is empty; every other empty case, including both fields empty,
					// asks for the new password.
					if (StringUtils.isNotEmpty(newPwdNum)
							&& StringUtils.isEmpty(ConfirmPwdNum)) {
						showErr("请填写确认密码!");
					} else {
						showErr("请输入新密码!");
					}
				}

			}
		});
	}

	/**
	 * 忘记密码-->修改密码
	 */
	class ChangePasswordTask extends BusinessTask {

		private LoginApi loginApi;
		private BaseActivity context;

		/**
		 * No listener is passed, so the result is handled in this task's own taskSuccess rather
		 * than the activity's onSuccess; context is kept to start LoginTask later.
		 */
		protected ChangePasswordTask(BaseActivity context) {
			super(context);
			this.context = context;
			loginApi = new LoginApi();
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			String newPwdStr = (String) params[0];
			int result = this.loginApi.changePassword(mContext, recordId, mobile,
					newPwdStr);
			// Packs the server code as the result and the new password as the first param;
			// taskSuccess reads both back.
			return new SuccessfulTaskResult<Object>(result,newPwdStr);
		}

		@Override
		protected void taskSuccess(TaskResult result) throws AppException {
			super.taskSuccess(result);
			int code = (Integer) result.getResult();
			final String newPwd = (String) result.getParams()[0];
			closeLoadingProgress();
			// A non-zero code only closes the loading dialog, with no message shown.
			if (code == 0) {
				//保存新密码，以便再次登录
				SpfUtils.keepPreference(UpdateUserPwdActivity.this,
						"password", newPwd);
				AlertDialog.Builder dialog = new AlertDialog.Builder(UpdateUserPwdActivity.this);
				dialog.setTitle("提示");
				dialog.setMessage("修改成功!");
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The re-login starts only after the user confirms, using the
								// mobile as the login name.
								LoginTask loginTask = new LoginTask(context);
								loginTask.execute(mobile, newPwd);								
							}
						}).create();
				dialog.show();
			}

		}
	}	
	
	class LoginTask extends BusinessTask {
		protected LoginTask(BaseActivity context) {
			super(context);
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			// params[0] is the login name and params[1] the password, in the order that
			// ChangePasswordTask passes them.
			String loginStr = (String) params[0];
			String pwdStr = (String) params[1];
			AppContext ac = (AppContext) getApplication();
			boolean isLogin = ac.loginVerify(loginStr, pwdStr, manager);
			// The login status is saved to preferences before the result is returned, whether the
			// login succeeded or not.
			SpfUtils.updateUserLoginStatu(context, isLogin);
			return isLogin ? new SuccessfulTaskResult<Object>(isLogin)
					: new FailedTaskResult<Object>(isLogin);
		}

		@Override
		protected void taskSuccess(TaskResult result) throws AppException {
			super.taskSuccess(result);
			// After a successful re-login the stored data is cleared and MainActivity opens.
			redirectToLogin();
		}

		@Override
		protected void taskFailed(TaskResult result) throws AppException {
			super.taskFailed(result);
			String message = "登录失败,账号或密码输入错误!";
			AlertDialog.Builder dialog = new AlertDialog.Builder(UpdateUserPwdActivity.this);
			dialog.setTitle("提示");
			dialog.setMessage(message);
			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).create();
			dialog.show();
		}
	}

	/**
	 * 修改密码
	 */
	class UpdateUserPwdTask extends BusinessTask {
		private UserApi userApi;

		/**
		 * Passing the activity as listener routes this task's outcome to the activity's onSuccess
		 * and onComplete.
		 */
		protected UpdateUserPwdTask(BaseActivity context,
				TaskProcessListener processListener) {
			super(context, processListener);
			this.userApi = new UserApi();
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			String oldPwdStr = (String) params[0];
			String newPwdStr = (String) params[1];
			// oldPwdStr is the password read from preferences by the click handler, not one the
			// user typed.
			int result = this.userApi.updateUserPassword(context, oldPwdStr,
					newPwdStr);
			//回传新密码至异步完成任务
			return new SuccessfulTaskResult<Object>(result, newPwdStr);
			
		}
	}
}
