/*
 * Requests a prepared payment order from pay/wxPrepare.action. The payTypeId chosen at
 * construction goes through VipApi.wxPay together with the login token, and the returned
 * PrepareDetailEntity comes back in a SuccessfulTaskResult tagged "1". An AppException from the
 * request is not caught and leaves doTask.
 */
package cn.com.tordavia.joyenglish.ui.vip.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.PrepareDetailEntity;

/**
 * 微信支付
 */
public class WXPayTask extends BusinessTask {

    private VipApi httpApi = new VipApi();
    private Integer payTypeId;

    public WXPayTask(BaseActivity context, TaskProcessListener processListener, Integer payTypeId) {
        super(context, processListener);
        this.payTypeId = payTypeId;
    }

    @Override
    public TaskResult doTask(Object... params) throws AppException {
        // payTypeId may be null and is put into the request as given; the doTask params are not
        // used.
        ApiDataEntity<PrepareDetailEntity> apiResult = httpApi.wxPay(context, payTypeId);
        return new SuccessfulTaskResult<PrepareDetailEntity>(apiResult.getData(), "1");
    }
}
