/*
 * Returns the comment list held by ConfigHelper without any network call. The list is tagged with
 * the type string given at construction.
 */
package cn.com.tordavia.joyenglish.core.partwork.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * 加载评论列表
 */
public class LoadCommentListTask extends BusinessTask {

    /**
     * Passed back as the result's parameter, so a listener handling several loads can tell which
     * one finished.
     */
    private String type;

    public LoadCommentListTask(BaseActivity context, TaskProcessListener processListener,
            String type, int pageSize, int length) {
        super(context, processListener);

        this.type = type;
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        // Runs no query of its own; the data is whatever ConfigHelper holds at this moment.
        return new SuccessfulTaskResult<>(
                ConfigHelper.getCommentList(), type);
    }

}
