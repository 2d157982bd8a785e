/*
 * Background business task that uploads a ChallengeResult. doTask reads the result and an optional
 * integer PK ID from its parameters, passes both to EvalApi.submitChallengeResult, and wraps the
 * returned SubmitChallengeResultEntity in a successful task result. AppException from the call
 * propagates instead of producing a failed result.
 */
package cn.com.tordavia.joyenglish.core.challenge;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.SubmitChallengeResultEntity;
import cn.com.tordavia.joyenglish.net.EvalApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class SubmitChallengeResultTask extends BusinessTask {

    private EvalApi httpApi = new EvalApi();

    public SubmitChallengeResultTask(BaseActivity context, TaskProcessListener listener) {
        super(context, listener);
    }

    @Override
    public TaskResult<SubmitChallengeResultEntity> doTask(Object... params) throws AppException {
        // 读取参数
        ChallengeResult cr = (ChallengeResult) params[0];
        // Stays null when only one parameter is given. For example, doTask(cr) submits with a null
        // PK ID, while doTask(cr, 5) submits 5.
        Integer pkId = null;
        if (params.length > 1) {
            // The second parameter must be an Integer. It is unboxed by intValue and boxed again
            // when assigned to pkId.
            pkId = ((Integer) params[1]).intValue();
        }
        // 处理业务逻辑
        SubmitChallengeResultEntity result = httpApi.submitChallengeResult(context, cr, pkId);
        // 结果包装
        SuccessfulTaskResult<SubmitChallengeResultEntity> rtn = new SuccessfulTaskResult<SubmitChallengeResultEntity>(
                result);
        return rtn;
    }

}
