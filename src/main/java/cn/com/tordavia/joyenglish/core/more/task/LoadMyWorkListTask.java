/*
 * Loads one page of the user's own works in a chosen sort order. All query values are fixed in the
 * constructor. doTask ignores its params, calls findMyWorks with the user id, sort type, page
 * start and page size, and returns the page with the type marker so the listener can tell a
 * refresh from a load-more.
 */
package cn.com.tordavia.joyenglish.core.more.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.partwork.task.LoadPartWorkCommentsTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * 我的作品列表
 */
public class LoadMyWorkListTask extends BusinessTask {
    private static final String TAG = LoadPartWorkCommentsTask.class
            .getSimpleName();
    private UserApi userApi;
    private Integer wxId;
    /**
     * Passed to findMyWorks unchanged; this class gives it no meaning of its own.
     */
    private Integer sortType;
    private Integer pageStart;
    private Integer pageSize;
    private String type; // 刷新，加载更多标识

    public LoadMyWorkListTask(BaseActivity context,
                              TaskProcessListener listener, String type, Integer wxId,
                              Integer sortType, Integer pageStart, Integer pageSize) {
        super(context, listener);
        userApi = new UserApi();
        this.type = type;
        this.wxId = wxId;
        this.sortType = sortType;
        this.pageStart = pageStart;
        this.pageSize = pageSize;
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        ArrayList<PartWorkEntity> result = userApi.findMyWorks(
                context, wxId, sortType, pageStart, pageSize);
        // To load another page, build a new task with a new pageStart, because these fields have
        // no setters after construction.
        return new SuccessfulTaskResult<ArrayList<PartWorkEntity>>(result,
                type);
    }
}
