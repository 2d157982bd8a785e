/*
 * Fetches the students of one class through ClassApi.findStudentByClass, using the class id given
 * at construction and ignoring doTask params. The list is wrapped unchanged with type as an extra.
 * The result has the same shape as LoadMyStudentTask's, but comes from a different API and holds
 * UserEntity items.
 */
package cn.com.tordavia.joyenglish.core.teacher.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.net.ClassApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取当前班级学生列表的业务任务类
 * 
 *
 */
public class LoadStudentByClassTask extends BusinessTask {
	/**
	 * Only echoed back on the result; it is not sent to the server.
	 */
	private String type;
	private Integer classId;
	private ClassApi classApi;
	
	public LoadStudentByClassTask(BaseActivity context, TaskProcessListener processListener, String type, Integer classId) {
		super(context, processListener);
		this.type = type;
		this.classId = classId;
		classApi = new ClassApi();
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		ArrayList<UserEntity> result = classApi.findStudentByClass(context, classId);
		return new SuccessfulTaskResult<List<UserEntity>>(result, type);
	}

}
