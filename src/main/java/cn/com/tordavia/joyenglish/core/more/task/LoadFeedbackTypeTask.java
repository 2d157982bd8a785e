/*
 * Loads the list of feedback types from the server in one call and returns it as the successful
 * result. The listener given to the constructor is handed to BusinessTask, and doTask ignores its
 * params.
 */
package cn.com.tordavia.joyenglish.core.more.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.FeedbackTypeEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.ServerApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.List;

/**
 * 加载意见反馈类型
 */
public class LoadFeedbackTypeTask extends BusinessTask{
	private ServerApi httpApi = new ServerApi();

	public LoadFeedbackTypeTask(BaseActivity context, TaskProcessListener processListener) {
		super(context,processListener);
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		// An empty list from the API still produces a successful result.
		ApiListEntity<FeedbackTypeEntity> apiResult = httpApi.findFeedbackTypes(context);
		return new SuccessfulTaskResult<List<FeedbackTypeEntity>>(apiResult.getDataList());
	}
}
