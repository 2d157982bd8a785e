/*
 * Fetches one class's details from the server in the background and returns them wrapped in a
 * successful task result. The listener passed to the constructor decides what happens with that
 * result.
 */
package cn.com.tordavia.joyenglish.core.main.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.ClassEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.net.ClassApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

// 班级绑定之加载班级信息
public class LoadClassInfoTask extends BusinessTask {

    private ClassApi httpApi = new ClassApi();

    public LoadClassInfoTask(BaseActivity context, TaskProcessListener listener) {
        super(context, listener);
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        // The first parameter is cast to String and passed straight to the lookup, so a call with
        // no argument or a non-String one throws before any request is made.
        ApiDataEntity<ClassEntity> apiResult = httpApi.findClassInfo(context,
                (String) params[0]);
        return new SuccessfulTaskResult<ClassEntity>(apiResult.getData());
    }

}
