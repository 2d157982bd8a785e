/*
 * Collects a name, mobile number and address for redeeming an award, re-validates every field on
 * each text change and submits them through SubmitExchangeTask. renderPage runs
 * LoadExchangeAddressTask, whose onSuccess prefills the fields from the returned user, falling
 * back to the login user. When the login user has no mobile, the mobile row is shown, and
 * submitting also needs the SMS code fetched by CreateMobileVCodeTask; a 60-second TimeCount locks
 * the resend button meanwhile. After a successful submit, ExchangeSuccessDialog opens with request
 * code 62, and its result either finishes this screen or shares the view received through
 * ShareViewEvent.
 */
package cn.com.tordavia.joyenglish.ui.exchange;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.exchange.task.LoadExchangeAddressTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.AwardHistoryEntity;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.VerificationCodeEntity;
import cn.com.tordavia.joyenglish.event.ShareViewEvent;
import cn.com.tordavia.joyenglish.net.AwardApi;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.ValidateUtils;
import cn.com.tordavia.joyenglish.widget.ClearEditText;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 信息确认页面
 */
public class ExchangeConfirmActivity extends ProgressActivity implements
		TaskProcessListener, TextWatcher {

	/**
	 * id, count and name come from the intent extras and are sent with the submit and shown in the
	 * success and share texts.
	 */
	private int id;
	private int count;
	private String name;

	private ClearEditText nameEdit;
	private ClearEditText mobileEdit;
	private ClearEditText vcodeEdit;
	private ClearEditText addressEdit;

	private TextView nameErrTv;
	private TextView mobileErrTv;
	private TextView addressErrTv;

	private View mobileLayout;
	private TextView vcodeBtn;
	private TextView submitBtn;

	/**
	 * Created only when the login user has no mobile; otherwise it stays null and the code button
	 * never gets a listener.
	 */
	private TimeCount timer;

	/**
	 * Zero-length array used only as the monitor that guards creating submitTask.
	 */
	private byte[] lock = new byte[0];
	/**
	 * Set after a successful submit; from then on, tapping submit shows the success alert instead
	 * of sending again.
	 */
	private boolean successFlag = false;

	/**
	 * Code returned by the server; null until CreateMobileVCodeTask succeeds and reset on each new
	 * request, so an old code stops matching.
	 */
	private String vcodeValue = null;
	/**
	 * Non-null while a submit runs and after it succeeds; reset to null only on failure so the
	 * user can retry.
	 */
	private BusinessTask submitTask = null;

	/**
	 * Filled by ShareViewEvent; showShare reads it, so a share needs the event to have arrived
	 * first.
	 */
	private View viewShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		// Called directly so id, count and name are read from the launching intent before the
		// content view is set.
		onNewIntent(super.getIntent());
		super.setContentView(R.layout.activity_exchange_confirm);
		// Paired with the unregister in onDestory.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		id = intent.getExtras().getInt("id");
		// count falls back to 0 when absent; getInt already returns 0 for a missing id.
		count = intent.getExtras().getInt("count", 0);
		name = intent.getExtras().getString("name");
	}

	@Override
	protected void onDestroy() {
		// Delegates to onDestory, which runs the framework teardown and then unregisters from
		// EventBus.
		onDestory();
	}

	public void onDestory() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		// params[0] is the user loaded by LoadExchangeAddressTask. The name is always set (loaded
		// value, else the login user's), the mobile only when one of the two is non-empty, and the
		// address only from the loaded user.
		if (params != null && params.length > 0) {
			UserEntity userEntity = (UserEntity) params[0];
			if (TextUtils.isEmpty(userEntity.getName())) {
				this.nameEdit.setText(this.mApp.getLoginUserEntity().getName());
			} else {
				this.nameEdit.setText(userEntity.getName());
			}
			if (TextUtils.isEmpty(userEntity.getMobile())) {
				if (!TextUtils.isEmpty(this.mApp.getLoginUserEntity().getMobile())) {
					this.mobileEdit.setText(this.mApp.getLoginUserEntity().getMobile());
				}
			} else {
				this.mobileEdit.setText(userEntity.getMobile());
			}
			if(!TextUtils.isEmpty(userEntity.getAddress())){
				this.addressEdit.setText(userEntity.getAddress());
			}
			// afterTextChanged ignores its argument and reads every field itself, so passing null
			// re-runs the whole validation with the prefilled values.
			this.afterTextChanged(null);
		}
	}

	@Override
	public void onComplete(Object... params) throws AppException {
	}

	@Override
	public void onFailed(Object... params) throws AppException {
	}

	@Override
	protected void renderPage() {
		// Passing this as listener routes the loaded user into onSuccess.
		new LoadExchangeAddressTask(this, this).execute();
	}

	/**
	 * Delivered on the main thread by EventBus; only stores the view for a later share.
	 */
	public void onEventMainThread(ShareViewEvent event) {
		this.viewShare = event.getShareView();
	}

	@Override
	protected void initContentView(View view) {
		this.nameEdit = (ClearEditText) view
				.findViewById(R.id.edit_exchange_confirm_name);
		this.mobileEdit = (ClearEditText) view
				.findViewById(R.id.edit_exchange_confirm_mobile);
		this.vcodeEdit = (ClearEditText) view
				.findViewById(R.id.edit_exchange_confirm_vcode);
		this.addressEdit = (ClearEditText) view
				.findViewById(R.id.edit_exchange_confirm_address);

		this.nameErrTv = (TextView) view
				.findViewById(R.id.text_exchange_confirm_name_err);
		this.mobileErrTv = (TextView) view
				.findViewById(R.id.text_exchange_confirm_mobile_err);
		this.addressErrTv = (TextView) view
				.findViewById(R.id.text_exchange_confirm_address_err);

		this.nameEdit.addTextChangedListener(this);
		this.mobileEdit.addTextChangedListener(this);
		this.vcodeEdit.addTextChangedListener(this);
		this.addressEdit.addTextChangedListener(this);

		this.nameEdit.setBgImg((ImageView) view
				.findViewById(R.id.img_exchange_confirm_name_bg));
		this.mobileEdit.setBgImg((ImageView) view
				.findViewById(R.id.img_exchange_confirm_mobile_bg));
		this.vcodeEdit.setBgImg((ImageView) view
				.findViewById(R.id.img_exchange_confirm_vcode_bg));
		this.addressEdit.setBgImg((ImageView) view
				.findViewById(R.id.img_exchange_confirm_address_bg));

		this.submitBtn = (TextView) view
				.findViewById(R.id.text_exchange_confirm_submit);
		this.vcodeBtn = (TextView) view
				.findViewById(R.id.text_exchange_confirm_vcode);
		this.mobileLayout = view
				.findViewById(R.id.layout_exchange_confirm_mobile);

		// setSubmitButton later removes or restores this listener, depending on whether the form
		// is valid.
		this.submitBtn.setOnClickListener(this);
		// Without a stored mobile, the user must verify a number: a 60 s countdown with 1 s ticks
		// is prepared and the mobile row shown.
		if (TextUtils.isEmpty(this.mApp.getLoginUserEntity().getMobile())) {
			this.timer = new TimeCount(60000, 1000);
			this.vcodeBtn.setOnClickListener(this);
			this.mobileLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.text_exchange_confirm_submit) {
			// After success, the else branch shows the alert instead of resubmitting.
			if(!this.successFlag){
				synchronized (lock) {
					// Together with the lock, this lets only one SubmitExchangeTask exist at a
					// time; repeated taps while it runs do nothing.
					if (this.submitTask == null) {
						this.submitTask = new SubmitExchangeTask(this);
						// Argument order id, count, name, mobile, code, address must match the
						// casts in SubmitExchangeTask.doTask.
						this.submitTask.execute(id, count, this.nameEdit.getText()
								.toString(), this.mobileEdit.getText().toString(),
								this.vcodeEdit.getText().toString(),
								this.addressEdit.getText().toString());
					}
				}
			}else{
				this.showAlert();
			}
		} else if (v.getId() == R.id.text_exchange_confirm_vcode) {
			String mobile = this.mobileEdit.getText().toString();
			boolean mobileFlag = ValidateUtils.isMobile(mobile);
			// Only a number that passes ValidateUtils.isMobile starts a request. The old code is
			// cleared and the mobile field is locked, so the code stays tied to the number it was
			// sent to.
			if (mobileFlag) {
				this.vcodeValue = null;
				this.timer.start();
				this.mobileEdit.clearFocus();
				this.mobileEdit.setEnabled(false);
				this.vcodeEdit.requestFocus();
				new CreateMobileVCodeTask(this).execute(mobile);
			}
		}
	}
	
	/**
	 * Shown when submit is tapped after success; its button sets RESULT_OK and closes this screen.
	 */
	private void showAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View layout = inflater.inflate(R.layout.dialog_confirm, null);
        builder.setTitle("提示");
        TextView content = (TextView) layout.findViewById(R.id.dialog_text);
        content.setText("已成功兑换 “"+this.name + "” "+this.count+"张。");
        builder.setView(layout);
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	ExchangeConfirmActivity.this.setResult(RESULT_OK);
    			ExchangeConfirmActivity.this.finish();
            }
        });
        builder.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 62 is the request code used to open ExchangeSuccessDialog. Its "func" extra defaults to
		// "ok": "ok" finishes with RESULT_OK, "share" opens a silent share, and any other value
		// does nothing.
		if(resultCode == RESULT_OK && requestCode == 62){
			String func = data.getExtras().getString("func", "ok");
			if("ok".equalsIgnoreCase(func)){
				this.setResult(RESULT_OK);
    			this.finish();
			}else if("share".equalsIgnoreCase(func)){
				this.showShare(true);
			}
		}
	}
	
	@Override
	protected int getMenuTitleResId() {
		return R.string.pageMenu_exchange_confirm;
	}

	public void showErr(String msg) {
		AlertDialog.Builder lastAlertDialog = new AlertDialog.Builder(this);
		lastAlertDialog.setTitle("提示");
		lastAlertDialog.setMessage(msg);
		lastAlertDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).create();
		lastAlertDialog.show();
	}

	/**
	 * flag is true when called from onFinish, where the timer has already ended; false from the
	 * error paths, which stop the countdown early. Either way the mobile field and code button are
	 * restored.
	 */
	private void resumeVCodeBtn(boolean flag) {
		try {
			if (!flag && this.timer != null) {
				this.timer.cancel();
			}
		} catch (Exception e) {
			LogUtils.e(this.TAG, e.getLocalizedMessage());
		}
		this.mobileEdit.setEnabled(true);
		this.vcodeBtn.setText("获取验证码");
		this.vcodeBtn.setClickable(true);
		this.vcodeBtn.setBackgroundResource(R.drawable.selector_button_4);
	}

	/**
	 * A null or empty tip enables submit. Any other tip becomes the button label with the disabled
	 * look, and the click listener is removed so taps do nothing.
	 */
	private void setSubmitButton(String tip) {
		if (TextUtils.isEmpty(tip)) {
			this.submitBtn.setBackgroundResource(R.drawable.selector_button_4);
			this.submitBtn.setText("提 交");
			this.submitBtn.setOnClickListener(this);
		} else {
			this.submitBtn.setText(tip);
			this.submitBtn
					.setBackgroundResource(R.drawable.shape_disabled_button);
			this.submitBtn.setOnClickListener(null);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		boolean nameFlag = ValidateUtils.isName(this.nameEdit.getText()
				.toString());
		if (!nameFlag) {
			this.nameErrTv.setVisibility(View.VISIBLE);
		} else {
			this.nameErrTv.setVisibility(View.INVISIBLE);
		}

		boolean mobileFlag = ValidateUtils.isMobile(this.mobileEdit.getText()
				.toString());
		if (!mobileFlag) {
			this.mobileErrTv.setVisibility(View.VISIBLE);
		} else {
			this.mobileErrTv.setVisibility(View.INVISIBLE);
		}

		boolean adrFlag = false;
		// Only the first failing check's message shows: empty, then over 100 characters, then
		// characters rejected by isAddress.
		if (TextUtils.isEmpty(this.addressEdit.getText().toString())) {
			this.addressErrTv.setText("请输入详细地址.");
			this.addressErrTv.setVisibility(View.VISIBLE);
		} else if (this.addressEdit.getText().toString().length() > 100) {
			this.addressErrTv.setText("输入地址过长");
			this.addressErrTv.setVisibility(View.VISIBLE);
		} else if (!ValidateUtils.isAddress(this.addressEdit.getText()
				.toString())) {
			this.addressErrTv.setText("你输入了非法字符.");
			this.addressErrTv.setVisibility(View.VISIBLE);
		} else {
			adrFlag = true;
			this.addressErrTv.setVisibility(View.INVISIBLE);
		}

		if (nameFlag && mobileFlag && adrFlag) {
			// A login user with a mobile skips the code check.
			if (!TextUtils.isEmpty(this.mApp.getLoginUserEntity().getMobile())) {
				this.setSubmitButton(null);
			} else if (this.vcodeValue != null
					&& this.vcodeValue.equalsIgnoreCase(this.vcodeEdit
							.getText().toString())) {
				this.setSubmitButton(null);
			} else if (TextUtils.isEmpty(this.vcodeEdit.getText().toString())) {
				this.setSubmitButton("请输入验证码");
			} else {
				this.setSubmitButton("验证码错误");
			}

		} else {
			this.setSubmitButton("请完善信息");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	class SubmitExchangeTask extends BusinessTask {

		private AwardApi httpApi = null;

		protected SubmitExchangeTask(BaseActivity context) {
			super(context);
			this.httpApi = new AwardApi();
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			// Casts follow the order passed in onClick: id and count as Integer, then name,
			// mobile, code and address as String.
			ApiDataEntity<AwardHistoryEntity> apiResult = this.httpApi
					.submitApply(this.context, (Integer) params[0],
							(Integer) params[1], (String) params[2],
							(String) params[3], (String) params[4],
							(String) params[5]);

			// The submitted mobile (params[3]) travels with the result so taskSuccess can read it
			// back as getParams()[0].
			return new SuccessfulTaskResult<AwardHistoryEntity>(
					apiResult.getData(), (String) params[3]);
		}

		@Override
		protected void taskSuccess(TaskResult result) throws AppException {
			super.taskSuccess(result);
			// submitTask is left non-null, so it and successFlag both stop any further submit.
			ExchangeConfirmActivity.this.successFlag = true;
			// Storing the mobile on the login user makes later validation skip the code check.
			ExchangeConfirmActivity.this.mApp.getLoginUserEntity().setMobile((String) result.getParams()[0]);
			Intent intent = new Intent(context, ExchangeSuccessDialog.class);
			intent.putExtra("name", name);
			intent.putExtra("count", count);
			((BaseActivity)context).startActivityForResult(intent, 62);
		}

		@Override
		protected void taskFailed(TaskResult result) throws AppException {
			super.taskFailed(result);
			// Clearing the task lets the next tap on submit create a new one.
			ExchangeConfirmActivity.this.submitTask = null;
		}
	}

	class CreateMobileVCodeTask extends BusinessTask {

		private UserApi userApi = null;

		protected CreateMobileVCodeTask(BaseActivity context) {
			super(context);
			this.userApi = new UserApi();
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			ApiDataEntity<VerificationCodeEntity> vcEntity = this.userApi
					.getMobileVerificationCode(this.context, (String) params[0]);
			return new SuccessfulTaskResult<ApiDataEntity<VerificationCodeEntity>>(
					vcEntity);
		}

		@Override
		protected void taskSuccess(TaskResult result) throws AppException {
			super.taskSuccess(result);
			@SuppressWarnings("unchecked")
			ApiDataEntity<VerificationCodeEntity> vcEntity = (ApiDataEntity<VerificationCodeEntity>) result
					.getResult();
			VerificationCodeEntity vcResult = vcEntity.getData();
			// Result 12 means the number is taken and 13 that the SMS failed; both stop the
			// countdown, unlock the number and show an error. Any other result stores the returned
			// code.
			if (vcEntity.getResult() == 12) {
				ExchangeConfirmActivity.this.resumeVCodeBtn(false);
				ExchangeConfirmActivity.this.showErr("该号码已被使用，请使用其他号码！");
				return;
			} else if (vcEntity.getResult() == 13) {
				ExchangeConfirmActivity.this.resumeVCodeBtn(false);
				ExchangeConfirmActivity.this.showErr("验证短信发送失败");
			} else {
				// Storing the code does not re-run validation; the submit button updates on the
				// next text change.
				ExchangeConfirmActivity.this.vcodeValue = vcResult
						.getVerifyCode();
			}
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			ExchangeConfirmActivity.this.resumeVCodeBtn(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			ExchangeConfirmActivity.this.vcodeBtn
					.setBackgroundResource(R.drawable.shape_disabled_button);
			ExchangeConfirmActivity.this.vcodeBtn.setClickable(false);
			// Integer division truncates: 59500 ms left shows "59秒后可重发".
			ExchangeConfirmActivity.this.vcodeBtn.setText(millisUntilFinished
					/ 1000 + "秒后可重发");
		}
	}
	
	private void showShare(boolean silent){
    	// Kept in a final local so the callbacks below can use it for the toast and the relaunch.
    	final Context context = this.mContext;
    	OnekeyShare oks = new OnekeyShare();
		oks.setTitle("");
		// Share text embeds the award name and count; the image is viewShare, set by
		// ShareViewEvent.
		oks.setText("我使用乐英语兑换了“" + this.name + "”"+this.count + "张。");
		
		oks.setTitleUrl("http://download.example/xiaz.html");
		Rect rcBounds = new Rect();
		
		viewShare.getWindowVisibleDisplayFrame(rcBounds);
		int statuBarHeight = rcBounds.top;
		oks.setViewToShare(viewShare, 0);
		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action,
					Throwable throwable) {
				LogUtils.e("@@@@@@@@", "share error");
			}
			
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> hashMap) {
				// A completed share closes this screen with RESULT_OK, the same outcome as the
				// "ok" choice.
				ExchangeConfirmActivity.this.setResult(RESULT_OK);
    			ExchangeConfirmActivity.this.finish();
    			Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				// Cancelling reopens the success dialog with request code 62, so the user can
				// choose again in onActivityResult.
				Intent intent = new Intent(context, ExchangeSuccessDialog.class);
				intent.putExtra("name", name);
				intent.putExtra("count", count);
				((BaseActivity)context).startActivityForResult(intent, 62);
			}
		});
		// 去除QQ分享
		oks.setSilent(silent);
		oks.setDialogMode();
		// Hides the QQ platform from the share list.
		oks.addHiddenPlatform(QQ.NAME);
		Bitmap enableLogo = BitmapFactory.decodeResource(this.getResources(), R.drawable.mask_lessoncover);
		Bitmap disableLogo = BitmapFactory.decodeResource(this.getResources(), R.drawable.sharesdk_unchecked);
		String label = "";
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		};
		oks.setCustomerLogo(enableLogo, disableLogo, label, listener);
		oks.show(context);
    }
}
