/*
 * Runs as a BusinessTask that fetches one page of course extensions for the current user through
 * TextbookApi.findExtend. Paging comes from constructor fields rather than doTask parameters. The
 * type string is not sent to the API but is handed back with the list in the SuccessfulTaskResult,
 * so the listener can tell results apart.
 */
package cn.com.tordavia.joyenglish.core.course.extend.task;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.textbook.CourseExtendEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.TextbookApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class LoadExtendTask extends BusinessTask {

    private static final String TAG = LoadExtendTask.class.getSimpleName();
    
    private TextbookApi httpApi;
    private String type;
    private int pageStart;
    private int pageSize;
    /**
     * With this constructor, type stays null and pageStart and pageSize stay 0, and those are the
     * values doTask sends.
     */
    public LoadExtendTask(BaseActivity context, TaskProcessListener taskListener) {
        super(context, taskListener);
        this.httpApi = new TextbookApi();
    }
    
    public LoadExtendTask(BaseActivity context, TaskProcessListener taskListener, String type, int pageStart, int pageSize) {
    	super(context, taskListener);
        this.httpApi = new TextbookApi();
        this.type = type;
        this.pageSize = pageSize;
        this.pageStart = pageStart;
	}

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        // The params passed to doTask are not read.
        ApiListEntity<CourseExtendEntity> apiResult = httpApi.findExtend(context, AppContext.getCurrentWxId(), pageStart, pageSize);
        return new SuccessfulTaskResult<>(apiResult.getDataList(), type);
    }

}
