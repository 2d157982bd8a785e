/*
 * Calls the is-share API for a work. The task takes the share marker and the work id as its two
 * Integer params and returns the API's integer result as the successful result. Its success and
 * failure handlers only delegate to BusinessTask.
 */
package cn.com.tordavia.joyenglish.core.more.task;

import android.view.ViewGroup;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * 更多-作品分享按钮事件处理
 */
public class MoreIsShareTask extends BusinessTask {
    protected UserApi userApi;
    private Integer sn; // 分享标识
    private ViewGroup viewGroup; // 分享按钮父视图

    public MoreIsShareTask(ViewGroup viewGroup) {

        // The view group's context must be a BaseActivity, or this cast throws.
        super((BaseActivity) (viewGroup.getContext()));
        this.viewGroup = viewGroup;
        userApi = new UserApi();
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        // 获取参数：分享标识、作品ID
        sn = (Integer) params[0];
        Integer partWorkId = (Integer) params[1];
        // 调用是否分享接口
        int apiResult = userApi.isShareWork(context, partWorkId, sn);
        return new SuccessfulTaskResult<Integer>(apiResult);
    }

    @Override
    protected void taskSuccess(TaskResult result) throws AppException {
        super.taskSuccess(result);
    }

    @Override
    protected void taskFailed(TaskResult result) throws AppException {
        super.taskFailed(result);
    }
}
