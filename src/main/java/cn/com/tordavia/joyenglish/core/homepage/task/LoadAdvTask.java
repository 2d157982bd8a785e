package cn.com.tordavia.joyenglish.core.homepage.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * Constructed with the activity alone, without a progress listener. taskSuccess only defers to the
 * base handling.
 */
public class LoadAdvTask extends BusinessTask {

	public LoadAdvTask(BaseActivity context) {
		super(context);
		
	}

	
	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		
		return null;
	}
	
	@Override
	protected void taskSuccess(TaskResult result) throws AppException {
		super.taskSuccess(result);
	}

}
