/*
 * Calls VipApi.generate with a saved flag and returns the resulting CertificateDetailEntity as a
 * successful result tagged "generate", a word tag where most tasks here use a digit.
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

public class GenerateMyCertificateTask extends BusinessTask {

    private VipApi httpApi = new VipApi();
    /**
     * Boxed Integer sent unchanged, null included; this task gives it no default.
     */
    private Integer savedFlag;

    public GenerateMyCertificateTask(BaseActivity context, TaskProcessListener processListener, Integer savedFlag) {
        super(context, processListener);
        this.savedFlag = savedFlag;
    }

    @Override
    public TaskResult doTask(Object... params) throws AppException {
        // The certificate detail comes back from this same call, so the caller gets it without a
        // separate FindMyCertificateTask request.
        ApiDataEntity<CertificateDetailEntity> apiResult = httpApi.generate(context, savedFlag);
        return new SuccessfulTaskResult<CertificateDetailEntity>(apiResult.getData(), "generate");
    }
}
