/*
 * Runs one Alipay preparation request for a payment type through VipApi and hands the returned
 * AliPrepareDetailEntity back as a successful task result tagged "2".
 */
package cn.com.tordavia.joyenglish.ui.vip.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.AliPrepareDetailEntity;

public class ALiPayTask extends BusinessTask {

    private VipApi httpApi = new VipApi();
    /**
     * Fixed at construction; doTask sends this value and ignores its own params argument.
     */
    private Integer payTypeId;

    public ALiPayTask(BaseActivity context, TaskProcessListener processListener, Integer payTypeId) {
        super(context, processListener);
        this.payTypeId = payTypeId;
    }

    @Override
    public TaskResult doTask(Object... params) throws AppException {
        // An AppException from the API call propagates out of doTask instead of producing a
        // result.
        ApiDataEntity<AliPrepareDetailEntity> apiResult = httpApi.aLiPay(context, payTypeId);
        return new SuccessfulTaskResult<AliPrepareDetailEntity>(apiResult.getData(), "2");
    }
}
