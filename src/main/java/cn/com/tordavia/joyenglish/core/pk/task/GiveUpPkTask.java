/*
 * Tells the server the user gives up a PK, then notifies the app. Every success posts a
 * PkUpdateEvent. Two flags set at construction decide whether the screen returns the PK id and
 * finishes, and whether a PkGiveupEvent carrying that id is posted.
 */
package cn.com.tordavia.joyenglish.core.pk.task;

import android.content.Intent;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PkInfoEntity;
import cn.com.tordavia.joyenglish.event.PkGiveupEvent;
import cn.com.tordavia.joyenglish.event.PkUpdateEvent;
import cn.com.tordavia.joyenglish.net.PKApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

public class GiveUpPkTask extends BusinessTask {

    private PKApi httpApi = new PKApi();
    private boolean closeContext = false;
    private boolean sendEvent = false;

    public GiveUpPkTask(BaseActivity context, boolean closeContext, boolean sendEvent) {
        super(context);
        this.closeContext = closeContext;
        this.sendEvent = sendEvent;
    }

    /**
     * The default closes the screen and posts no give-up event.
     */
    public GiveUpPkTask(BaseActivity context) {
        this(context, true, false);
    }

    @Override
    public TaskResult<PkInfoEntity> doTask(Object... params) throws AppException {
        httpApi.giveUp(context, (Integer) params[0]);
        // The server reply is not used; the result holds only the PK id from params[0], which
        // taskSuccess reads back as an Integer.
        return new SuccessfulTaskResult<PkInfoEntity>(((Integer) params[0]).intValue());
    }

    @Override
    protected void taskSuccess(TaskResult result) throws AppException {
        super.taskSuccess(result);
        EventBus.getDefault().post(new PkUpdateEvent());

        if (closeContext) {
            Intent data = new Intent();
            data.putExtra("pkId", ((Integer) result.getResult()).intValue());
            ((BaseActivity) context).setResult(BaseActivity.RESULT_OK, data);
            ((BaseActivity) context).finish();
        }
        if (sendEvent) {
            EventBus.getDefault().post(new PkGiveupEvent((Integer) result.getResult()));
        }
    }

    @Override
    protected void taskFailed(TaskResult result) throws AppException {
        // On failure the loading progress is closed here, after the base handling.
        super.taskFailed(result);
        ((BaseActivity) context).closeLoadingProgress();
    }
}
