/*
 * Submits a piece of user feedback to the server and, on success, shows a long toast and closes
 * the screen that started it. doTask passes the three positional params to
 * UserApi.submitUserFeedback and wraps the API's result in a successful result. taskSuccess runs
 * the base handling first, then the toast, then finishes the BaseActivity.
 */
package cn.com.tordavia.joyenglish.core.more.task;

import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * @ClassName: SubmitUserFeedbackTask
 * @Description: 提交反馈
 */
public class SubmitUserFeedbackTask extends BusinessTask {

    private UserApi httpApi = new UserApi();

    public SubmitUserFeedbackTask(BaseActivity context) {
        super(context);
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        // Callers must pass an Integer type, the content and the contact, in that order; a missing
        // or wrongly typed param throws before any request is made.
        int selectType = (Integer) params[0];
        String content = (String) params[1];
        String contact = (String) params[2];
        DefaultApiEntity apiResult = httpApi.submitUserFeedback(context, selectType, content, contact);
        return new SuccessfulTaskResult<>(apiResult.getResult());
    }

    @Override
    protected void taskSuccess(TaskResult result) throws AppException {
        super.taskSuccess(result);
        Toast.makeText(context, R.string.tips_feedback_success, Toast.LENGTH_LONG).show();
        ((BaseActivity) context).finish();

    }
}
