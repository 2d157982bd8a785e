/*
 * Runs the first registration step: the user picks a teacher or student role, accepts the licence,
 * enters a mobile number, requests a verification code and then types that code to continue to
 * RegisteredInfoActivity. onClick handles every button. Code requests go through
 * RegisteredMobileCheckTask, whose response reaches onSuccess; onSuccess stores the returned code
 * and, on the first request only, swaps the form into its code-entry layout. TimeCount keeps the
 * resend button disabled for sixty seconds after a request. The screen also offers QQ and WeChat
 * sign-in through ShareSDK, and a hand-off to an external app whose returned token onCreate passes
 * to LoadYiXiTongDataTask.
 */
package cn.com.tordavia.joyenglish.ui.register;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.register.task.LoadYiXiTongDataTask;
import cn.com.tordavia.joyenglish.core.register.task.LoginForThirdPartTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.VerificationCodeEntity;
import cn.com.tordavia.joyenglish.net.LoginApi;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.ValidateUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tpl.OnLoginListener;
import cn.sharesdk.tpl.ThirdPartyLogin;
import cn.sharesdk.tpl.UserInfo;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * 注册页
 *
 */
public class RegisteredActivity extends ProgressActivity implements TaskProcessListener, View.OnClickListener{

	private LinearLayout mRoleLl;
	private TextView mTextTv1;
	private TextView mTextTv2;
	private TextView mStudentBtn;
	private TextView mTeacherBtn;
	private CheckBox allowAgreeCb;// 是否同意用户使用许可协议
	private TextView mMobileTv;
	private EditText mMobileEt;
	private LinearLayout mRegisteredNextLl;
	private Button mRegisteredNext;
	private LinearLayout mRegisteredVerificationLl;
	private EditText mRegisteredEt;
	private ImageView mRegisteredIv;
	private TextView mGetVerification;
	private RelativeLayout mRegisteredBtnRL;
	private Button mSubmit;

	/**
	 * Chosen role. It stays null until a role button is tapped, and the next step refuses to
	 * continue while it is null.
	 */
	private Boolean isTeacher = null;
	
	/**
	 * Holds the code from the last successful request; on submit the typed text is compared
	 * against it ignoring case.
	 */
	private String mRegisteredVCode = "123456";
	/**
	 * True when the request came from the resend button, so onSuccess only replaces the stored
	 * code and leaves the layout unchanged.
	 */
	private boolean isReSend = false;

	private View mTitle;
	private View mContent;
	private View mloginByQQ;
	private View mloginByWeixin;
	private View mloginByYiXiaoTong;

	/**
	 * Token and province code come from the launching intent, but only when it carries a token
	 * extra.
	 */
	private String token;
	private String userProvinceCode;
	
	private LoginForThirdPartTask loginForThirdPartTask;
	private RegisteredMobileCheckTask registeredMobileCheckTask;
	private AssetManager manager;
	private TimeCount time;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An incoming token extra starts loading the external account's data before the layout is
		// set; without that extra this step is skipped.
		Intent intentWithToken = this.getIntent();
		if (intentWithToken.hasExtra("token")) {
			token = intentWithToken.getStringExtra("token");
			userProvinceCode = intentWithToken
					.getStringExtra("userProvinceCode");
			Log.i(TAG, "token received");
			(new LoadYiXiTongDataTask(this, token, userProvinceCode)).execute();
		}
		manager = getAssets();
		// ShareSDK is initialised here, before any click can reach getPlatform in ThirdPartyLogin.
		ShareSDK.initSDK(mContext);

		super.setContentView(R.layout.activity_registered);
		// Total of 60000 ms, counted down in 1000 ms steps.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.get_verification_btn:
				// 获取验证码
				String mobileStr = this.mMobileEt.getText().toString();
				// For a resend, an invalid number is silently ignored; no error is shown. isReSend
				// is set before the task runs so onSuccess will not switch layouts. The countdown
				// starts at once, without waiting for the server.
				if (ValidateUtils.isMobile(mobileStr)) {
					this.isReSend = true;
					this.registeredMobileCheckTask = new RegisteredMobileCheckTask(this, this);
					this.registeredMobileCheckTask.execute(mobileStr);
					super.showLoadingDialog();
					time.start();
				}
				break;
			// Choosing a role rewrites both role buttons and the status text: the chosen button
			// gets a check mark and a filled background, and the other goes back to transparent.
			// The student case below mirrors this.
			case R.id.registered_js:
				// 教师
				this.isTeacher = true;
	
				this.mTextTv1.setText("您当前的身份是:");
				this.mTextTv1.setTextColor(Color.BLACK);
				this.mTextTv2.setText("教师");
				this.mTextTv2.setTextColor(getResources().getColor(R.color.green_complete));
	
				this.mTeacherBtn.setText("我是教师  √");
				this.mTeacherBtn.setTextColor(getResources().getColor(R.color.white));
				this.mTeacherBtn.setBackgroundResource(R.color.green_complete);
	
				this.mStudentBtn.setText("我是学生");
				this.mStudentBtn.setTextColor(getResources().getColor(R.color.green_complete));
				this.mStudentBtn.setBackgroundResource(R.color.transparent);
	
				break;
			case R.id.registered_xs:
				// 学生
				this.isTeacher = false;
	
				this.mTextTv1.setText("您当前的身份是:");
				this.mTextTv1.setTextColor(Color.BLACK);
				this.mTextTv2.setText("学生");
				this.mTextTv2.setTextColor(getResources().getColor(R.color.green_complete));
	
				this.mStudentBtn.setText("我是学生  √");
				this.mStudentBtn.setTextColor(getResources().getColor(R.color.white));
				this.mStudentBtn.setBackgroundResource(R.color.green_complete);

				this.mTeacherBtn.setText("我是教师");
				this.mTeacherBtn.setTextColor(getResources().getColor(R.color.green_complete));
				this.mTeacherBtn.setBackgroundResource(R.color.transparent);
				break;
	
			// The first request checks role and agreement before the number, and each failure
			// shows a dialog and stops. For a valid number isReSend is cleared so onSuccess
			// switches to code entry; here the countdown starts only after the server answers.
			case R.id.registered_next_btn:
				// 进入下一步
				if (isTeacher == null) {
					this.showErr("请选择您的身份.");
					break;
				}
				if (!allowAgreeCb.isChecked()) {// 如果没有同意用户使用许可协议
					this.showErr("请阅读并同意软件许可及服务协议。");
					break;
				}
	
				// 获取验证码
				mobileStr = this.mMobileEt.getText().toString();
				if (ValidateUtils.isMobile(mobileStr)) {
					this.isReSend = false;
					this.registeredMobileCheckTask = new RegisteredMobileCheckTask(this, this);
					this.registeredMobileCheckTask.execute(mobileStr);
					super.showLoadingDialog();
				} else {
					this.showErr("请输入正确的手机号.");
				}

	
				break;
			case R.id.registered_yhxy_tv:
				// 查看用户使用许可
				this.startActivity(RegisteredUserAgreementActivity.class);
				break;
	
			// Submit needs the typed code to equal the stored one, ignoring case. On a match, the
			// mobile number, typed code and role go to RegisteredInfoActivity, and this screen
			// finishes so Back does not return to it.
			case R.id.registered_submit_btn:
				// 提交
				mobileStr = this.mMobileEt.getText().toString();
				String VCodeStr = this.mRegisteredEt.getText().toString();
				if (mRegisteredVCode.equalsIgnoreCase(VCodeStr)) {
					Intent intent = new Intent(mContext,RegisteredInfoActivity.class);
					intent.putExtra("mobile", mobileStr);
					intent.putExtra("recordId", VCodeStr);
					intent.putExtra("isTeacher", isTeacher);
					mContext.startActivity(intent);
					this.finish();
				} else {
					this.showErr("请输入正确的验证码.");
				}
	
				break;
			// QQ and WeChat both use ThirdPartyLogin, differing only in the ShareSDK platform and
			// the type string.
			case R.id.registered_login_qq_btn:
				// QQ登录
				Platform qq = ShareSDK.getPlatform(QQ.NAME);
				this.ThirdPartyLogin(qq, "1");
				break;
			case R.id.registered_login_weixin_btn:
				// 微信登录
				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				this.ThirdPartyLogin(wechat, "2");
				break;
			// Launches the external app's token-auth activity only if its package is installed. It
			// sends this app's name, code, package and this activity's class name as the callback;
			// onCreate reads a token extra whenever one is present.
			case R.id.registered_login_yixiaotong_btn:
				// 翼校通登录
				boolean b = checkApkExist(this, "com.gsww.emp.activity");
				if(b){
					Intent intent = new Intent();
					ComponentName comp = new ComponentName("com.gsww.emp.activity", "com.gsww.emp.activity.common.CommonTokenAuthActivity");
					intent.setComponent(comp);
					intent.putExtra("appLogo", "https://assets.example/app_logo.png");
					intent.putExtra("appName", "乐英语");
					intent.putExtra("appCode", "60");
					intent.putExtra("appPack", "cn.com.tordavia.joyenglish");
					intent.putExtra("appCallBack", "cn.com.tordavia.joyenglish.ui.register.RegisteredActivity");
					startActivity(intent);
				}else{
					this.showToast("翼校通未安装");
				}
				break;
		}
	}

	/**
	 * 第三方登录
	 * 
	 * @param platform
	 */
	private void ThirdPartyLogin(Platform platform, final String type) {
		// Drops the account stored for the platform so authorization starts over, then registers a
		// listener. Either callback starts LoginForThirdPartTask with the asset manager and shows
		// a loading dialog bound to that task. onSignin passes the platform's stored user id,
		// platform name, user name and icon; onSignUp passes only the id and login type, with
		// nulls for the rest.
		ThirdPartyLogin tpl = new ThirdPartyLogin();
		platform.removeAccount();
		tpl.setOnLoginListener(new OnLoginListener() {
			@Override
			public boolean onSignin(String platform,
									HashMap<String, Object> res) {
				Platform platUserForm = ShareSDK.getPlatform(platform);
				loginForThirdPartTask = new LoginForThirdPartTask(
						RegisteredActivity.this,
						platUserForm.getDb().getUserId(), platUserForm.getName(),
						platUserForm.getDb().getUserName(),
						platUserForm.getDb().getUserIcon());
				loginForThirdPartTask.execute(manager);
				showLoadingDialog("正在登陆，请稍后......",loginForThirdPartTask);
				return true;
			}
			public boolean onSignUp(UserInfo info) {
				loginForThirdPartTask = new LoginForThirdPartTask(
						RegisteredActivity.this, info.getUserId(),
						info.getLoginType(), null, null);
				loginForThirdPartTask.execute(manager);
				showLoadingDialog("正在登陆，请稍后......",loginForThirdPartTask);
				return true;
			}
		});
		tpl.authorize(platform);
		tpl.show(this);
	}

	/**
	 * 显示错误
	 * 
	 * @param errMsg
	 */
	public void showErr(String errMsg) {
		// Shows a dialog with one confirm button whose listener does nothing, so tapping it just
		// closes the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage(errMsg);
		dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create();
		dialog.show();
	}

	@Override
	public void onComplete(Object... params) throws AppException {
		// Closes the loading dialog that was opened before a task ran.
		super.closeLoadingProgress();
	}

	@Override
	public void onFailed(Object... params) throws AppException {
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		// Expects the first parameter to be the verification-code response wrapped by
		// RegisteredMobileCheckTask. Results 12 and 14 only show a message (number already used,
		// number not bound) and leave the number editable. Any other result locks the number field
		// and keeps the returned code.
		ApiDataEntity<VerificationCodeEntity> vcResult = (ApiDataEntity<VerificationCodeEntity>)params[0];
		if (vcResult.getResult() == 12) {
			this.showErr("该号码已被使用，请使用其他号码！");
		} else if (vcResult.getResult() == 14) {
			this.showErr("该号码未绑定。");
		} else {
			this.mMobileEt.setEnabled(false);
			this.mRegisteredVCode = vcResult.getData().getVerifyCode();
			// Only the first request, from the next button, hides the role, next and third-party
			// sections and reveals code entry, image and submit. A resend keeps the layout and
			// just replaces the stored code.
			if (!isReSend) {
				this.mRegisteredNextLl.setVisibility(View.GONE);
				this.mRoleLl.setVisibility(View.GONE);
				this.mTitle.setVisibility(View.GONE);
				this.mContent.setVisibility(View.GONE);
				this.mMobileTv.setText("验证码发送至:");
				
				time.start();
				this.mMobileEt.setEnabled(false);
				this.mRegisteredVerificationLl.setVisibility(View.VISIBLE);
				this.mRegisteredIv.setVisibility(View.VISIBLE);
				this.mRegisteredBtnRL.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Countdown that drives the resend button. While it ticks, the button cannot be clicked and
	 * shows a white background with grey seconds-left text. When it finishes, the button becomes
	 * clickable again with its resend label and selector background.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		public void onFinish() {// 计时完毕时触发
			mGetVerification.setText("重新发送");
			mGetVerification.setClickable(true);
			mGetVerification.setBackgroundResource(R.drawable.selector_button_5);
		}

		public void onTick(long millisUntilFinished) {// 计时过程显示
			mGetVerification.setBackgroundResource(R.color.white);
			mGetVerification.setClickable(false);
			// Integer division drops the fraction, so 59999 ms left shows 59.
			mGetVerification.setText(millisUntilFinished / 1000 + "秒后可重新发送");
			mGetVerification.setTextColor(getResources().getColor(R.color.dimgray));
		}
	}

	@Override
	protected void renderPage() {
	}

	@Override
	protected int getMenuTitleResId() {
		return R.string.pageMenu_registered;
	}

	@Override
	protected void initContentView(View contentView) {

		this.mRoleLl = (LinearLayout) contentView
				.findViewById(R.id.registered_role_ll);
		this.mTextTv1 = (TextView) contentView
				.findViewById(R.id.registered_ts_tv_1);
		this.mTextTv2 = (TextView) contentView
				.findViewById(R.id.registered_ts_tv_2);
		this.mStudentBtn = (TextView) contentView
				.findViewById(R.id.registered_xs);
		this.mTeacherBtn = (TextView) contentView
				.findViewById(R.id.registered_js);
		this.allowAgreeCb = (CheckBox) contentView
				.findViewById(R.id.registered_allowagree_cb);
		this.mMobileTv = (TextView) contentView
				.findViewById(R.id.registered_mobile_text);
		this.mMobileEt = (EditText) contentView
				.findViewById(R.id.registered_mobile_edit);
		contentView.findViewById(R.id.registered_yhxy_tv).setOnClickListener(this);
		this.mRegisteredNextLl = (LinearLayout) contentView
				.findViewById(R.id.registered_next_ll);
		this.mRegisteredNext = (Button) contentView
				.findViewById(R.id.registered_next_btn);
		this.mRegisteredVerificationLl = (LinearLayout) contentView
				.findViewById(R.id.registered_verification_ll);
		this.mRegisteredEt = (EditText) contentView
				.findViewById(R.id.registered_verification_edit);
		this.mRegisteredIv = (ImageView) contentView
				.findViewById(R.id.registered_img_02);
		this.mRegisteredBtnRL = (RelativeLayout) contentView
				.findViewById(R.id.registered_btn_rl);
		this.mGetVerification = (TextView) contentView
				.findViewById(R.id.get_verification_btn);
		this.mSubmit = (Button) contentView
				.findViewById(R.id.registered_submit_btn);

		// Kept so onSuccess can hide the third-party section when switching to code entry.
		this.mTitle = contentView.findViewById(R.id.registered_login_third_title);
		this.mContent = contentView.findViewById(R.id.registered_login_third_content);
		this.mloginByQQ = contentView.findViewById(R.id.registered_login_qq_btn);
		this.mloginByWeixin = contentView.findViewById(R.id.registered_login_weixin_btn);
		this.mloginByYiXiaoTong = contentView.findViewById(R.id.registered_login_yixiaotong_btn);
		
		this.mloginByQQ.setOnClickListener(this);
		this.mloginByWeixin.setOnClickListener(this);
		this.mloginByYiXiaoTong.setOnClickListener(this);
		
		this.mStudentBtn.setOnClickListener(this);
		this.mTeacherBtn.setOnClickListener(this);
		this.mRegisteredNext.setOnClickListener(this);
		this.mGetVerification.setOnClickListener(this);
		this.mSubmit.setOnClickListener(this);
	}

	/** 
	  * @param context
	  * @param packageName 
	  * @return true 存在 ,false 不存在
	  */  
	public boolean checkApkExist(Context context, String packageName) {  
		// A null or empty name returns false without querying. Otherwise the app counts as present
		// unless getApplicationInfo throws NameNotFoundException.
		if (packageName == null || "".equals(packageName))  
			return false;  
		try {  
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;  
		} catch (PackageManager.NameNotFoundException e) {  
			return false;  
	    }  
	}  

	/**
	 * Background request for a verification code. execute gets the mobile number as its only
	 * parameter, and doTask wraps the response so onSuccess receives it as its first parameter.
	 */
	class RegisteredMobileCheckTask extends BusinessTask {

		private LoginApi loginApi = new LoginApi();

		/**
		 * @param context
		 * @param processListener
		 */
		protected RegisteredMobileCheckTask(BaseActivity context,TaskProcessListener processListener) {
			super(context, processListener);
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			String mobileStr = (String) params[0];
			ApiDataEntity<VerificationCodeEntity> vcEntity = loginApi.getVerificationCode(context, mobileStr);
			TaskResult result = new SuccessfulTaskResult<ApiDataEntity<VerificationCodeEntity>>(vcEntity);
			return result;
		}
	}

}
