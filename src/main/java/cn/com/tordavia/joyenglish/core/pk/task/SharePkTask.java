/*
 * Reports to the server that the current user shared one PK, whose id is the first execute
 * parameter. On success it hides the loading progress and posts a SharePkEvent on the default
 * EventBus. On failure it only hides the progress.
 */
package cn.com.tordavia.joyenglish.core.pk.task;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
import cn.com.tordavia.joyenglish.event.SharePkEvent;
import cn.com.tordavia.joyenglish.net.PKApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

public class SharePkTask extends BusinessTask {

    private PKApi httpApi = new PKApi();

    public SharePkTask(BaseActivity context) {
        super(context);
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        // The raw DefaultApiEntity is returned as the result without its content being examined. A
        // successful result therefore means only that sharePk returned without throwing.
        DefaultApiEntity apiResult = httpApi.sharePk(context, AppContext.getCurrentWxId(), (Integer) params[0]);
        return new SuccessfulTaskResult<DefaultApiEntity>(apiResult);
    }

    @Override
    protected void taskSuccess(TaskResult result) throws AppException {
        super.taskSuccess(result);
        ((BaseActivity) context).closeLoadingProgress();
        EventBus.getDefault().post(new SharePkEvent());
    }

    @Override
    protected void taskFailed(TaskResult result) throws AppException {
        super.taskFailed(result);
        ((BaseActivity) context).closeLoadingProgress();
    }

}
