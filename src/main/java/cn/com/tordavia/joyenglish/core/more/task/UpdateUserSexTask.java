/*
 * Changes the user's sex on the server and announces the new value to the rest of the app through
 * EventBus. The target value and the user entity are fixed at construction. doTask sends the
 * user's Chinese name together with the sex as a string, and the return code decides success. On
 * success a fresh UserEntity carrying the sex, the current avatar and a description is posted as
 * UserInfoUpdateEvent, followed by a ChangeSexEvent with the raw value.
 */
package cn.com.tordavia.joyenglish.core.more.task;

import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.event.ChangeSexEvent;
import cn.com.tordavia.joyenglish.event.UserInfoUpdateEvent;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

public class UpdateUserSexTask extends BusinessTask {
    private TextView mSex;
    private int sex;
    private UserEntity user;

    private UserApi userApi = new UserApi();

    public UpdateUserSexTask(BaseActivity context, TextView mSex, int sex, UserEntity user) {
        super(context);
        this.mSex = mSex;
        this.sex = sex;
        this.user = user;
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        int result = userApi.updateUserInfo(context, user.getChinaName(), String.valueOf(sex));
        // Only a code of 0 counts as success; any other code, for example 1, yields a
        // FailedTaskResult with the message 修改失败.
        if (result == 0)
            return new SuccessfulTaskResult<>(Integer.valueOf(result));
        return new FailedTaskResult<>("修改失败.");
    }

    @Override
    protected void taskSuccess(TaskResult result) throws AppException {
        super.taskSuccess(result);
        //更新当前view
        UserEntity entity = new UserEntity();
        entity.setSex(sex);
        entity.setCurAvatar(user.getCurAvatar());
        // Only 2 maps to 女; every other value, including 0, is described as 男.
        if (sex == 2)
            entity.setSexDesc("女");
        else
            entity.setSexDesc("男");
        EventBus.getDefault().post(new UserInfoUpdateEvent(entity));
        EventBus.getDefault().post(new ChangeSexEvent(sex));
    }
}
