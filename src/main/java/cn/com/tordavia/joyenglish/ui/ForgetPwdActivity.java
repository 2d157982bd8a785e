/*
 * Runs the forgot-password check: the user enters a mobile number, a background task asks the
 * server for a verification code, and the user must type that code to move on to
 * UpdateUserPwdActivity. onClick starts CheckMobileTask either for the first request or for a
 * resend. The reply arrives in onSuccess, which stores the returned code and, only on the first
 * request, swaps the number form for the code form. isResend and verifyCode carry state between
 * clicks and callbacks. TimeCount locks the resend button while it counts down sixty seconds.
 */
package cn.com.tordavia.joyenglish.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.VerificationCodeEntity;
import cn.com.tordavia.joyenglish.net.LoginApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.more.UpdateUserPwdActivity;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.com.tordavia.joyenglish.utils.ValidateUtils;

public class ForgetPwdActivity extends ProgressActivity implements View.OnClickListener, TaskProcessListener {
    private TextView mMobileTv;
    private LinearLayout mMobileLl;
    private EditText mMobileEv;
    private LinearLayout mVerificationLl;
    private EditText mVerificationEv;
    private LinearLayout mNextLl;
    private Button mNextBtn;
    private RelativeLayout mBtnRL;
    private Button mGetVerificationBtn;
    private Button mSubmitBtn;
    private boolean isResend; //是否重发验证码

    private String recordId;
    /**
     * Code returned by the server. It is cleared before each request, so until a reply arrives
     * every submitted code is rejected.
     */
    private String verifyCode;
    private CheckMobileTask checkMobileTask;

    /**
     * Sixty seconds in one-second steps. It is created once in onCreate and started on a resend
     * click or after the first successful reply.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_forget_pwd_check);
        time = new TimeCount(60000, 1000);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.user_pwd_reset_next_btn:
                // A new task object is created on every click rather than reusing the previous
                // one.
                checkMobileTask = new CheckMobileTask(this, this);
                String mobileStr = mMobileEv.getText().toString();
                // Clearing the stored code first means a code from an earlier request can no
                // longer pass the submit check.
                recordId = null;
                verifyCode = null;
                if (ValidateUtils.isMobile(mobileStr)) {
                    checkMobileTask.execute(mobileStr);
                    // onComplete closes this loading dialog when the task reports completion.
                    super.showLoadingDialog("正在获取验证码，请稍后...", checkMobileTask);
                } else {
                    showErr("请输入正确的手机号!");
                }
                break;
            case R.id.get_verification_btn:
                checkMobileTask = new CheckMobileTask(this, this);
                mobileStr = mMobileEv.getText().toString();
                recordId = null;
                verifyCode = null;
                if (ValidateUtils.isMobile(mobileStr)) {
                    // Here the countdown starts at the click, before the server replies. isResend
                    // then stops onSuccess from restarting it or switching the layout, and it is
                    // never set back to false.
                    time.start();
                    isResend = true;
                    checkMobileTask.execute(mobileStr);
                    super.showLoadingDialog("正在获取验证码，请稍后...", checkMobileTask);
                } else {
                    showErr("请输入正确的手机号!");
                }
                break;
            case R.id.user_pwd_reset_submit_btn:
                String verification = mVerificationEv.getText().toString().trim();
                if (StringUtils.isNotEmpty(verification)) {
                    // Both checks must pass: the numeric values from StringUtils.toInt must match,
                    // and the strings must match ignoring case. With verifyCode null,
                    // equalsIgnoreCase returns false, so any input is rejected; "0123" against
                    // "123" fails the string check.
                    if (!(StringUtils.toInt(verification) == StringUtils.toInt(verifyCode)
                            && verification.equalsIgnoreCase(verifyCode))) {
                        showErr("验证码输入错误!");
                        return;
                    }
                    Intent intent = new Intent(mContext, UpdateUserPwdActivity.class);
                    intent.putExtra("mobile", mMobileEv.getText().toString());
                    // The extra named recordId carries the code the user typed, which at this
                    // point equals verifyCode ignoring case.
                    intent.putExtra("recordId", verification);
                    super.mContext.startActivity(intent);
                    // finish removes this screen, so going back from the next screen does not
                    // return to the code form.
                    this.finish();
                } else {
                    showErr("请输入验证码!");
                }
                break;
        }
    }

    public void showErr(String errMsg) {
        // The positive button has an empty handler; AlertDialog dismisses itself when the button
        // is pressed.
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
    public void onComplete(Object... params) throws AppException {
        // Closes the loading dialog opened in onClick.
        this.closeLoadingProgress();
    }

    @Override
    public void onFailed(Object... params) throws AppException {

    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        // params[0] is expected to be the ApiDataEntity that CheckMobileTask.doTask wraps in
        // SuccessfulTaskResult; the cast is unchecked.
        ApiDataEntity<VerificationCodeEntity> vcResult = (ApiDataEntity<VerificationCodeEntity>) params[0];
        // 14: 手机号未绑定
        if (vcResult.getResult() == 14) {
            showErr("该手机号未绑定。");
        } else {
            VerificationCodeEntity vc = vcResult.getData();
            this.recordId = vc.getVerifyCode();
            this.verifyCode = vc.getVerifyCode();
            // Only the first request changes the layout: the number and next areas are hidden, the
            // code area and buttons are shown, and the countdown starts.
            if (!isResend) {
                mMobileLl.setVisibility(View.GONE);
                mNextLl.setVisibility(View.GONE);
                mVerificationLl.setVisibility(View.VISIBLE);
                mBtnRL.setVisibility(View.VISIBLE);
                mMobileTv.setText("验证码已发往手机:" + mMobileEv.getText().toString());
                time.start();
            }
        }
    }

    @Override
    protected void renderPage() {

    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_forget_password;
    }

    @Override
    protected void initContentView(View contentView) {
        mMobileTv = (TextView) contentView.findViewById(R.id.user_pwd_reset_mobile_tv);
        mMobileLl = (LinearLayout) contentView.findViewById(R.id.user_pwd_reset_mobile_edit_ll);
        mMobileEv = (EditText) contentView.findViewById(R.id.user_pwd_reset_mobile_edit);
        mVerificationLl = (LinearLayout) contentView.findViewById(R.id.user_pwd_reset_verification_ll);
        mVerificationEv = (EditText) contentView.findViewById(R.id.user_pwd_reset_verification_edit);
        mNextLl = (LinearLayout) contentView.findViewById(R.id.user_pwd_reset_next_ll);
        mNextBtn = (Button) contentView.findViewById(R.id.user_pwd_reset_next_btn);
        mBtnRL = (RelativeLayout) contentView.findViewById(R.id.user_pwd_reset_btn_rl);
        mGetVerificationBtn = (Button) contentView.findViewById(R.id.get_verification_btn);
        mSubmitBtn = (Button) contentView.findViewById(R.id.user_pwd_reset_submit_btn);
        mNextBtn.setOnClickListener(this);
        mGetVerificationBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
    }

    class CheckMobileTask extends BusinessTask {
        private LoginApi loginApi = new LoginApi();

        protected CheckMobileTask(BaseActivity context, TaskProcessListener processListener) {
            super(context, processListener);
        }

        // 后台线程执行获取验证码
        @Override
        protected TaskResult doTask(Object... params) throws AppException {
            // Runs off the UI thread, so no views may be touched here; params[0] is the mobile
            // string passed to execute.
            ApiDataEntity<VerificationCodeEntity> vcEntity = loginApi.getVerifyCode(ForgetPwdActivity.this.mContext, (String) params[0]);
            return new SuccessfulTaskResult<>(vcEntity);
        }
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {  //计时过程显示
            mGetVerificationBtn.setBackgroundResource(R.drawable.shape_button_dark);
            // Blocking clicks on every tick keeps the button locked until onFinish enables it
            // again.
            mGetVerificationBtn.setClickable(false);
            // Integer division of the remaining milliseconds: 59400 is shown as 59 seconds.
            mGetVerificationBtn.setText(millisUntilFinished / 1000 + "秒后可重新发送");
        }

        @Override
        public void onFinish() {//计时完毕时触发
            mGetVerificationBtn.setText("重新获取验证码");
            mGetVerificationBtn.setClickable(true);
            mGetVerificationBtn.setBackgroundResource(R.drawable.selector_button_6);
        }
    }
}
