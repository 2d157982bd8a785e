package cn.com.tordavia.joyenglish.core.pk.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PkOppEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.PKApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * Loads the candidate PK opponents for one part. Params: unit id (String), part type (int), part
 * index (int), paging start (int) and length (int), passed unchanged to the API.
 */
public class LoadPkOppTask extends BusinessTask {

    private PKApi httpApi = new PKApi();

    public LoadPkOppTask(BaseActivity context, TaskProcessListener processListener) {
        super(context, processListener);
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        String unitId = (String) params[0];
        int type = (Integer) params[1];
        int seq = (Integer) params[2];
        int start = (Integer) params[3];
        int length = (Integer) params[4];
        ApiListEntity<PkOppEntity> apiResult = httpApi.findOpponents(context, unitId, type, seq, start, length);
        // The listener casts params[0] to ArrayList<PkOppEntity>.
        ArrayList<PkOppEntity> dataList = apiResult.getDataList();
        return new SuccessfulTaskResult<ArrayList<PkOppEntity>>(dataList);
    }
}
