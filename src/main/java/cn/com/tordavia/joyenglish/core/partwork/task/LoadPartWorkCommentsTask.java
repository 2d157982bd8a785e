/*
 * Loads a part work's detail together with one page of its comments, for the user id returned by
 * AppContext.getCurrentWxId(). The work id, page window and type are fixed at construction, and
 * doTask ignores its params. The resulting PartWorkEntity is returned tagged with type.
 */
package cn.com.tordavia.joyenglish.core.partwork.task;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.net.PartWorkApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * 加载作品评论
 */
public class LoadPartWorkCommentsTask extends BusinessTask {
    private static final String TAG = LoadPartWorkCommentsTask.class
            .getSimpleName();

    private PartWorkApi httpApi = new PartWorkApi();

    /**
     * Passed back with the result so the listener can tell this load apart from others.
     */
    private String type;

    private Integer partWorkId;

    /**
     * pageStart and length set the window of comments requested alongside the detail. A different
     * page needs a new task.
     */
    private Integer pageStart;

    private Integer length;

    public LoadPartWorkCommentsTask(BaseActivity context,
            TaskProcessListener processListener, String type,
            Integer partWorkId, Integer pageStart, Integer length) {
        super(context, processListener);

        this.type = type;
        this.partWorkId = partWorkId;
        this.pageStart = pageStart;
        this.length = length;
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        // The user id is read when the task runs, not when it is built, so it reflects whoever is
        // logged in at that moment.
        ApiDataEntity<PartWorkEntity> apiResult = httpApi.getDetailAndComments(
                context, AppContext.getCurrentWxId(), partWorkId, pageStart, length);

        // Only the data part of the API wrapper is returned.
        return new SuccessfulTaskResult<PartWorkEntity>(apiResult.getData(),
                type);
    }
}
