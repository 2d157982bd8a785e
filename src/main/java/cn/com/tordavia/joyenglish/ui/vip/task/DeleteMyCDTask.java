/*
 * Deletes CDs by an id string through VipApi.deleteCDById and returns the response data as a
 * successful result tagged "2", the same tag the certificate delete and Alipay tasks use.
 */
package cn.com.tordavia.joyenglish.ui.vip.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class DeleteMyCDTask extends BusinessTask {

    private VipApi httpApi = new VipApi();
    /**
     * Passed to the API exactly as given; this task does no splitting or checking, so an empty or
     * null value is handed through unchanged.
     */
    private String ids;

    public DeleteMyCDTask(BaseActivity context, TaskProcessListener processListener, String ids) {
        super(context, processListener);
        this.ids = ids;
    }

    @Override
    public TaskResult doTask(Object... params) throws AppException {
        ApiDataEntity<DefaultApiEntity> apiResult = httpApi.deleteCDById(context, ids);
        return new SuccessfulTaskResult<DefaultApiEntity>(apiResult.getData(), "2");
    }
}
