/*
 * Splash-style activity that signs a user in directly from a token passed in the launching intent,
 * while doing start-up housekeeping. onCreate reads the token and province code extras, starts the
 * city list refresh and picks an optional dated background image. It then migrates old unit
 * folders, queues the course cache load for the rest, measures the recording level and runs
 * DirectLoginTask. The task reports back through onSuccess or onFailed. Success stores the login
 * context in AppContext and sends teachers without the flag to school selection and everyone else
 * to MainActivity; failure shows a toast and closes the activity.
 */
package cn.com.tordavia.joyenglish;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.more.task.LoadCourseCacheTask;
import cn.com.tordavia.joyenglish.core.register.task.LoadCityListAndVertionTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.jpush.JPushHelper;
import cn.com.tordavia.joyenglish.net.LoginApi;
import cn.com.tordavia.joyenglish.thirdparty.DirectLoginTask;
import cn.com.tordavia.joyenglish.ui.MainActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.register.SelectSchoolListActivity;
import cn.com.tordavia.joyenglish.utils.IoUtils;
import cn.com.tordavia.joyenglish.utils.LocationHelper;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DirectLoginActivity extends BaseActivity implements TaskProcessListener {

    private View view;
    private String token;
    private String userProvinceCode;
    private LoginApi loginApi = new LoginApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_loading);
        // The launching intent must carry token and userProvinceCode extras; both go to the login
        // task.
        token = super.getIntent().getExtras().getString("token");
        userProvinceCode = super.getIntent().getExtras().getString("userProvinceCode");
        view = (RelativeLayout) super.findViewById(R.id.app_start_view);
        checkCity();
        check(view);

        // old unit desc
        List<String> units = new ArrayList<String>();
        File dir = new File(FileUtils.getUnitDir(this));
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            List<File> olddesc = new ArrayList<File>();
            for (File f : files) {
                if (f.isDirectory()) {
                    // Names without an underscore, e.g. "unit1", split into one part and count as
                    // the old layout to migrate; names like "3_12" give two or more parts and are
                    // passed to the course cache task.
                    String[] sp = f.getName().split("[_]");
                    int findex = sp.length;
                    if (findex == 1) {// old
                        copyOldDescFiles(f);
                    } else if (findex > 1) {
                        units.add(f.getName());
                    }
                }
            }
        }

        // 加载课程缓存
        new LoadCourseCacheTask(this, units).execute();

        // 测量录音电平
        mApp.testRecordingPower();
        // 自动登陆
        doLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Push is stopped whenever this activity is destroyed, including after it finishes on
        // success or failure.
        JPushInterface.stopPush(this);
    }

    /**
     * 将旧版本的desc文件拷贝到新版描述文件目录下
     */
    private void copyOldDescFiles(File f) {
        // Each subfolder of an old unit folder is named for a unit; its files are copied to that
        // unit's desc dir, then the subfolder is deleted.
        File[] udirs = f.listFiles();
        for (File dir : udirs) {
            File[] descFiles = dir.listFiles();
            if (descFiles == null) {
                // Plain files give null here and are skipped, so they are neither copied nor
                // deleted.
                continue;
            }
            for (File descf : descFiles) {
                try {
                    FileUtils.copyFile2Dir(descf, FileUtils.getDescDir(this, dir.getName()));
                } catch (IOException e) {
                    LogUtils.e(TAG, e);
                    // A copy failure is rethrown unchecked, which aborts onCreate before the
                    // course cache load and the login run.
                    throw new RuntimeException(e);
                }
            }
            FileUtils.delete(dir);
        }
    }

    /**
     * 检查是否展示背景图
     */
    private void check(View view) {
        // Files in this folder carry a start-end window in their names; only the first listed file
        // is checked.
        String path = IoUtils.getAppCache(this, "loadingImgback");
        List<File> files = IoUtils.listPathFiles(path);
        if (!files.isEmpty()) {
            File f = files.get(0);
            long[] time = getTime(f.getName());
            long today = StringUtils.getToday();
            // Bounds are inclusive, e.g. a window of [100,200] shows the image for values 100
            // through 200; otherwise the layout's own background stays.
            if (today >= time[0] && today <= time[1]) {
                view.setBackground(Drawable.createFromPath(f.getAbsolutePath()));
            }
        }
    }

    /**
     * 检查本地是否存在地点
     */
    private void checkCity() {
        String cityListVertion = SpfUtils.getPreference(this, "cityListVertion").toString();
        new LoadCityListAndVertionTask(this, super.getDbHelper()).execute(cityListVertion);
    }

    private long[] getTime(String time) {
        long[] res = new long[2];
        try {
            // Parses the name up to the first dot: "100-200.png" gives [100,200] and "150.png"
            // gives [150,150]; a name without a dot, or with non-numeric parts, leaves each
            // unparsed slot at 0.
            String[] t = time.substring(0, time.indexOf(".")).split("-");
            res[0] = Long.parseLong(t[0]);
            if (t.length >= 2) {
                res[1] = Long.parseLong(t[1]);
            } else {
                res[1] = Long.parseLong(t[0]);
            }
        } catch (Exception e) {
            // ignor
        }
        return res;
    }

    /**
     * Clears the previous session: stops push, calls the logout API (errors are only printed),
     * marks the user logged out and deletes the auto-login data.
     */
    private void doLogout() {
        JPushHelper.stopPush();
        try {
            loginApi.logout(this);
        } catch (AppException e1) {
            e1.printStackTrace();
        }
        SpfUtils.updateUserLoginStatu(this, false);
        SpfUtils.deleteAutoLogin(this);
    }

    private void doLogin() {
        DirectLoginTask task = new DirectLoginTask(this, this);
        // Passes the token, the province code and a fixed third argument; the task answers through
        // onSuccess or onFailed on this listener.
        task.execute(token, userProvinceCode, "100");
    }

    @Override
    public void onComplete(Object... params) throws AppException {

    }

    @Override
    public void onFailed(Object... params) throws AppException {
        Toast.makeText(this, "翼校通用户验证失败", Toast.LENGTH_LONG).show();
        finish();

    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        // The first parameter must be the LoginApi.LoginContext built by the task, or the cast
        // fails.
        LoginApi.LoginContext loginContext = (LoginApi.LoginContext) params[0];
        EvalHelper.getInstance().init(this);
        // If a different account was logged in before, its session is cleared before the new
        // context replaces it.
        if (AppContext.getLoginWxId() != loginContext.getUserEntity().getWxId()) {
            doLogout();
        }
        AppContext.getInstance().setLoginContext(loginContext);
        // Teachers whose user entity returns null from isPreMiddleFlag() must pick a school first.
        if (AppContext.getInstance().isTeacher() && loginContext.getUserEntity().isPreMiddleFlag() == null) {
            Location location = LocationHelper.getCurrentLocationNew(this);
            Intent intent = new Intent(this, SelectSchoolListActivity.class);
            // With no location fix or a zero coordinate, the list opens without location (isSchool
            // false); otherwise the coordinates are sent as strings with an empty idStr.
            if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
                intent.putExtra("directLogin", true);
                intent.putExtra("isSchool", false);
            } else {
                intent.putExtra("directLogin", true);
                intent.putExtra("isSchool", true);
                intent.putExtra("latitude", location.getLatitude() + "");
                intent.putExtra("longitude", location.getLongitude() + "");
                intent.putExtra("idStr", "");
            }
            startActivity(intent);
            finish();
        } else {
            // All open activities are closed so MainActivity starts as the only screen.
            AppManager.getAppManager().finishAllActivity();
            startActivity(MainActivity.class);
        }

    }

}
