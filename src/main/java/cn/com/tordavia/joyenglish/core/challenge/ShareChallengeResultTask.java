/*
 * Background business task that tells the server a challenge result was shared. doTask takes the
 * works ID as its single parameter, calls EvalApi.shareChallengeResult with the activity context,
 * and wraps the returned entity in a successful task result. doTask itself builds only successful
 * results; any AppException from the call propagates out of doTask.
 */
package cn.com.tordavia.joyenglish.core.challenge;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
import cn.com.tordavia.joyenglish.net.EvalApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class ShareChallengeResultTask extends BusinessTask {

    /**
     * Each task instance creates its own API client.
     */
    private EvalApi httpApi = new EvalApi();

    public ShareChallengeResultTask(BaseActivity context, TaskProcessListener listener) {
        super(context, listener);
    }

    /**
     * params[0] must be a String works ID. A different type throws ClassCastException, and an
     * empty array throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public TaskResult<DefaultApiEntity> doTask(Object... params) throws AppException {
        // 读取参数
        String worksId = (String) params[0];
        // 处理业务逻辑
        DefaultApiEntity result = httpApi.shareChallengeResult(context, worksId);
        // 结果包装
        SuccessfulTaskResult<DefaultApiEntity> rtn = new SuccessfulTaskResult<DefaultApiEntity>(result);
        return rtn;
    }

}
