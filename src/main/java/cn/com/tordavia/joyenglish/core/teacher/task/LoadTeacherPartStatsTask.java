/*
 * Loads one page of per-part statistics entries for a class through
 * TeacherApi.findPartDailyStatistics. The paging and filter values are fixed when the task is
 * built. The returned list is wrapped with type and funcIndex so the listener can tell which
 * request the data answers.
 */
package cn.com.tordavia.joyenglish.core.teacher.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.TeacherApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.List;

public class LoadTeacherPartStatsTask extends BusinessTask {

	private TeacherApi teacherApi;
	private String type;
	private Integer pageSize, pageStart;
	private int funcIndex;
	private int classId;
	private String unitId;
	private int partIndex;
	private int partType;

	public LoadTeacherPartStatsTask(BaseActivity context, TaskProcessListener processListener, String type, Integer pageStart, Integer pageSize,
			int funcIndex, Integer classId, String unitId, Integer partIndex, Integer partType) {
		super(context, processListener);
		this.type = type;
		this.pageSize = pageSize;
		this.pageStart = pageStart;
		this.funcIndex = funcIndex;
		// classId, partIndex and partType arrive as Integer and are unboxed into int fields, so a
		// null for any of them throws NullPointerException in the constructor.
		this.classId = classId;
		this.unitId = unitId;
		this.partIndex = partIndex;
		this.partType = partType;
		teacherApi = new TeacherApi();
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		// funcIndex is negated before it is sent, so 2 reaches the API as -2, while the result
		// below carries the original 2.
		ApiListEntity<PartWorkEntity> apiResult = teacherApi
				.findPartDailyStatistics(context, classId, pageStart, pageSize, -funcIndex, unitId, partIndex, partType);
		// Only the data list of the response is kept; other fields of ApiListEntity are dropped.
		return new SuccessfulTaskResult<List<PartWorkEntity>>(apiResult.getDataList(), type, funcIndex);
	}

}
