/*
 * Base for the app's activities. It registers each activity with AppManager, restores the login
 * state from saved instance state when logged out, and listens for connectivity changes. It also
 * keeps a lazily opened ORMLite helper and runs one shared loading dialog tied to BaseTask
 * objects. showLoadingDialog stores a task under its tag in mTaskMap and tags the dialog with it;
 * a user cancel stops that task, and any dismiss removes its entry. onDestroy undoes all of this
 * and cancels every task still in the map.
 */
package cn.com.tordavia.joyenglish.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppManager;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.db.DatabaseHelper;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.net.UrlEntity;
import cn.com.tordavia.joyenglish.net.BaseTask;
import cn.com.tordavia.joyenglish.net.LoginApi;
import cn.com.tordavia.joyenglish.utils.CroutonUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.NetworkUtils;
import cn.com.tordavia.joyenglish.utils.StatisUtils;
import cn.com.tordavia.joyenglish.widget.MyProgressDialog;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.HashMap;
import java.util.Set;

public abstract class BaseActivity extends FragmentActivity {

    private MyProgressDialog mLoadingDialog;
    /**
     * Maps task tags to tasks shown with the loading dialog. It is created together with the
     * dialog on the first showLoadingDialog call, so it stays null until then.
     */
    private HashMap<String, BaseTask> mTaskMap;

    protected AppContext mApp;
    protected Context mContext;
    protected String TAG;

    private DatabaseHelper mDbHelper;

    /**
     * 监听网络的改变
     */
    protected BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Subclasses get availability and Wi-Fi state only through networkChanged, called on
            // each connectivity broadcast.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                networkChanged(NetworkUtils.isNetworkAvailable(BaseActivity.this),
                        NetworkUtils.isWifi(BaseActivity.this));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;

        mApp = AppContext.getInstance();

        this.TAG = this.getClass().getSimpleName();

        AppManager.getAppManager().addActivity(this);

        // 恢复登录状态
        if (savedInstanceState != null && !AppContext.getInstance().isLogin()) {
            // Reuses the app's login context if there is one. Otherwise it creates a new inner
            // LoginContext of a fresh LoginApi.
            LoginApi.LoginContext loginContext;
            if (AppContext.getInstance().getLoginContext() == null) {
                LoginApi api = new LoginApi();
                loginContext = api.new LoginContext();
            } else {
                loginContext = AppContext.getInstance().getLoginContext();
            }

            try {
                UrlEntity urlEntity = (UrlEntity) savedInstanceState.getSerializable("url_entity");
                UserEntity userEntity = (UserEntity) savedInstanceState
                        .getSerializable("user_entity");
                String token = savedInstanceState.getString("token", null);
                // Login counts as successful only with a user and a non-empty token. The keys read
                // here are the ones written by onSaveInstanceState.
                loginContext.setSuccess(userEntity != null && !TextUtils.isEmpty(token));
                loginContext.setToken(token);
                loginContext.setUrlEntity(urlEntity);
                loginContext.setUserEntity(userEntity);
                AppContext.getInstance().setLoginContext(loginContext);
            } catch (Exception e) {
                // Errors while reading the bundle are logged rather than thrown, so onCreate
                // continues to register the receiver.
                LogUtils.e(TAG, e);
            }
        }

        // 注册网络监听
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        super.registerReceiver(netReceiver, mFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved when there is no login context, and onCreate then finds no user and
        // marks the login unsuccessful.
        LoginApi.LoginContext loginContext = mApp.getLoginContext();
        if (loginContext != null) {
            outState.putSerializable("url_entity", loginContext.getUrlEntity());
            outState.putSerializable("user_entity", loginContext.getUserEntity());
            outState.putString("token", loginContext.getToken());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Hook for subclasses; the default ignores the change.
     */
    protected void networkChanged(boolean networkAvailable, boolean wifi) {
        return;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisUtils.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();

        //关闭所有提示框
        CroutonUtils.cancelAll();

        StatisUtils.onPause(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (netReceiver != null) {
            super.unregisterReceiver(this.netReceiver);
        }
        // Releases only if getDbHelper obtained a helper, so calls to OpenHelperManager.getHelper
        // and releaseHelper stay paired.
        if (this.mDbHelper != null) {
            OpenHelperManager.releaseHelper();
            mDbHelper = null;
        }

        AppManager.getAppManager().finishActivity(this);

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
        }

        // Cancels each task still registered by showLoadingDialog. A task whose entry was removed
        // when the dialog was dismissed is not cancelled here.
        if (mTaskMap != null && !mTaskMap.isEmpty()) {
            Set<String> keys = mTaskMap.keySet();
            for (String key : keys) {
                BaseTask task = mTaskMap.get(key);
                if (task != null) {
                    task.cancel(true);
                }
            }
            mTaskMap.clear();
            mTaskMap = null;
        }
    }

    /**
     * 打开一个Activity
     * 
     * @param cls
     */
    public void startActivity(Class<? extends BaseActivity> cls) {
        // A null bundle adds no extras to the intent.
        startActivity(cls, null);
    }

    /**
     * 打开一个Activity
     * 
     * @param cls
     * @param bundle
     */
    public void startActivity(Class<? extends BaseActivity> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void showToast(String toastMsg) {
        Toast.makeText(this.mContext, toastMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示正在加载的进度条
     */
    public void showLoadingDialog(BaseTask task) {

        showLoadingDialog(this.getString(R.string.data_loading), task);
    }

    /**
     * 显示正在加载的进度条
     */
    public void showLoadingDialog() {

        // null selects the one-argument BaseTask overload, so the default loading text is shown
        // with no task tracked.
        showLoadingDialog(null);
    }

    /**
     * 显示正在加载的进度条
     * 
     * @param loadingMsg
     */
    public void showLoadingDialog(String loadingMsg, BaseTask task) {

        // The dialog and task map are built once per activity. Later calls only change the tag,
        // message and visibility.
        if (mLoadingDialog == null) {

            this.mTaskMap = new HashMap<String, BaseTask>();

            mLoadingDialog = new MyProgressDialog(this);

            // The back key can cancel the dialog, but a touch outside it cannot.
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setCanceledOnTouchOutside(false);

            // Only a user's cancel stops the task the dialog was shown for; closeLoadingProgress
            // also dismisses it, often while another task runs.
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Finds the task by the dialog's tag. After a dismiss has reset the tag to "",
                    // no task is found.
                    BaseTask bTask = BaseActivity.this.mTaskMap.get(BaseActivity.this.mLoadingDialog.getTag());
                    if (bTask != null && bTask.isRunning()) {
                        bTask.cancel(true);
                    }
                }
            });

            mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Calls the subclass hook before the map is cleaned up.
                    loadingDialogDismiss();

                    // 任务清除
                    if (BaseActivity.this.mLoadingDialog != null
                            && BaseActivity.this.mTaskMap != null
                            && !BaseActivity.this.mTaskMap.isEmpty()) {
                        // The dialog tag names the task it was shown for. It is removed from the
                        // map and the tag is reset.
                        String taskTag = BaseActivity.this.mLoadingDialog.getTag();
                        BaseActivity.this.mTaskMap.remove(taskTag);
                        BaseActivity.this.mLoadingDialog.setTag("");
                    }
                }
            });
        }

        if (task != null) {
            // A later task replaces the tag, so the dialog then tracks only the newest task. The
            // earlier one stays in the map until onDestroy.
            mLoadingDialog.setTag(task.getTag());
            mTaskMap.put(task.getTag(), task);
        }

        // 更新提示文字
        mLoadingDialog.setMessage(loadingMsg);

        // Repeated calls while the dialog is showing only update its text.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * 加载框消退的调用函数
     */
    protected void loadingDialogDismiss() {
    };

    /**
     * 关闭正在加载的进度条
     */
    public void closeLoadingProgress() {
        if (this.mLoadingDialog != null) {
            // Dismissing runs the dismiss listener, which removes the tagged task from the map
            // without cancelling it.
            this.mLoadingDialog.dismiss();
        }
    }

    /**
     * Synchronized so concurrent callers do not each fetch a helper. It fetches a new helper when
     * none is held or the held one is closed.
     */
    public synchronized DatabaseHelper getDbHelper() {
        if (this.mDbHelper == null || !this.mDbHelper.isOpen()) {
            this.mDbHelper = (DatabaseHelper) OpenHelperManager.getHelper(mContext,
                    DatabaseHelper.class);
        }
        return this.mDbHelper;
    }
}
