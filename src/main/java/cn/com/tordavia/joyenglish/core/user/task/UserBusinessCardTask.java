/*
 * Background task that fetches the business card for the id passed as the first parameter and
 * returns its data to the listener under the key "userinfo". A teacher looking up their own id
 * uses the teacher endpoint, and every other lookup uses the general one.
 */
package cn.com.tordavia.joyenglish.core.user.task;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.more.BusinessCardEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * 获取用户名片
 */
public class UserBusinessCardTask extends BusinessTask {
    private UserApi httpApi = new UserApi();

    public UserBusinessCardTask(BaseActivity context, TaskProcessListener listener) {
        super(context, listener);
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        ApiDataEntity<BusinessCardEntity> apiResult;
        // Both conditions must hold: the logged-in user is a teacher and params[0] equals
        // AppContext.getLoginWxId(). For example, a teacher whose id is 42 asking for 42 takes the
        // first branch, and asking for 7 takes the second.
        if (AppContext.getInstance().getLoginUserEntity().isTeacher() && AppContext.getLoginWxId() == (int) params[0]) {
            apiResult = this.httpApi.findTeacherBusinessCard(context, (int) params[0]);
        } else {
            apiResult = this.httpApi.findBusinessCard(context, (int) params[0]);
        }
        // A null API response becomes a FailedTaskResult that carries no data.
        return apiResult != null ? new SuccessfulTaskResult<>(apiResult.getData(), "userinfo") : new FailedTaskResult<>(null);
    }
}
