/*
 * Tells the server that a payment has finished. The constructor keeps the prepare id and the
 * merchant order number. doTask then passes them to VipApi.paySuccess and wraps the returned
 * PaySuccessEntity in a SuccessfulTaskResult tagged "3", where WXPayTask uses "1". An AppException
 * from the request is not caught here and leaves doTask.
 */
package cn.com.tordavia.joyenglish.ui.vip.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.PaySuccessEntity;

/**
 * 支付完成告知服务器支付成功
 */
public class PaySuccessTask extends BusinessTask {

    private VipApi httpApi = new VipApi();
    private String prepareId;
    /**
     * Either id may be null or empty; in that case VipApi.paySuccess leaves that key out of the
     * request instead of sending a blank value.
     */
    String outTradeNo;//商户订单号，

    public PaySuccessTask(BaseActivity context, TaskProcessListener processListener,
                          String prepareId,String outTradeNo) {
        super(context, processListener);
        this.prepareId = prepareId;
        this.outTradeNo = outTradeNo;
    }

    @Override
    public TaskResult doTask(Object... params) throws AppException {
        // The doTask params are ignored; only the values captured at construction reach the
        // request.
        ApiDataEntity<PaySuccessEntity> apiResult = httpApi.paySuccess(context, prepareId,outTradeNo);
        return new SuccessfulTaskResult<PaySuccessEntity>(apiResult.getData(), "3");
    }
}
