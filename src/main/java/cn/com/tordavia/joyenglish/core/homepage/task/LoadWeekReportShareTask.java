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
 * Fetches the week report for the given date, for sharing.
 */
public class LoadWeekReportShareTask extends BusinessTask {

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private ParentsApi httpApi = new ParentsApi();
	private Date date;

	public LoadWeekReportShareTask(BaseActivity context,
			TaskProcessListener processListener, Date date) {
		super(context, processListener);
		this.date = date;
	}

	/**
	 * params[0] must be an Integer or the cast throws.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// The date is sent as yyyy-MM-dd in the default time zone.
		ApiDataEntity<BabyReportEntity> apiResult = httpApi
				.findBabyWeekReport(context, (Integer) params[0],
						sdf.format(cal.getTime()));
		// The "shareData" tag separates this result from the normal week report.
		return new SuccessfulTaskResult<BabyReportEntity>(apiResult.getData(),
				"shareData");
	}
}
