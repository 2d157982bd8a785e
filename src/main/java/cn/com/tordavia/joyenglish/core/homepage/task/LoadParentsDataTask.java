package cn.com.tordavia.joyenglish.core.homepage.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.ParentsApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Loads one page of a baby's records for wxId. currentFunc selects the list and is passed back in
 * the result.
 */
public class LoadParentsDataTask extends BusinessTask {

	private String type;
	private int pageStart;
	private int length;
	private int wxId;
	private ParentsApi httpApi = new ParentsApi();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private int currentFunc;

	public LoadParentsDataTask(BaseActivity context,
			TaskProcessListener processListener, String type, int start, int length, 
			int wxId, int func) {
		super(context, processListener);
		this.type = type;
		this.pageStart = start;
		this.length = length;
		this.wxId = wxId;
		this.currentFunc = func;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		// pageStart and length are passed to the API unchanged, so paging is left to the server.
		ApiListEntity result = null;
		if (currentFunc == 1) {
			result = httpApi
					.findBabyPartworks(context, wxId, pageStart, length);
		}
		else if (currentFunc == 2) {
			result = httpApi
					.findBabyReports(context, wxId, pageStart, length);
		}
		// currentFunc is echoed back with the data so one listener can route both kinds of list.
		return new SuccessfulTaskResult<List<?>>(result.getDataList(), type, currentFunc);
	}

}
