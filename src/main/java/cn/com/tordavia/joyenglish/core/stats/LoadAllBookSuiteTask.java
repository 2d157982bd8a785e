/*
 * Loads the list of textbook suites on a background task, with the kind of list chosen by
 * params[0]. A value of 0 fetches the simple suites and 1 fetches the simple assist suites, each
 * wrapped in a successful result. Any other value makes no request and yields a failed result with
 * null data.
 */
package cn.com.tordavia.joyenglish.core.stats;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookSuiteEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.TextbookApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.List;

public class LoadAllBookSuiteTask extends BusinessTask{

	private TextbookApi httpApi;
	
	public LoadAllBookSuiteTask(BaseActivity context, TaskProcessListener processListener){
		super(context, processListener);
		this.httpApi = new TextbookApi();
	}
	
	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		
		// params[0] must be a non-null Integer. Otherwise the cast or the unboxing throws before
		// any request is made.
		int bookType = (Integer) params[0];
		TaskResult result = null;
		if(bookType == 0){
			ApiListEntity<TextbookSuiteEntity>  apiResult = httpApi.getSimpleSuites(context);
			result = new SuccessfulTaskResult<List<TextbookSuiteEntity>>(apiResult.getDataList());
		}else if(bookType == 1){
			ApiListEntity<TextbookSuiteEntity>  apiResult = httpApi.getSimpleAssistSuites(context);
			result = new SuccessfulTaskResult<List<TextbookSuiteEntity>>(apiResult.getDataList());
		}else{
			// Unknown book types fail without a network call.
			result = new FailedTaskResult<List<TextbookSuiteEntity>>(null);
		}
		
		return result;
	}

	
}
