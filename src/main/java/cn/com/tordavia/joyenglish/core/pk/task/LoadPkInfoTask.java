/*
 * Fetches a PK's details for the current user and routes them one of two ways. With openResultPage
 * set, it opens PkResultActivity with the entity, or finishes the screen when the state is 3.
 * Otherwise it posts the entity on the default EventBus for subscribers to PkInfoEntity. The
 * closeContext flag then finishes the screen as well.
 */
package cn.com.tordavia.joyenglish.core.pk.task;

import android.content.Intent;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PkInfoEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.net.PKApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.pk.PkResultActivity;

import de.greenrobot.event.EventBus;

public class LoadPkInfoTask extends BusinessTask {

    private PKApi httpApi = new PKApi();
    private boolean closeContext = false;
    private boolean openResultPage = false;

    /**
     * This form never closes the screen or opens the result page, so its result always goes to
     * EventBus.
     */
    public LoadPkInfoTask(BaseActivity context, TaskProcessListener listener) {
        super(context, listener);
        closeContext = false;
        openResultPage = false;
    }

    public LoadPkInfoTask(BaseActivity context, boolean closeContext, boolean openResultPage) {
        super(context);
        this.closeContext = closeContext;
        this.openResultPage = openResultPage;
    }

    public LoadPkInfoTask(BaseActivity context, boolean closeContext) {
        this(context, closeContext, false);
    }

    @Override
    public TaskResult<PkInfoEntity> doTask(Object... params) throws AppException {
        Integer pkId = (Integer) params[0];
        ApiDataEntity<PkInfoEntity> apiResult = httpApi.getPkDetail(context, AppContext.getCurrentWxId(), pkId);
        ((BaseActivity) context).closeLoadingProgress();
        return new SuccessfulTaskResult<PkInfoEntity>(apiResult.getData());
    }

    @Override
    protected void taskSuccess(TaskResult result) throws AppException {
        super.taskSuccess(result);
        PkInfoEntity entity = (PkInfoEntity) result.getResult();
        if (openResultPage) {
            // Example: with openResultPage set, state 3 finishes the screen without a result page
            // and any other state opens it. The entity must be Serializable or Parcelable to go
            // into the Intent.
            if (entity.getPkState() != 3) {
                Intent intent = new Intent(context, PkResultActivity.class);
                intent.putExtra("data", entity);
                context.startActivity(intent);
            } else {
                ((BaseActivity) context).finish();
            }
        } else {
            EventBus.getDefault().post(entity);
        }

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
