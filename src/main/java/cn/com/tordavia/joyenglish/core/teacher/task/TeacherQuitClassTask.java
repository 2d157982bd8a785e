/*
 * Asks TeacherApi.quitClass to take the teacher out of a class. On a zero result code it posts a
 * JoinClassButtonEvent on the default EventBus and returns the whole response tagged with
 * "quitClass" and the class id. Any other code gives a FailedTaskResult. After the base success
 * handling, the hosting activity is finished.
 */
package cn.com.tordavia.joyenglish.core.teacher.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.ClassEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.event.JoinClassButtonEvent;
import cn.com.tordavia.joyenglish.net.TeacherApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

public class TeacherQuitClassTask extends BusinessTask {
	private TeacherApi httpApi = new TeacherApi();
	private String classId;

	public TeacherQuitClassTask(BaseActivity context, TaskProcessListener processListener, String classId) {
		super(context, processListener);
		this.classId = classId;
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		ApiDataEntity<ClassEntity> result = httpApi.quitClass(context, classId);
		TaskResult taskResult;
		// Result code 0 counts as success; every other value becomes the fixed failure message.
		if (result.getResult() == 0) {
			result.getData().getTags();
			// The event is posted before the result is returned, so subscribers hear of the quit
			// before the listener does.
			EventBus.getDefault().post(new JoinClassButtonEvent());
			taskResult = new SuccessfulTaskResult<ApiDataEntity<ClassEntity>>(result, "quitClass", classId);
		} else {
			taskResult = new FailedTaskResult<String>("修改失败.");
		}
		return taskResult;
	}

	@Override
	protected void taskSuccess(TaskResult result) throws AppException {
		// The base handling runs first; the activity is then closed, ending the screen that
		// started the quit.
		super.taskSuccess(result);
		((BaseActivity) context).finish();
	}

}
