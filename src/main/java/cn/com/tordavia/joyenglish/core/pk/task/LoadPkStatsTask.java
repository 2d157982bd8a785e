/*
 * Requests the current user's PK statistics from the server and returns them as a successful task
 * result. Params passed to execute are not read.
 */
package cn.com.tordavia.joyenglish.core.pk.task;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PkInfoEntity;
import cn.com.tordavia.joyenglish.entity.common.PkStatsEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.net.PKApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class LoadPkStatsTask extends BusinessTask {

    private PKApi httpApi = new PKApi();

    public LoadPkStatsTask(BaseActivity context, TaskProcessListener processListener) {
        super(context, processListener);
    }

    @Override
    public TaskResult<PkInfoEntity> doTask(Object... params) throws AppException {
        ApiDataEntity<PkStatsEntity> apiResult = httpApi.pkStats(context, AppContext.getCurrentWxId());
        // Consumers should cast the result to PkStatsEntity, the type of data the server call
        // returns.
        return  new SuccessfulTaskResult<PkInfoEntity>(apiResult.getData());
    }
}
