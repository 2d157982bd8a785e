/*
 * Loads a page of CD items through VipApi.findMyCDList using a start offset and length, and
 * returns the CDItemEntity list as a successful result.
 */
package cn.com.tordavia.joyenglish.ui.vip.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.CDItemEntity;

public class MyCDListTask extends BusinessTask {

    private VipApi httpApi = new VipApi();
    /**
     * Never sent to the API; it only becomes the result tag, so a caller can run several of these
     * tasks and tell their results apart.
     */
    private String type;
    private Integer from;
    /**
     * from and length are passed unchanged, null included.
     */
    private Integer length;

    public MyCDListTask(BaseActivity context, TaskProcessListener processListener, String type, Integer from, Integer length) {
        super(context, processListener);
        this.type = type;
        this.from = from;
        this.length = length;
    }

    @Override
    public TaskResult doTask(Object... params) throws AppException {
        ApiListEntity<CDItemEntity> apiResult = httpApi.findMyCDList(context, from, length);
        return new SuccessfulTaskResult<>(apiResult.getDataList(), type);
    }
}
