/*
 * Fetches a statistics list from StatisticApi for the type given at construction and wraps it in a
 * task result. The add_new value is carried along with the list. A null API response becomes a
 * failed result with no data, and the params given to doTask are not read.
 */
package cn.com.tordavia.joyenglish.core.pk.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PkInfoEntity;
import cn.com.tordavia.joyenglish.entity.common.StatisticInfoEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.StatisticApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class LoadStatisticListTask extends BusinessTask {
    private StatisticApi httpApi = new StatisticApi();
    private String add_new;
    private String type;
    public LoadStatisticListTask(BaseActivity context, TaskProcessListener processListener,String add_new,String type) {
        super(context, processListener);
        this.add_new=add_new;
        this.type=type;
    }

    @Override
    public TaskResult<PkInfoEntity> doTask(Object... params) throws AppException {
        // The type from the constructor is the only query input for this request.
        ApiListEntity<StatisticInfoEntity> apiResult = httpApi.statistic(context, type);
        if (apiResult!=null) {
    		// add_new is handed to the result unchanged as an extra parameter, next to the list
    		// from the API.
    		return new SuccessfulTaskResult<PkInfoEntity>(apiResult.getDataList(),add_new);
    	} else {
    		return new FailedTaskResult<PkInfoEntity>(null);
    	}
    }
}
