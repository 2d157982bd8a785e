/*
 * Shows a two-choice sex picker preset from the logged-in user entity, sends the choice to the
 * server in UpdateSexTask, and on success writes the new value and its description into that same
 * user entity. The int sex and the string sexStr are kept in step by the radio listener: sexStr
 * goes to the server and sex goes to the entity. Every exit (success, back key, image button)
 * opens UserInfoActivity and finishes this one.
 */
package cn.com.tordavia.joyenglish.ui.more;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * 修改用户性别
 */
public class UpdateUserSexActivity extends BaseActivity implements TaskProcessListener {

    private RadioGroup radioGroup;
    private Button mUpdateBtn;
    /**
     * 2 means female; any other value is shown and sent as male, 1.
     */
    private int sex;
    private String sexStr;

    private UserEntity user;
    private ImageView mImageButton;

    private UpdateSexTask updateSexTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user_sex);
        mUpdateBtn = (Button) findViewById(R.id.btn_update_sex);
        mImageButton = (ImageView) findViewById(R.id.update_user_sex_iv);
        user = mApp.getLoginContext().getUserEntity();
        sex = user.getSex();
        radioGroup = (RadioGroup) findViewById(R.id.rbt_sex);
        // The fields are set by hand here because the check happens before the change listener is
        // registered, so it fires no callback.
        if (sex == 2) {
            radioGroup.check(R.id.rbt_female);
            sexStr = "2";
        } else {
            sexStr = "1";
            radioGroup.check(R.id.rbt_male);
        }
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Any checked id other than the female button counts as male.
                        if (checkedId == R.id.rbt_female) {
                            sexStr = "2";
                            sex = 2;
                        } else {
                            sexStr = "1";
                            sex = 1;
                        }
                    }
                });
        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task per click; the activity is its listener, so onSuccess and onComplete
                // receive its outcome.
                updateSexTask = new UpdateSexTask(UpdateUserSexActivity.this, UpdateUserSexActivity.this);
                updateSexTask.execute(sexStr);
                showLoadingDialog("正在保存请稍后....",updateSexTask);
            }
        });
        mImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectTo();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to UserInfoActivity, the same as the image button, and the key is never
        // reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            redirectTo();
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
        // Updates only the in-memory user entity from the login context; the server change was
        // made by the task.
        user.setSex(sex);
        if (sex == 2) {
            user.setSexDesc("女");
        } else {
            user.setSexDesc("男");
        }
        redirectTo();
    }

    private void redirectTo() {
        startActivity(UserInfoActivity.class);
        finish();
    }

    /**
     * 更新用户性别
     */
    class UpdateSexTask extends BusinessTask {
        private UserApi userApi;

        protected UpdateSexTask(BaseActivity context, TaskProcessListener processListener) {
            super(context, processListener);
            this.userApi = new UserApi();
        }

        @Override
        protected TaskResult doTask(Object... params) throws AppException {
            String sex = (String) params[0];
            // Sends an empty string as the first argument and the sex code as the second; result 0
            // succeeds, and any other code becomes a failure carrying "修改失败.".
            int result = this.userApi.updateUserInfo(context, "", sex);
            return result == 0 ? new SuccessfulTaskResult<Object>(result) : new FailedTaskResult<Object>("修改失败.");
        }

    }
}
