/*
 * Loads one page of the current user's PK list, either unfinished or finished, from the server and
 * returns it as the task result. Paging values and the kind of list are fixed at construction, so
 * doTask ignores its params.
 */
package cn.com.tordavia.joyenglish.core.pk.task;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PkInfoEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.PKApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class LoadPkListTask extends BusinessTask {

    private PKApi httpApi = new PKApi();
    private String type;
    private Integer pageStart;
    private Integer length;
    /**
     * dataType 1 selects unfinished PKs and 2 selects finished ones; type is only passed through
     * with the result.
     */
    private int dataType;

    public LoadPkListTask(BaseActivity context, TaskProcessListener processListener,
                          String type, Integer pageStart, Integer length, int dataType) {
        super(context, processListener);
        this.type = type;
        this.pageStart = pageStart;
        this.length = length;
        this.dataType = dataType;
    }

    @Override
    public TaskResult<PkInfoEntity> doTask(Object... params) throws AppException {
        ApiListEntity<PkInfoEntity> apiResult = null;
        if (dataType == 1) {
            apiResult = httpApi.findMyUnfinishedPkList(context, AppContext.getCurrentWxId(), pageStart, length);
        } else if (dataType == 2) {
            apiResult = httpApi.findMyFinishedPkList(context, AppContext.getCurrentWxId(), pageStart, length);
        }

        // Any other dataType leaves apiResult null and yields a failed result with no data.
        // Otherwise the list is returned together with the caller's type string.
        return (apiResult != null) ? new SuccessfulTaskResult<PkInfoEntity>(apiResult.getDataList(), type) :
                new FailedTaskResult<PkInfoEntity>(null);
    }
}
