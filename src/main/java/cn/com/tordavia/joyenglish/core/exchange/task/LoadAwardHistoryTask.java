/*
 * Fetches one page of award history through AwardApi.findHistory, using the page start and length
 * fixed at construction. It returns the entity list as a successful result tagged with the
 * caller-supplied type.
 */
package cn.com.tordavia.joyenglish.core.exchange.task;

import java.util.List;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.AwardHistoryEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.AwardApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class LoadAwardHistoryTask extends BusinessTask {

	private AwardApi httpApi = new AwardApi();

	private Integer pageStart;
	private Integer length;
	/**
	 * Returned as the result tag so a listener that receives several results can tell this task's
	 * list apart from the others.
	 */
	private String type;

	public LoadAwardHistoryTask(BaseActivity context,
			TaskProcessListener processListener, String type,
			Integer pageStart, Integer length) {
		super(context, processListener);
		this.type = type;
		this.length = length;
		this.pageStart = pageStart;
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		// Only the two page fields go into the request; the type string stays on the client side
		// as the result tag.
		ApiListEntity<AwardHistoryEntity> apiResult = httpApi.findHistory(
				context, pageStart, length);

		return new SuccessfulTaskResult<List<AwardHistoryEntity>>(
				apiResult.getDataList(), type);
	}

}
