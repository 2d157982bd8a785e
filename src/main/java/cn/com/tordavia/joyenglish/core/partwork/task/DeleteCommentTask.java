/*
 * Deletes one comment from a part work on the server, then broadcasts the work's new comment
 * count. doTask reads the work id and comment id from params, calls the API, and stores both ids
 * as the result's params. taskSuccess reads those ids back by position and posts a
 * CommentUpdateEvent. So callers must pass the work id first and the comment id second.
 */
package cn.com.tordavia.joyenglish.core.partwork.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.event.CommentUpdateEvent;
import cn.com.tordavia.joyenglish.net.PartWorkApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

/**
 * 删除评论任务
 */
public class DeleteCommentTask extends BusinessTask {
    private static final String TAG = DeleteCommentTask.class
            .getSimpleName();

    private PartWorkApi httpApi = new PartWorkApi();

    public DeleteCommentTask(BaseActivity context) {
        super(context);
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        // Both params are cast to Integer and then unboxed, so a null or non-Integer argument
        // throws here before any request is sent.
        int partWorkId = (Integer) params[0];
        int commentId = (Integer) params[1];
        ApiDataEntity<PartWorkEntity> apiResult = httpApi.deleteComment(
                context, partWorkId, commentId);

        return new SuccessfulTaskResult<PartWorkEntity>(apiResult.getData(),
                partWorkId, commentId);
    }

    @Override
    protected void taskSuccess(TaskResult result) throws AppException {
        super.taskSuccess(result);

        PartWorkEntity entity = (PartWorkEntity) result.getResult();
        
        // The count comes from the entity the server returned, not from a local tally.
        EventBus.getDefault().post(
                new CommentUpdateEvent((Integer) result.getParams()[0],
                        (Integer) result.getParams()[1], entity.getCommentCount()));

    }
}
