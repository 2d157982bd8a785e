/*
 * Loads a page of a class's point ranking through UserApi and sorts it with
 * StatsHelper.pointRankSort. The sorted list is returned with type as an extra and is also written
 * back into the response entity. doTask ignores its params; the class id and paging come from the
 * constructor.
 */
package cn.com.tordavia.joyenglish.core.teacher.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.StatsHelper;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.more.MyPointRankEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.List;

/**
 * 获取老师班级信息
 * 
 *
 */
public class LoadTeacherClassStatesTask extends BusinessTask {
	private String type;
	private int classId;
	private Integer pageStart, pageSize;
	private UserApi userApi;

	public LoadTeacherClassStatesTask(BaseActivity context, TaskProcessListener processListener, String type, int classId,
			Integer pageStart, Integer pageSize) {
		super(context, processListener);
		this.type = type;
		this.classId = classId;
		userApi = new UserApi();
		this.pageSize = pageSize;
		this.pageStart = pageStart;
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		ApiDataEntity<MyPointRankEntity> apiResult = userApi.findClassPointRank(context, classId, pageStart, pageSize);
		// apiResult and its data must be non-null. The whole MyPointRankEntity goes into
		// pointRankSort, and its output replaces that entity's result list.
		List dataList = StatsHelper.pointRankSort(apiResult.getData());
		apiResult.getData().setResult(dataList);
		return new SuccessfulTaskResult<List>(dataList, type);
	}

}
