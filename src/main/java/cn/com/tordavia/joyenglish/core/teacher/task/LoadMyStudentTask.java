/*
 * Fetches the student list of one class through UserApi.findMyStudent; the class id and type are
 * fixed at construction, and doTask ignores its params. The list is returned unchanged in a
 * successful result with type attached as an extra.
 */
package cn.com.tordavia.joyenglish.core.teacher.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.more.MyClassmateEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.List;

/**
 * 获取当前班级学生列表的业务任务类
 * 
 *
 */
public class LoadMyStudentTask extends BusinessTask {
	private UserApi httpApi = new UserApi();
	
	/**
	 * Not part of the request; it is only echoed back on the result.
	 */
	private String type;
	private Integer classId;
	
	public LoadMyStudentTask(BaseActivity context, TaskProcessListener processListener, String type, Integer classId) {
		super(context, processListener);
		this.type = type;
		this.classId = classId;
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		ApiListEntity<MyClassmateEntity> apiResult = httpApi.findMyStudent(context, classId);
		return new SuccessfulTaskResult<List<MyClassmateEntity>>(apiResult.getDataList(), type);
	}

}
