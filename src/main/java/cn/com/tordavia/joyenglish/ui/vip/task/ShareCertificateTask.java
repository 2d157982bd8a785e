/*
 * Asks the server for the share link of one certificate. The certificate id is fixed at
 * construction, while the share target type arrives as the first doTask argument. That type is
 * returned unchanged in the SuccessfulTaskResult, together with the ShareCertificateEntity and the
 * key "shareto", so the result holds both the link data and the chosen target.
 */
package cn.com.tordavia.joyenglish.ui.vip.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.ShareCertificateEntity;

/**
 * 获取证书分享链接
 */
public class ShareCertificateTask extends BusinessTask {

    private VipApi httpApi = new VipApi();
    private String id;

    public ShareCertificateTask(BaseActivity context, TaskProcessListener processListener, String id) {
        super(context, processListener);
        this.id = id;
    }

    @Override
    public TaskResult doTask(Object... params) throws AppException {
        // doTask needs at least one argument, and it must be a String or null. Otherwise the index
        // or the cast throws before any request is sent.
        String typeParam = (String) params[0];
        ApiDataEntity<ShareCertificateEntity> apiResult = httpApi.shareCertificateById(context, id);
        return new SuccessfulTaskResult<ShareCertificateEntity>(apiResult.getData(), "shareto", typeParam);
    }
}
