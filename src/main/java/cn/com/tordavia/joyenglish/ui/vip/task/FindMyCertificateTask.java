/*
 * Fetches one certificate's detail by id through VipApi.findCertificateById and returns the
 * CertificateDetailEntity as a successful result with no tag string, matching FindMyCDTask.
 */
package cn.com.tordavia.joyenglish.ui.vip.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.CertificateDetailEntity;

public class FindMyCertificateTask extends BusinessTask {

    private VipApi httpApi = new VipApi();
    /**
     * Fixed when the task is built; doTask ignores its params, so fetching another certificate
     * needs a new task.
     */
    private Integer id;

    public FindMyCertificateTask(BaseActivity context, TaskProcessListener processListener, Integer id) {
        super(context, processListener);
        this.id = id;
    }

    @Override
    public TaskResult doTask(Object... params) throws AppException {
        ApiDataEntity<CertificateDetailEntity> apiResult = httpApi.findCertificateById(context, id);
        // Whatever getData returns, null included, is wrapped as is.
        return new SuccessfulTaskResult<CertificateDetailEntity>(apiResult.getData());
    }
}
