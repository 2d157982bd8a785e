/*
 * Binds a new mobile number to the logged-in user in two steps: request a verification code for
 * the typed number, then submit the number together with the received code. Both steps run through
 * UpdateUserMobileTask. Its first parameter is a button id naming the action, and it attaches that
 * same id to its result, so onSuccess can tell the two replies apart. A successful code request
 * stores the code from the response, locks the number field and starts a 60-second TimeCount that
 * keeps the request button unclickable. Binding compares the typed code with the stored one before
 * contacting the server. When the server returns 0, the user's mobile is updated, an event is
 * posted and the screen closes.
 */
package cn.com.tordavia.joyenglish.ui.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.VerificationCodeEntity;
import cn.com.tordavia.joyenglish.event.UserInfoUpdateEvent;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.ValidateUtils;

import de.greenrobot.event.EventBus;

public class UpdateUserMobileActivity extends ProgressActivity implements
		TaskProcessListener {
	private Button mBinding;
	private Button mGetVerificationCode;
	/**
	 * Filled from the code-request response and compared in the binding click handler. It stays
	 * null until a request succeeds, and equalsIgnoreCase(null) is false, so binding before that
	 * reports a wrong code.
	 */
	private String mRegisteredVCode;
	private EditText mMobile;
	private EditText mVerificationCode;
	private TimeCount time;
	private UserEntity user;
	/**
	 * Written by both click handlers. onSuccess stores whichever number was read at the most
	 * recent click.
	 */
	private String mobileNum;
	private UpdateUserMobileTask updateUserMobileTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same object read here later gets its mobile set and is posted in onSuccess.
		user = mApp.getLoginContext().getUserEntity();
		setContentView(R.layout.activity_update_user_mobile);
	}

	public void showErr(String errMsg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage(errMsg);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}

		}).create();
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			redirectTo();
			return false;
		}
		return false;
	}

	@Override
	public void onComplete(Object... params) throws AppException {
		closeLoadingProgress();
	}

	@Override
	public void onFailed(Object... params) throws AppException {

	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		// Expects params[1] to be an array whose first element is the action id that doTask
		// attached to its result.
		Object[] otherParams = (Object[]) params[1];
		if (((Integer) otherParams[0]) == R.id.get_verificationcode_btn) {
			@SuppressWarnings("unchecked")
			ApiDataEntity<VerificationCodeEntity> vcResult = (ApiDataEntity<VerificationCodeEntity>) params[0];
			// Any result other than 12 or 14 is taken as success, so that response must include
			// data with a verify code.
			if (vcResult.getResult() == 12) { // 该号码已被注册
				showErr("该号码已被使用，请使用其他号码！");
			} else if (vcResult.getResult() == 14) { // 手机号未绑定
				showErr("该号码未绑定。");
			} else {
				mRegisteredVCode = vcResult.getData().getVerifyCode();
				mMobile.setEnabled(false);
				time.start(); // 申请验证码成功,开始倒计时
			}
		} else {
			// For binding, params[0] is the integer from updateMobile. Any non-zero value shows an
			// error and leaves the screen open.
			if (((Integer) params[0]) != 0) {
				showErr("绑定失败，请稍后重试！");
				return;
			}
			user.setMobile(mobileNum);
			EventBus.getDefault().post(new UserInfoUpdateEvent(user));
			redirectTo();
		}
	}

	private void redirectTo() {
		finish();
	}

	class UpdateUserMobileTask extends BusinessTask {

		private UserApi userApi;

		protected UpdateUserMobileTask(BaseActivity context,
				TaskProcessListener processListener) {
			super(context, processListener);
			userApi = new UserApi();
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			// Parameter order is the action id, then the mobile, then, for binding only, the
			// verification code.
			int actionId = (Integer) params[0];
			String mobileStr = (String) params[1];
			TaskResult result = null;
			// An action id other than the two buttons returns a null result.
			if (actionId == R.id.get_verificationcode_btn) {
				ApiDataEntity<VerificationCodeEntity> vcEntity = userApi
						.getMobileVerificationCode(context, mobileStr);
				// The button id passed as the second argument is what onSuccess later reads from
				// params[1].
				result = new SuccessfulTaskResult<ApiDataEntity<VerificationCodeEntity>>(
						vcEntity, R.id.get_verificationcode_btn);

			} else if (actionId == R.id.binding_btn) {
				int updateResult = userApi.updateMobile(context, mobileStr,
						(String) params[2]);
				result = new SuccessfulTaskResult<Integer>(updateResult,
						R.id.binding_btn);
			}
			return result;
		}

	}

	@Override
	protected void renderPage() {

	}

	@Override
	protected int getMenuTitleResId() {
		return R.string.pageMenu_bind_mobile;
	}

	@Override
	protected void initContentView(View contentView) {
		mMobile = (EditText) contentView.findViewById(R.id.mobile_edit);
		mVerificationCode = (EditText) contentView
				.findViewById(R.id.verification_code_edit);
		mGetVerificationCode = (Button) contentView
				.findViewById(R.id.get_verificationcode_btn);
		mBinding = (Button) contentView.findViewById(R.id.binding_btn);
		// 60000 ms total with a 1000 ms tick, so the button label counts down once per second.
		time = new TimeCount(60000, 1000);
		// 填充原有手机号
		if (TextUtils.isEmpty(user.getMobile())) {
			mMobile.setHint("请输入手机号");
		} else {
			mMobile.setText(user.getMobile().trim());
		}
		mGetVerificationCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUserMobileTask = new UpdateUserMobileTask(
						UpdateUserMobileActivity.this,
						UpdateUserMobileActivity.this);
				mobileNum = mMobile.getText().toString().trim();
				if (!ValidateUtils.isMobile(mobileNum)) {
					showErr("请输入正确的手机号!");
				} else {
					// Unlike binding, the code request shows no loading dialog.
					updateUserMobileTask.execute(R.id.get_verificationcode_btn,
							mobileNum);
				}
			}
		});
		mBinding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateUserMobileTask = new UpdateUserMobileTask(
						UpdateUserMobileActivity.this,
						UpdateUserMobileActivity.this);
				mobileNum = mMobile.getText().toString().trim();
				String verification = mVerificationCode.getText().toString()
						.trim();
				if (!ValidateUtils.isMobile(mobileNum)) {
					showErr("请输入正确的手机号!");
				} else if (!TextUtils.isEmpty(verification)) {
					// Comparison ignores case and uses the trimmed input, so "ab12" matches a
					// stored "AB12".
					if (verification.equalsIgnoreCase(mRegisteredVCode)) {
						updateUserMobileTask.execute(R.id.binding_btn,
								mobileNum, verification);
						// The loading dialog is shown only once the local code check has passed.
						showLoadingDialog("正在绑定手机号，请稍后...",
								updateUserMobileTask);
					} else {
						showErr("验证码输入错误!");
					}

				} else {
					showErr("请输入验证码!");
				}

			}
		});

	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Finishing re-enables only the button. The mobile field stays disabled from the
			// successful request.
			mGetVerificationCode.setText("重新获取验证码");
			mGetVerificationCode.setClickable(true);
			mGetVerificationCode.setBackgroundResource(R.drawable.selector_button_6);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mGetVerificationCode.setBackgroundResource(R.drawable.shape_button_dark);
			// Clickability is cleared on every tick, so the button stays unclickable for the whole
			// countdown.
			mGetVerificationCode.setClickable(false);
			// Integer division drops the fraction; for example, 45500 ms left shows "45秒后可重新发送".
			mGetVerificationCode.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}
	}
}
