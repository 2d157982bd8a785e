/*
 * Loads one page of the award catalogue through AwardApi.findAwardList and hands back the raw data
 * list, tagged with type and funcIndex.
 */
package cn.com.tordavia.joyenglish.core.exchange.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.AwardApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class LoadAwardListTask extends BusinessTask {

	private AwardApi httpApi = new AwardApi();

	private Integer pageStart;
	private Integer length;
	private String type;
	/**
	 * Passed to findAwardList along with the paging values and also carried in the result, so a
	 * listener that handles several lists can match each page to its index.
	 */
	private int funcIndex;

	public LoadAwardListTask(BaseActivity context,
			TaskProcessListener processListener, String type,
			Integer pageStart, Integer length, int funcIndex) {
		super(context, processListener);
		this.type = type;
		this.length = length;
		this.pageStart = pageStart;
		this.funcIndex = funcIndex;
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {

		ApiListEntity apiResult = httpApi.findAwardList(context, pageStart,
				length, funcIndex);

		// The raw ApiListEntity leaves the element type unchecked, so the result is typed as
		// Object and receivers must cast the list themselves.
		return new SuccessfulTaskResult<Object>(apiResult.getDataList(), type,
				funcIndex);
	}

}
