/*
 * Drives the parent sign-up screen, taking a mobile number through a server-issued verification
 * code, or a QQ/WeChat account through an availability check, before handing off to
 * ParentsRegisteredInfoActivity. Clicks land in onClick, which runs a ParentsRegisteredCheckTask
 * tagged as type 1 (mobile) or type 2 (third-party). The task's outcome returns through onSuccess
 * or onFailed, keyed by the tag string "isMobile" or "isThird". Shared fields carry the
 * verification code, the third-party id, icon and type, and the sex value between those steps.
 * TimeCount throttles the resend control for sixty seconds.
 */
package cn.com.tordavia.joyenglish.ui.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.register.task.LoginForThirdPartTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
import cn.com.tordavia.joyenglish.entity.net.VerificationCodeEntity;
import cn.com.tordavia.joyenglish.net.LoginApi;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.dialog.OneBtnDialog;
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
 * 家长注册
 */

public class ParentsRegisteredActivity extends ProgressActivity implements
		TaskProcessListener, View.OnClickListener {
	private View mloginByQQ, mloginByWeixin;
	private TextView mTextTv1, mTextTv2, mMobileTv;
	private LinearLayout mRegisteredNextLl, mRegisteredVerificationLl,
			mThirdLi;
	private RelativeLayout mRegisteredBtnRL;
	private Button mRegisteredNext, mSubmit;
	private EditText mMobileEt, mRegisteredEt;
	private TextView mGetVerification;
	private CheckBox allowAgreeCb;
	/**
	 * True when the request came from the resend control, whose panels are already shown, so
	 * onSuccess only refreshes the stored code instead of revealing the verification panel again.
	 */
	private boolean isReSend = false;

	private TimeCount time;
	/**
	 * Holds the code that submit compares the typed input against; onSuccess overwrites it with
	 * the verify code from the server.
	 */
	private String mRegisteredVCode = "123456";
	private ImageView mRegisteredIv;
	private AssetManager manager;
	/** 性别 */
	private int sexInt;
	private LoginForThirdPartTask loginForThirdPartTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = this.getAssets();
		// Reads the sex extra before the layout is set; with no extras the activity toasts and
		// finishes.
		onNewIntent(this.getIntent());
		super.setContentView(R.layout.activity_registered_parents_account);

		// Sixty seconds in total, with one tick per second.
		time = new TimeCount(60000, 1000);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		if (extras == null) {
			Toast.makeText(mContext, "数据错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Bundle.getInt yields 0 when the "sex" key is absent, and the value is forwarded
		// unchanged to the next screen.
		sexInt = extras.getInt("sex");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.get_verification_btn:
			// 获取验证码 验证手机是否已存在
			String mobileStr = mMobileEt.getText().toString();
			if (ValidateUtils.isMobile(mobileStr)) {
				// The resend path starts the countdown right away; the next-button path starts it
				// only after the server accepts the number.
				isReSend = true;
				parentsRegisteredCheckTask = new ParentsRegisteredCheckTask(
						this, this);
				parentsRegisteredCheckTask.execute(1, mobileStr);
				super.showLoadingDialog();
				time.start();
			}
			break;
		case R.id.registered_parents_next_btn:
			// Agreement must be ticked before anything is sent; the dialog replaces further
			// processing for this click.
			if (!allowAgreeCb.isChecked()) {
				showErr("请阅读并同意软件许可及服务协议。");
				break;
			}
			String mobileStr2 = mMobileEt.getText().toString();
			if (ValidateUtils.isMobile(mobileStr2)) {
				isReSend = false;
				parentsRegisteredCheckTask = new ParentsRegisteredCheckTask(
						this, this);
				parentsRegisteredCheckTask.execute(1, mobileStr2);
				super.showLoadingDialog();
			} else {
				showErr("请输入正确的手机号.");
			}
			break;
		case R.id.registered_parents_yhxy_tv:
			startActivity(RegisteredUserAgreementActivity.class);
			break;
		case R.id.registered_parents_submit_btn:
			String mobileStr3 = mMobileEt.getText().toString();
			String VCodeStr = mRegisteredEt.getText().toString();
			// Case-insensitive match against the stored code; on a match the typed code is also
			// passed on as "recordId".
			if (mRegisteredVCode.equalsIgnoreCase(VCodeStr)) {
				Intent intent = new Intent(mContext,
						ParentsRegisteredInfoActivity.class);
				intent.putExtra("isThird", false);
				intent.putExtra("mobile", mobileStr3);
				intent.putExtra("recordId", VCodeStr);
				intent.putExtra("sex", sexInt);
				mContext.startActivity(intent);
				finish();
			} else {
				showErr("请输入正确的验证码.");
			}
			break;
		case R.id.registered_parents_login_qq_btn:// QQ登录
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			// Type strings "1" and "2" are the third-party account types sent to the server and
			// forwarded as the "type" extra.
			ThirdPartyLogin(qq, "1");
			break;
		case R.id.registered_parents_login_weixin_btn:// 微信登录
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			ThirdPartyLogin(wechat, "2");
			break;
		}
	}

	private ParentsRegisteredCheckTask parentsRegisteredCheckTask;
	private String thirdType;// 第三方账户类型 1qq 2微信
	private String code;
	private String face;// 头像

	/**
	 * A fresh check task is built here but is only executed inside onSignin, so nothing is sent
	 * unless authorization succeeds. Stores the type first because the callback reads thirdType
	 * later.
	 */
	private void ThirdPartyLogin(Platform platform, String type) {
		thirdType = type;
		parentsRegisteredCheckTask = new ParentsRegisteredCheckTask(this, this);
		ThirdPartyLogin tpl = new ThirdPartyLogin();

		// Clears the platform's stored account before a new authorization starts.
		platform.removeAccount();
		tpl.setOnLoginListener(new OnLoginListener() {
			public boolean onSignin(String platform,
					HashMap<String, Object> res) {// 授权成功回调
				Platform platUserForm = ShareSDK.getPlatform(platform);
				// The platform's user id becomes the account code checked by the server; id and
				// icon stay in fields for onSuccess to forward.
				code = platUserForm.getDb().getUserId();
				face = platUserForm.getDb().getUserIcon();
				// 验证第三方账户是否可用
				parentsRegisteredCheckTask.execute(2, code, thirdType);
				showLoadingDialog();
				return true;
			}

			// The sign-up callback does not register anything; it only shows the number-in-use
			// dialog.
			public boolean onSignUp(UserInfo info) {
				showDialog("该号码已被使用，请使用其他号码！");
				return true;
			}
		});
		tpl.authorize(platform);
		tpl.show(this);
	}

	/**
	 * Shows a native alert whose single button has an empty handler, so pressing it only dismisses
	 * the dialog.
	 */
	public void showErr(String errMsg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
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

	/**
	 * Runs one of two server checks chosen by the first parameter. 1 with a mobile number fetches
	 * a verification code. 2 with a code and a type asks whether that third-party account exists.
	 * Each result is wrapped with the tag that onSuccess branches on. Any other type returns null.
	 */
	class ParentsRegisteredCheckTask extends BusinessTask {
		private LoginApi loginApi = new LoginApi();
		private UserApi userApi = new UserApi();

		protected ParentsRegisteredCheckTask(BaseActivity context,
				TaskProcessListener processListener) {
			super(context, processListener);
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			TaskResult result = null;
			// The first parameter must be an Integer; callers pass the literal 1 or 2.
			int typeParam = (Integer) params[0];
			if (typeParam == 1) {// 验证手机号
				String mobileStr = (String) params[1];
				ApiDataEntity<VerificationCodeEntity> vcEntity = loginApi
						.getVerificationCode(context, mobileStr);
				result = new SuccessfulTaskResult<DefaultApiEntity>(vcEntity,
						"isMobile");
			} else if (typeParam == 2) {// 验证第三方注册的账户是否可用
				String thirdpartCode = (String) params[1];
				String type = (String) params[2];
				DefaultApiEntity entity = userApi.isThirdpartExist(ParentsRegisteredActivity.this.mContext,
						thirdpartCode, type);
				result = new SuccessfulTaskResult<DefaultApiEntity>(entity,
						"isThird");
			}
			return result;
		}
	}

	@Override
	public void onComplete(Object... params) throws AppException {
		super.closeLoadingProgress();
	}

	@Override
	public void onFailed(Object... params) throws AppException {
		// Only an AppException with code 15 in the second slot gets a message; every other failure
		// is silent apart from onComplete closing the progress.
		if (params.length > 1
				&& (params[1] instanceof AppException && ((AppException) params[1])
						.getCode() == 15)) {
			showDialog("该号码已被使用，请使用其他号码！");
		}
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		// Expects params[0] to be the result entity and params[1] an array whose first element is
		// the tag that doTask gave to SuccessfulTaskResult.
		if (params != null) {

			Object[] otherParams = (Object[]) params[1];
			String typeParam = (String) otherParams[0];
			if ("isMobile".equals(typeParam)) {// 手机号
				ApiDataEntity<VerificationCodeEntity> vcResult = (ApiDataEntity<VerificationCodeEntity>) params[0];
				// Result code 12 is handled as "number already used", so the panels stay hidden
				// and the stored code is unchanged.
				if (vcResult.getResult() == 12) {// 手机号不可用
					showDialog("该号码已被使用，请使用其他号码！");
				} else {
					mMobileEt.setEnabled(false);
					mThirdLi.setVisibility(View.INVISIBLE);
					// Both the first request and a resend replace the stored code, so only the
					// latest issued code passes submit.
					mRegisteredVCode = vcResult.getData().getVerifyCode();
					// First request from the next button: hide the next panel, start the countdown
					// and reveal the verification input and submit controls.
					if (!isReSend) {
						mRegisteredNextLl.setVisibility(View.GONE);
						mMobileTv.setText("验证码发送至:");
						time.start();
						mMobileEt.setEnabled(false);
						mRegisteredVerificationLl.setVisibility(View.VISIBLE);
						mRegisteredIv.setVisibility(View.VISIBLE);
						mRegisteredBtnRL.setVisibility(View.VISIBLE);
					}

				}
			} else if ("isThird".equals(typeParam)) {// 第三方账号
				// The third-party branch goes straight to the info screen with the id, icon, type
				// and sex saved earlier, and closes this screen.
				Intent intent = new Intent(mContext,
						ParentsRegisteredInfoActivity.class);
				intent.putExtra("isThird", true);
				intent.putExtra("code", code);
				intent.putExtra("face", face);
				intent.putExtra("type", thirdType);
				intent.putExtra("sex", sexInt);
				mContext.startActivity(intent);
				finish();
			}
		}

	}

	/**
	 * Countdown for the resend control: while ticking it is disabled and shows the seconds left;
	 * at the end it is re-enabled with its button background.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mGetVerification.setText("重新发送");
			mGetVerification.setClickable(true);
			mGetVerification.setBackgroundResource(R.drawable.selector_button_5);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mGetVerification.setBackgroundResource(R.color.white);
			mGetVerification.setClickable(false);
			// Integer division floors the value, so 59,400 ms left shows as 59.
			mGetVerification.setText(millisUntilFinished / 1000
					+ "秒后可重新发送");
			mGetVerification.setTextColor(getResources().getColor(
					R.color.dimgray));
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
		// Binds the views that onClick and onSuccess toggle; the listeners set at the end route
		// every tap into onClick.
		mTextTv1 = (TextView) contentView
				.findViewById(R.id.registered_parents_ts_tv_1);
		mTextTv2 = (TextView) contentView
				.findViewById(R.id.registered_parents_ts_tv_2);
		allowAgreeCb = (CheckBox) contentView
				.findViewById(R.id.registered_parents_allowagree_cb);

		mMobileTv = (TextView) contentView
				.findViewById(R.id.registered_parents_mobile_text);
		mMobileEt = (EditText) contentView
				.findViewById(R.id.registered_parents_mobile_edit);
		contentView.findViewById(R.id.registered_parents_yhxy_tv)
				.setOnClickListener(this);
		mRegisteredNextLl = (LinearLayout) contentView
				.findViewById(R.id.registered_parents_next_ll);
		mRegisteredNext = (Button) contentView
				.findViewById(R.id.registered_parents_next_btn);

		mRegisteredVerificationLl = (LinearLayout) contentView
				.findViewById(R.id.registered_parents_verification_ll);
		mThirdLi = (LinearLayout) contentView
				.findViewById(R.id.registered_parents_third_ll);
		mRegisteredEt = (EditText) contentView
				.findViewById(R.id.registered_parents_verification_edit);
		mRegisteredIv = (ImageView) contentView
				.findViewById(R.id.registered_parents_img_02);
		mRegisteredBtnRL = (RelativeLayout) contentView
				.findViewById(R.id.registered_parents_btn_rl);
		mGetVerification = (TextView) contentView
				.findViewById(R.id.get_verification_btn);
		mSubmit = (Button) contentView
				.findViewById(R.id.registered_parents_submit_btn);
		mloginByQQ = contentView
				.findViewById(R.id.registered_parents_login_qq_btn);
		mloginByWeixin = contentView
				.findViewById(R.id.registered_parents_login_weixin_btn);

		mloginByQQ.setOnClickListener(this);
		mloginByWeixin.setOnClickListener(this);
		mRegisteredNext.setOnClickListener(this);
		mGetVerification.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
	}

	/**
	 * Shows a message by starting OneBtnDialog as an activity, with the text in the "content"
	 * extra.
	 */
	private void showDialog(String msg) {
		Intent intent = new Intent(mContext, OneBtnDialog.class);
		intent.putExtra("content", msg);
		startActivity(intent);
	}
}
