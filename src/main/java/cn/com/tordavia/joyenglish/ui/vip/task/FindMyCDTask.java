/*
 * Fetches one CD's detail by id through VipApi.findCDById and returns its CdDetailEntity as a
 * successful result. Unlike the delete and generate tasks it passes no tag string.
 */
package cn.com.tordavia.joyenglish.ui.vip.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.CdDetailEntity;

public class FindMyCDTask extends BusinessTask {

    private VipApi httpApi = new VipApi();
    /**
     * Boxed Integer set at construction and handed to the API unchanged, null included.
     */
    private Integer id;

    public FindMyCDTask(BaseActivity context, TaskProcessListener processListener, Integer id) {
        super(context, processListener);
        this.id = id;
    }

    @Override
    public TaskResult doTask(Object... params) throws AppException {
        // An AppException here propagates rather than becoming a result.
        ApiDataEntity<CdDetailEntity> apiResult = httpApi.findCDById(context, id);
        return new SuccessfulTaskResult<CdDetailEntity>(apiResult.getData());
    }
}
