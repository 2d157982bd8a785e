/*
 * Fetches the signed-in user's purchase records. doTask calls VipApi.RecordPurchaseList, which
 * posts the login token to user/findMyPay.action, and returns the parsed PayRecordEntity list in a
 * SuccessfulTaskResult that has no extra tag.
 */
package cn.com.tordavia.joyenglish.ui.vip.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.PayRecordEntity;

/**
 *  获取购买记录
 */
public class RecordPurchaseListTask extends BusinessTask {


    private VipApi httpApi = new VipApi();

    public RecordPurchaseListTask(BaseActivity context, TaskProcessListener processListener) {
        super(context, processListener);
    }


    @Override
    public TaskResult doTask(Object... params) throws AppException {
        // No paging values are sent and the doTask params are unused; an AppException from the
        // request goes straight to the caller.
        ApiListEntity<PayRecordEntity> apiResult = httpApi.RecordPurchaseList(context);
        return new SuccessfulTaskResult<>(apiResult.getDataList());
    }
}
