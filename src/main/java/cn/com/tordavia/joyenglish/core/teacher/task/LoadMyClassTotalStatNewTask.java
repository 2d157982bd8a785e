/*
 * Loads a class's detail statistics from StatisticApi, using the type, from, length and classId
 * fixed at construction; doTask ignores its params. A non-null response gives a successful result
 * that holds its data list, with add_new attached as an extra. A null response gives a
 * FailedTaskResult with no payload.
 */
package cn.com.tordavia.joyenglish.core.teacher.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PkInfoEntity;
import cn.com.tordavia.joyenglish.entity.common.StatisticInfoEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.StatisticApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.List;

/**
 * 老师查看班级内容页
 *
 */
public class LoadMyClassTotalStatNewTask extends BusinessTask {
	private StatisticApi httpApi = new StatisticApi();
	
	private String add_new;
	private String length;
	private String type;
	private String classId;
	private String from;
	
	public LoadMyClassTotalStatNewTask(BaseActivity context,
			TaskProcessListener processListener, String add_new, String type, String from, String length, String classId) {
		super(context, processListener);
		this.add_new = add_new;
		this.classId = classId;
		this.type = type;
		this.length = length;
		this.from = from;
	}

	@Override
	public TaskResult<PkInfoEntity> doTask(Object... params) throws AppException {
		ApiListEntity<StatisticInfoEntity> apiResult = httpApi.statisticClassDetail(context, type,from, length, classId);
		// add_new is never sent to the server; it only travels on the success result for whoever
		// receives it.
		return apiResult != null ? new SuccessfulTaskResult<List<StatisticInfoEntity>>(apiResult.getDataList(), add_new) : new FailedTaskResult<PkInfoEntity>(null);
	}

}
