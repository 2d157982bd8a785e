/*
 * Quits a PK by id, then reloads that PK's detail for the logged-in user and returns it. On
 * success it hides the loading progress, posts a PkUpdateEvent and then the refreshed PkInfoEntity
 * on the default EventBus, and finishes the activity. On failure it only hides the progress. The
 * caller must pass the PK id as the first execute parameter.
 */
package cn.com.tordavia.joyenglish.core.pk.task;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PkInfoEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.event.PkUpdateEvent;
import cn.com.tordavia.joyenglish.net.PKApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

public class QuitPkTask extends BusinessTask {
    private PKApi httpApi = new PKApi();
    /**
     * Set to true here and never changed in this class, so every successful quit finishes the
     * activity.
     */
    private boolean closeContext = true;

    public QuitPkTask(BaseActivity context) {
        super(context);
    }

    @Override
    public TaskResult<PkInfoEntity> doTask(Object... params) throws AppException {
        // params[0] must be an Integer; a missing or differently typed value throws before any
        // request is sent.
        final int pkId = (Integer) params[0];
        httpApi.quitePk(context, pkId);

        // The detail is fetched after the quit call, so the entity posted on success reflects the
        // PK after quitting.
        ApiDataEntity<PkInfoEntity> apiResult = httpApi.getPkDetail(context, AppContext.getLoginWxId(), pkId);
        return new SuccessfulTaskResult<PkInfoEntity>(apiResult.getData());
    }

    @Override
    protected void taskSuccess(TaskResult result) throws AppException {
        super.taskSuccess(result);
        ((BaseActivity) context).closeLoadingProgress();
        // The generic update event is posted before the entity itself, so subscribers see them in
        // that order.
        EventBus.getDefault().post(new PkUpdateEvent());

        PkInfoEntity entity = (PkInfoEntity) result.getResult();
        EventBus.getDefault().post(entity);

        if (closeContext) {
            ((BaseActivity) context).finish();
        }

    }

    @Override
    protected void taskFailed(TaskResult result) throws AppException {
        super.taskFailed(result);
        ((BaseActivity) context).closeLoadingProgress();
    }
}
