/*
 * Runs as a BusinessTask that fetches the units of one textbook for the current user. doTask takes
 * the textbook id as its first parameter, calls TextbookApi.getTextbook with the activity and
 * AppContext's current wx id, and wraps the returned unit list in a SuccessfulTaskResult.
 */
package cn.com.tordavia.joyenglish.core.course.extend.task;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookUnitEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.TextbookApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class LoadCourseExtend5Task extends BusinessTask {

    private TextbookApi httpApi;
    
    public LoadCourseExtend5Task(BaseActivity context, TaskProcessListener processListener) {
        super(context, processListener);
        this.httpApi = new TextbookApi();
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        // params[0] must be a String; a missing or non-String first argument throws before any
        // request is made.
        String textbookId = (String) params[0];
        ApiListEntity<TextbookUnitEntity> apiResult = httpApi.getTextbook(context, AppContext.getCurrentWxId(), textbookId);
        return new SuccessfulTaskResult<>(apiResult.getDataList());
    }

}
