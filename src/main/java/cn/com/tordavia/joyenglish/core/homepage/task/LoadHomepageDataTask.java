package cn.com.tordavia.joyenglish.core.homepage.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.net.PartWorkApi;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.List;

/**
 * Loads one page of homepage items. funcIndex selects the list and is returned with the result.
 */
public class LoadHomepageDataTask extends BusinessTask {

	private String type;
	private Integer pageSize;
	private Integer pageStart;
	private PartWorkApi httpApi = new PartWorkApi();
	private UserApi userApi = new UserApi();
	private int funcIndex;

	public LoadHomepageDataTask(BaseActivity context,
			TaskProcessListener processListener, String type, Integer pageStart,
			Integer pageSize, int fIndex) {
		super(context, processListener);
		this.type = type;
		this.pageSize = pageSize;
		this.pageStart = pageStart;
		this.funcIndex = fIndex;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		// Any funcIndex other than 1 or 2 skips both requests and returns a null list.
		List resultList = null;
		if(funcIndex == 1){
			resultList = httpApi.findNew(context, pageStart, pageSize).getDataList();
		}
		else if(funcIndex == 2){
			resultList = httpApi.findRecommendeds(context, pageStart, pageSize).getDataList();
		}
		// type and funcIndex travel with the data so the listener can tell which list has arrived.
		return new SuccessfulTaskResult<List>(resultList, type, funcIndex);
		
	}

}
