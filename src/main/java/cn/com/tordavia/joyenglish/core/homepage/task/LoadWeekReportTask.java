package cn.com.tordavia.joyenglish.core.homepage.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.BabyReportEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.net.ParentsApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Fetches the week report a number of weeks away from zeroDate.
 */
public class LoadWeekReportTask extends BusinessTask {

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private ParentsApi httpApi = new ParentsApi();
	private Date zeroDate;
	private int offset;

	public LoadWeekReportTask(BaseActivity context,
			TaskProcessListener processListener, Date zeroDate, int offset) {
		super(context, processListener);
		this.zeroDate = zeroDate;
		this.offset = offset;
	}

	/**
	 * params[0] must be an Integer or the cast throws.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		Calendar cal = Calendar.getInstance();
		cal.setTime(zeroDate);
		// Adding to a week field moves the date by whole weeks. For example, an offset of -2 is
		// fourteen days earlier and 0 is zeroDate itself.
		cal.add(Calendar.WEEK_OF_MONTH, offset);
		ApiDataEntity<BabyReportEntity> apiResult = httpApi
				.findBabyWeekReport(context, (Integer) params[0],
						sdf.format(cal.getTime()));

		// No type tag is set, so listeners cannot tell this result apart from other untagged ones.
		return new SuccessfulTaskResult<BabyReportEntity>(apiResult.getData());
	}
}
