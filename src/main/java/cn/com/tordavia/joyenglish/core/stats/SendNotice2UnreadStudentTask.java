/*
 * Sends a notice to the students who have not done the homework, forwarding the task's three
 * params to StatisticApi. It returns no data, succeeding with a null result unless the call
 * throws.
 */
package cn.com.tordavia.joyenglish.core.stats;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.net.StatisticApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class SendNotice2UnreadStudentTask extends BusinessTask{

	private StatisticApi httpApi = null;
	
	public SendNotice2UnreadStudentTask(BaseActivity context){
		super(context);
		this.httpApi = new StatisticApi();
	}
	
	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		// params must hold at least three values, in the order String, Integer, String. A null
		// Integer throws on unboxing.
		this.httpApi.sendNotice2UnreadStudent(context, (String)params[0], (Integer)params[1], (String)params[2]);
		TaskResult  result = new SuccessfulTaskResult<Object>(null);
		return result;
	}

}
