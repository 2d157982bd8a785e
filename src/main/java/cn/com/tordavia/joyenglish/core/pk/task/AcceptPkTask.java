/*
 * Accepts a PK challenge on the server. When the returned state is 1, it closes the current screen
 * with the PK id as its result, opens the PK screen for the stored party and broadcasts a
 * PkAcceptEvent. Any other state leaves the screen open, with only the base success handling.
 */
package cn.com.tordavia.joyenglish.core.pk.task;

import android.content.Intent;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.PkHelper;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PkInfoEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.event.PkAcceptEvent;
import cn.com.tordavia.joyenglish.net.PKApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

public class AcceptPkTask extends BusinessTask {

    private PKApi httpApi = new PKApi();
    private PartyEntity part;

    public AcceptPkTask(BaseActivity context, PartyEntity part) {
        super(context);
        this.part = part;
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        // params[0] must be the Integer PK id. The returned data is given that id so the success
        // step can read it from the entity.
        Integer pkId = (Integer) params[0];
        ApiDataEntity<PkInfoEntity> apiResult = httpApi.acceptPk(context, pkId);
        apiResult.getData().setId(pkId);
        return new SuccessfulTaskResult<PkInfoEntity>(apiResult.getData());
    }

    @Override
    protected void taskSuccess(TaskResult result) throws AppException {
        super.taskSuccess(result);
        PkInfoEntity pkInfo = (PkInfoEntity) result.getResult();
        if (pkInfo.getPkState() == 1) {
            Intent data = new Intent();
            data.putExtra("pkId", pkInfo.getId());
            ((BaseActivity) context).setResult(BaseActivity.RESULT_OK, data);
            ((BaseActivity) context).finish();

            // finish() only schedules the close, so the finishing activity can still be passed to
            // PkHelper.gotoPk here.
            PkHelper.gotoPk((BaseActivity) context, part, pkInfo.getId());
            EventBus.getDefault().post(new PkAcceptEvent(pkInfo.getId()));
        }
    }
}
