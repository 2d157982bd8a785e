/*
 * Starts a PK against an acceptor for the part given at construction (its type, index and unit
 * id). On success it opens the PK screen for the new PK id via PkHelper and posts a PkStartEvent
 * carrying the acceptor id. The acceptor id is the first execute parameter and is also stored in
 * the result, so taskSuccess can read it back. onPostExecute hides the loading progress, so it is
 * dismissed whatever the outcome.
 */
package cn.com.tordavia.joyenglish.core.pk.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.PkHelper;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PkInfoEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.event.PkStartEvent;
import cn.com.tordavia.joyenglish.net.PKApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

public class StartPKTask extends BusinessTask {
    private PKApi httpApi = new PKApi();
    /**
     * Supplies type, index and unit id for the start request and is reused when navigating to the
     * new PK.
     */
    private PartyEntity part;

    public StartPKTask(BaseActivity context, PartyEntity part) {
        super(context);
        this.part = part;
    }

    @Override
    public TaskResult<PkInfoEntity> doTask(Object... params) throws AppException {
        final int acceptorId = (Integer) params[0];
        ApiDataEntity<PkInfoEntity> apiResult = httpApi.startPk(context, part.getType(), part.getIndex(), acceptorId, part.getUnitId());

        // acceptorId is stored as the result's parameter, so taskSuccess reads it back as
        // getParams()[0] for the event.
        return new SuccessfulTaskResult<PkInfoEntity>(apiResult.getData(), acceptorId);

    }

    @Override
    protected void taskSuccess(TaskResult result) throws AppException {
        super.taskSuccess(result);

        PkInfoEntity entity = (PkInfoEntity) result.getResult();

        ((BaseActivity) context).closeLoadingProgress();
        // Navigation uses the id of the PK the server just created, not the acceptor id.
        PkHelper.gotoPk((BaseActivity) context, part, entity.getId());
        EventBus.getDefault().post(new PkStartEvent((Integer) result.getParams()[0]));
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        // Hides the loading progress also when the server refuses the start, which reaches no
        // taskFailed but the exception handler.
        ((BaseActivity) context).closeLoadingProgress();
        super.onPostExecute(result);
    }
}
