/*
 * Background task that fetches the extend-book list for statistics and hands it back tagged with a
 * type chosen by the caller.
 */
package cn.com.tordavia.joyenglish.core.statss;

import java.util.List;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.SimpleExtendbookEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.StatisticApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * 加载统计用的拓展书列表
 */
public class LoadStatsExtendBookTask extends BusinessTask {

	private StatisticApi httpApi = new StatisticApi();

	// 任务结果类型
	private String type;

	public LoadStatsExtendBookTask(BaseActivity context,
			TaskProcessListener processListener, String type) {
		super(context, processListener);
		this.type = type;
	}

	/**
	 * Runs the StatisticApi request with the task's context, and an AppException from the request
	 * propagates out. Otherwise the list is wrapped in a successful result carrying type, so the
	 * listener can tell this result from others.
	 */
	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		ApiListEntity<SimpleExtendbookEntity> apiResult = httpApi
				.findExtendbook(context);

		return new SuccessfulTaskResult<List<SimpleExtendbookEntity>>(
				apiResult.getDataList(), type);
	}

}
