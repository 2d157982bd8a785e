/*
 * Fetches one page of a class's student daily statistics from TeacherApi. The page start and size
 * are fixed at construction, and the class id is supplied on each run. The list is returned
 * unchanged in a successful result with no extras.
 */
package cn.com.tordavia.joyenglish.core.teacher.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.more.MyClassCountEntity;
import cn.com.tordavia.joyenglish.net.TeacherApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.ArrayList;

public class LoadMyClassCountTask extends BusinessTask {

	private TeacherApi teacherApi;
	private Integer pageStart, pageSize;
	
	public LoadMyClassCountTask(BaseActivity context,
			TaskProcessListener processListener, Integer pageStart, Integer pageSize) {
		super(context, processListener);
		this.pageStart = pageStart;
		this.pageSize = pageSize;
		teacherApi = new TeacherApi();
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		// params[0] must be the Integer class id. The final 0 matches what
		// LoadTeacherClassInfoTask sends as -selectDay when selectDay is 0.
		Integer classId = (Integer) params[0];
		ArrayList<MyClassCountEntity> result = teacherApi.findStDailyStatistics(context, classId, pageStart, pageSize, 0);
		return new SuccessfulTaskResult<ArrayList<MyClassCountEntity>>(result);
	}

}
