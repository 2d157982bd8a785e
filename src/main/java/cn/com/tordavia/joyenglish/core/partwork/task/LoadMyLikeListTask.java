/*
 * Fetches one page of the current user's liked works from the server. The list is returned tagged
 * with the type string. The paging window is fixed when the task is built, and doTask ignores its
 * own params.
 */
package cn.com.tordavia.joyenglish.core.partwork.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.PartWorkApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * 加载我的喜欢作品列表
 */
public class LoadMyLikeListTask extends BusinessTask {
    private PartWorkApi httpApi = new PartWorkApi();

    private String type;

    /**
     * pageStart and pageSize are handed to the API unchanged. To load the next page, build a new
     * task with new values.
     */
    private Integer pageStart;

    private Integer pageSize;


    public LoadMyLikeListTask(BaseActivity context,
            TaskProcessListener processListener, String type, Integer pageStart, Integer pageSize) {
        super(context, processListener);

        this.type = type;
        this.pageStart = pageStart;
        this.pageSize = pageSize;
        
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        // Running the same task again requests the same page, because nothing here advances
        // pageStart.
        ApiListEntity<PartWorkEntity> apiResult = httpApi.findMyLikeList(
                context, pageStart, pageSize);

        // Only the list is kept; all other fields of the API wrapper are dropped.
        return new SuccessfulTaskResult<>(
                apiResult.getDataList(), type);
    }

}
