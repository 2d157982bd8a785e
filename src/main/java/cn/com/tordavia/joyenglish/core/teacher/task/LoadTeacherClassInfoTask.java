/*
 * Loads one page of class data for a teacher, and funcIndex chooses the query: 1 requests student
 * daily statistics and 2 requests class work. The paging, class id and day are fixed at
 * construction. The result carries the list with type and funcIndex as extras, so a receiver can
 * tell which query produced it.
 */
package cn.com.tordavia.joyenglish.core.teacher.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.net.TeacherApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取老师班级信息
 * 
 *
 */
public class LoadTeacherClassInfoTask extends BusinessTask {
	private String type;
	private Integer pageStart, pageSize;
	private int funcIndex, classId, selectDay;
	private TeacherApi teacherApi;

	public LoadTeacherClassInfoTask(BaseActivity context, TaskProcessListener processListener, String type, Integer pageStart,
			Integer pageSize, int funcIndex, int classId, int selectDay) {
		super(context, processListener);
		this.type = type;
		this.pageSize = pageSize;
		this.pageStart = pageStart;
		this.funcIndex = funcIndex;
		this.classId = classId;
		this.selectDay = selectDay;
		teacherApi = new TeacherApi();
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		List dataList = null;
		switch (funcIndex) {
		case 1:
			dataList = new ArrayList<>();
			// selectDay is negated before it is sent, so a selectDay of 7 goes out as -7.
			dataList = teacherApi.findStDailyStatistics(context, classId, pageStart, pageSize, -selectDay);
			break;
		case 2:
			dataList = new ArrayList<>();
			dataList = teacherApi.findClassWorkToTeacher(context, classId, pageStart, pageSize, -selectDay);
			break;
		}
		// Any funcIndex other than 1 or 2 leaves dataList null, and that still comes back as a
		// successful result.
		return new SuccessfulTaskResult<List>(dataList, type, funcIndex);
	}

}
