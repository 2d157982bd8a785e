/*
 * Drives the sign-in screen, offering four ways to log in: typed account and password, QQ or
 * WeChat through ShareSDK, and a hand-off to an external YiXiaoTong app. Password login runs the
 * inner LoginTask, and social login runs LoginForThirdPartTask. Both report back through this
 * activity's TaskProcessListener callbacks, which close the loading dialog and then either show an
 * error dialog or clear cached data and open MainActivity. A launch that carries a token extra
 * starts LoadYiXiTongDataTask. Errors from that flow arrive as EventBus events and are shown as
 * toasts.
 */
package cn.com.tordavia.joyenglish.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.register.task.LoadYiXiTongDataTask;
import cn.com.tordavia.joyenglish.core.register.task.LoginForThirdPartTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.event.YiXiaoTongErrotEvent;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.register.RegisteredActivity;
import cn.com.tordavia.joyenglish.utils.DoubleClickExitHelper;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;
import cn.com.tordavia.joyenglish.widget.ClearEditText;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tpl.OnLoginListener;
import cn.sharesdk.tpl.ThirdPartyLogin;
import cn.sharesdk.tpl.UserInfo;
import cn.sharesdk.wechat.friends.Wechat;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Serves as the listener for LoginTask, so onComplete, onFailed and onSuccess below decide what
 * the user sees after a login attempt.
 */
public class LoginActivity extends BaseActivity implements TaskProcessListener {

    /**
     * Kept so that showLoadingDialog can be bound to the task that is running.
     */
    private LoginTask loginTask;
    private ClearEditText loginEdit;
    private ClearEditText pwdEdit;
    private View mloginButton;
    private TextView mForgetPwd;
    private View mRegisteredButton;
    private View mloginByQQ;
    private View mloginByWeixin;
    private View mloginByYiXiaoTong;
    private ImageView mLoginbgImg;
    private ImageView mPwdbgImg;

    /**
     * Filled from the trimmed edit-text contents on each login click, before the task is created.
     */
    private String loginStr;
    private String pwdStr;
    /**
     * Passed to both login tasks and on to AppContext.loginVerify; it is set in onCreate before
     * any click handler can run.
     */
    private AssetManager manager;
    /**
     * Created on the first key press in onKeyDown rather than in onCreate.
     */
    private DoubleClickExitHelper mExitHelper;
    private LoginForThirdPartTask loginForThirdPartTask;


    /**
     * Both this and token come from the launching intent and are used only to build
     * LoadYiXiTongDataTask.
     */
    private String userProvinceCode;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intentWithToken = getIntent();
        // The YiXiaoTong button names this class as appCallBack, and any launch carrying a token
        // extra starts the data load even before the layout exists.
        if (intentWithToken.hasExtra("token")) {
            token = intentWithToken.getStringExtra("token");
            userProvinceCode = intentWithToken.getStringExtra("userProvinceCode");

            new LoadYiXiTongDataTask(LoginActivity.this, token, userProvinceCode).execute();
        }

        manager = getAssets();
        // Must run before the QQ and WeChat click handlers call ShareSDK.getPlatform.
        ShareSDK.initSDK(mContext);
        setContentView(R.layout.activity_login);

        EventBus bus = EventBus.getDefault();
        // Registration lets onEventMainThread receive YiXiaoTongErrotEvent; onDestroy unregisters
        // it, so the two calls must stay paired.
        bus.register(this);

        initColorUI();
    }

    private void initColorUI() {
        loginEdit = (ClearEditText) findViewById(R.id.login_edit_01);
        pwdEdit = (ClearEditText) findViewById(R.id.login_edit_02);
        mloginButton = findViewById(R.id.login_btn);
        mForgetPwd = (TextView) findViewById(R.id.login_forget_pwd);
        mRegisteredButton = findViewById(R.id.registered_btn);
        mLoginbgImg = (ImageView) findViewById(R.id.login_img_01);
        mPwdbgImg = (ImageView) findViewById(R.id.login_img_02);
        mloginByQQ = (TextView) findViewById(R.id.login_qq_btn);
        mloginByWeixin = (TextView) findViewById(R.id.login_weixin_btn);
        mloginByYiXiaoTong = (TextView) findViewById(R.id.login_yixiaotong_btn);
        // 缓存的用户名与密码
        if(StringUtils.isEmpty(SpfUtils.getPreference(LoginActivity.this, "loginCode")) == false ){
            loginEdit.setText(SpfUtils.getPreference(LoginActivity.this, "loginCode").toString());
        }
        if(StringUtils.isEmpty(SpfUtils.getPreference(LoginActivity.this, "password")) == false ){
            pwdEdit.setText(SpfUtils.getPreference(LoginActivity.this, "password").toString());
        }


        // Links each field to its icon image view next to it.
        loginEdit.setBgImg(mLoginbgImg);
        pwdEdit.setBgImg(mPwdbgImg);
        mloginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loginStr = loginEdit.getText().toString().trim();
                pwdStr = pwdEdit.getText().toString().trim();

                // The check runs on trimmed text, so input made only of spaces counts as empty and
                // shows the dialog instead of starting a task.
                if (StringUtils.isEmpty(loginStr) || StringUtils.isEmpty(pwdStr)) {
                    String message = "登录失败,账号或密码不能为空!";
                    AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
                    dialog.setTitle("提示");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {// 确定按钮的名称与事件
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    dialog.show();
                }else {
                    // A new task is built on every click; the execute argument order (account,
                    // password, asset manager) matches how doTask reads params[0] and params[1].
                    loginTask=new LoginTask(LoginActivity.this, LoginActivity.this);
                    loginTask.execute(loginStr, pwdStr, manager);
                    showLoadingDialog(loginTask);
                }
            }
        });
        mForgetPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginActivity.this.startActivity(ForgetPwdActivity.class);
            }
        });
        mRegisteredButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginActivity.this.startActivity(RegisteredActivity.class);
            }
        });
        mloginByQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform  qq = ShareSDK.getPlatform(QQ.NAME);
                // The second argument is a login-type string: "1" here and "2" for WeChat below.
                ThirdPartyLogin(qq, "1");
            }
        });
        mloginByWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                ThirdPartyLogin(wechat, "2");
            }
        });

        mloginByYiXiaoTong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launches the external app's token activity only if its package is installed;
                // otherwise it shows a toast.
                if (checkApkExist(LoginActivity.this, "com.gsww.emp.activity")){
                    Intent intent=new Intent();
                    ComponentName comp=new ComponentName("com.gsww.emp.activity", "com.gsww.emp.activity.common.CommonTokenAuthActivity");
                    intent.setComponent(comp);
                    intent.putExtra("appLogo", "https://assets.example/le_logo.png");
                    intent.putExtra("appName", "乐英语");
                    intent.putExtra("appCode", "60");
                    intent.putExtra("appPack", "cn.com.tordavia.joyenglish");
                    intent.putExtra("appCallBack", "cn.com.tordavia.joyenglish.ui.LoginActivity");
                    LoginActivity.this.startActivity(intent);
                }else{
                    showToast("翼校通未安装");
                }
            }
        });
    }

    /**
     * removeAccount drops any cached authorization first, so the third-party dialog asks again.
     * Both listener callbacks start LoginForThirdPartTask with the asset manager and show a
     * loading dialog. onSignin reads the user id, name and icon from the platform's stored data,
     * while onSignUp passes only the id and login type, with null name and icon.
     */
    private void ThirdPartyLogin(Platform plat, String logintype) {
        ThirdPartyLogin tpl = new ThirdPartyLogin();
        plat.removeAccount();
        tpl.setOnLoginListener(new OnLoginListener() {
            @Override
            public boolean onSignin(String platform, HashMap<String, Object> res) {
                Platform  platUserForm  = ShareSDK.getPlatform(platform);
                loginForThirdPartTask = new LoginForThirdPartTask(LoginActivity.this, platUserForm.getDb().getUserId(), platUserForm.getName(),
                        platUserForm.getDb().getUserName(), platUserForm.getDb().getUserIcon());
                loginForThirdPartTask.execute(manager);
                showLoadingDialog("正在登录，请稍后......", loginForThirdPartTask);
                return true;
            }

            @Override
            public boolean onSignUp(UserInfo info) {
                loginForThirdPartTask = new LoginForThirdPartTask(LoginActivity.this, info.getUserId(), info.getLoginType(), null, null);
                loginForThirdPartTask.execute(manager);
                showLoadingDialog("正在登录，请稍后......", loginForThirdPartTask);
                return true;
            }
        });

        tpl.authorize(plat);
        tpl.show(this);
    }

    private void redirectTo() {
        // Clears the stored config and course data before MainActivity opens; finish() removes
        // this screen, so Back does not return to it.
        UserDbUtils.cleanConfigAndCourse(super.getDbHelper());
        startActivity(MainActivity.class);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mExitHelper == null) {
            mExitHelper = new DoubleClickExitHelper(this);
        }

        // If the helper handles the key (for example the first Back press), the event is consumed;
        // otherwise normal key handling applies.
        return mExitHelper.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
    }


    @Override
    public void onComplete(Object... data) throws AppException {
        // Only dismisses the loading dialog; navigation and error display are left to onSuccess
        // and onFailed.
        closeLoadingProgress();
    }

    @Override
    public void onFailed(Object... data) throws AppException {
        closeLoadingProgress();
        // The dialog is skipped only when data[1] is an AppException with code -1. For example,
        // data = {result, AppException with code 500} marks the exception processed and shows the
        // dialog, and data = {result} (length 1) shows the dialog without marking anything.
        if (data.length <= 1 || !(data[1] instanceof AppException) || ((AppException) data[1]).getCode() != -1) {
            if (data.length > 1 && data[1] instanceof AppException) {
                ((AppException) data[1]).setProcessed(true);
            }
            String message = "登录失败,账号或密码输入错误!";
            AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
            dialog.setTitle("提示");
            dialog.setMessage(message);
            dialog.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {// 确定按钮的名称与事件
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            dialog.show();
        }
    }

    @Override
    public void onSuccess(Object... data) throws AppException {
        // Reached after a successful password or third-party login, and always leaves this screen.
        redirectTo();
    }

    /**
     * 账号密码登录任务
     */
    class LoginTask extends BusinessTask {

        /**
         * The context is the activity used for the loading dialog, and the listener receives the
         * result callbacks.
         */
        protected LoginTask(BaseActivity context,
                            TaskProcessListener processListener) {
            super(context, processListener);
        }

        @Override
        protected TaskResult doTask(Object... params) throws AppException {

            boolean isLogin = false;
            TaskResult result = null;

            String loginStr = (String) params[0];
            String pwdStr = (String) params[1];
            // 发请求登录
            AppContext ac = (AppContext) getApplication();
            // Runs inside the task and uses the same asset manager passed as the third execute
            // argument.
            isLogin = ac.loginVerify(loginStr, pwdStr,
                    manager);
            LogUtils.e("####", "isLogin=" + isLogin);
            // The login status is written for both outcomes, so a failed attempt also stores
            // false.
            SpfUtils.updateUserLoginStatu(context, isLogin);
            // Only a successful login saves the account, the password and a type of "0";
            // initColorUI reads these two credentials the next time the screen opens.
            if (isLogin) {
                // 存用户名和密码
                SpfUtils.keepPreference(LoginActivity.this, "loginCode",
                        loginStr);
                SpfUtils.keepPreference(LoginActivity.this, "password",
                        pwdStr);
                SpfUtils.keepPreference(LoginActivity.this, "type",
                        "0");
                result = new SuccessfulTaskResult<Boolean>(isLogin);
            } else {
                result = new FailedTaskResult<Boolean>(isLogin);
            }

            return result;
        }

    }


    /**
     * Returns false for a null or empty name. Otherwise getApplicationInfo throws
     * NameNotFoundException when the package is unknown. The GET_UNINSTALLED_PACKAGES flag also
     * counts packages that were removed but kept their data.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }


    /**
     * The EventBus method-name convention delivers this on the main thread, so the toast can be
     * shown directly.
     */
    public void onEventMainThread(YiXiaoTongErrotEvent event) {
        showToast(event.getErrMsg());
    }
}
