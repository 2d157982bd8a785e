/*
 * Removes a student from the class through ClassApi and then broadcasts a DeleteStudentEvent. The
 * student id comes in through the execute parameters and is attached as an extra to the
 * SuccessfulTaskResult. taskSuccess reads it back from there and builds a UserEntity that holds
 * only that id for subscribers.
 */
package cn.com.tordavia.joyenglish.core.teacher.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.event.DeleteStudentEvent;
import cn.com.tordavia.joyenglish.net.ClassApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

public class DeleteStudentTask extends BusinessTask {

	private ClassApi classApi = new ClassApi();
	
	private BaseActivity context;
	
	public DeleteStudentTask(BaseActivity context) {
		super(context);
		this.context = context;
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		// params[0] must be the student id as a String; any other type fails the cast.
		String studentId = (String) params[0];
		int result = classApi.removeStudent(context, studentId);
		
		return new SuccessfulTaskResult<Integer>(result, studentId);
	}

	@Override
	protected void taskSuccess(TaskResult result) throws AppException {
		super.taskSuccess(result);
		// Reads back the id that doTask attached to the result.
		Object[] otherParams = result.getParams();
		String s = (String)otherParams[0];
		UserEntity entity = new UserEntity();
		entity.setStudentId((String) otherParams[0]);
		EventBus.getDefault().post(new DeleteStudentEvent(entity));
	}

	@Override
	protected void taskFailed(TaskResult result) throws AppException {
		super.taskFailed(result);
		
	}
	
	
}
