/*
 * Sends a decision on a class application to the server and then announces it. doTask picks the
 * student or the teacher endpoint from isStudent and passes the entity's id and allow flag.
 * taskSuccess marks that same ApplyEntity as history and posts it in an ApplyChangeEvent on the
 * default EventBus, so subscribers receive the mutated object.
 */
package cn.com.tordavia.joyenglish.core.teacher.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.ApplyEntity;
import cn.com.tordavia.joyenglish.event.ApplyChangeEvent;
import cn.com.tordavia.joyenglish.net.ClassApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

public class ApplyChangeAllowFlagTask extends BusinessTask {

	private ClassApi classApi;
	private boolean isStudent;
	private ApplyEntity entity;
	
	private BaseActivity context;
	
	public ApplyChangeAllowFlagTask(BaseActivity context, boolean isStudent, ApplyEntity entity) {
		super(context);
		this.classApi = new ClassApi();
		this.context = context;
		this.isStudent = isStudent;
		this.entity = entity;
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		int result = 0;
		// Both endpoints take the id as a string; only the method differs.
		if (isStudent) {
			result = classApi.processStudentApply(context, entity.getId().toString(), entity.getAllowFlag());
		} else {
			result = classApi.processApply(context, entity.getId().toString(), entity.getAllowFlag());
		}
		
		return new SuccessfulTaskResult<Integer>(result);
	}

	@Override
	protected void taskSuccess(TaskResult result) throws AppException {
		super.taskSuccess(result);
		// Set before posting, so subscribers already see the entity as history.
		entity.setIsHistory(true);
		EventBus.getDefault().post(new ApplyChangeEvent(entity));
	}
}
