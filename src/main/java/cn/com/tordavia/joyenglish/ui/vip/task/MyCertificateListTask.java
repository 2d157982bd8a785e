/*
 * Loads a page of certificate items through VipApi.findMyCertificateList from a start offset and
 * length, returning the list as a successful result with the fixed tag "1".
 */
package cn.com.tordavia.joyenglish.ui.vip.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.CertificateItemEntity;

public class MyCertificateListTask extends BusinessTask {

    private VipApi httpApi = new VipApi();
    private Integer from;
    /**
     * Both bounds are set at construction and sent as given; unlike MyCDListTask there is no
     * caller-chosen tag, so every page's result carries the same "1".
     */
    private Integer length;

    public MyCertificateListTask(BaseActivity context, TaskProcessListener processListener, Integer from, Integer length) {
        super(context, processListener);
        this.from = from;
        this.length = length;
    }

    @Override
    public TaskResult doTask(Object... params) throws AppException {
        ApiListEntity<CertificateItemEntity> apiResult = httpApi.findMyCertificateList(context, from, length);
        return new SuccessfulTaskResult<>(apiResult.getDataList(), "1");
    }
}
