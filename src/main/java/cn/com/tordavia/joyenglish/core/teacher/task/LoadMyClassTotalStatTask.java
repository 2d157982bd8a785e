/*
 * Fills a class summary panel inside the given view with six totals from TeacherApi. The
 * constructor writes "-" into every field straight away. doTask fetches the statistics for the
 * class and day in params, and taskSuccess writes the real values into the same TextViews. Both
 * steps go through setTotalStatValue, where null means placeholders.
 */
package cn.com.tordavia.joyenglish.core.teacher.task;

import android.view.View;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.TeacherTotalStatsEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.net.TeacherApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.DoubleUtils;

public class LoadMyClassTotalStatTask extends BusinessTask {
	/**
	 * Needed because textValue ignores null and would leave old values showing.
	 */
	final private String INIT_VALUE = "-";
	private TeacherApi httpApi = new TeacherApi();
	
	private View view;
	
	public LoadMyClassTotalStatTask(BaseActivity context, View view) {
		super(context);
		this.view = view; 
		// Runs on the constructing thread, before the task starts. The view must be non-null; any
		// TextView it lacks is skipped by textValue.
		setTotalStatValue(null);
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		// params hold three Integers, in this order: class id, class number and selected day.
		int currentClassId = (Integer) params[0];
		int currentClassNumber = (Integer) params[1];
		int selectDay = (Integer) params[2];
		
		ApiDataEntity<TeacherTotalStatsEntity> apiResult = httpApi.findClassStatistics(context, currentClassId, selectDay);
		
		// If the entity inside the response is null, taskSuccess shows the placeholders again.
		return new SuccessfulTaskResult<TeacherTotalStatsEntity>(apiResult.getData());
	}

	@Override
	protected void taskSuccess(TaskResult result) throws AppException {
		super.taskSuccess(result);
		TeacherTotalStatsEntity entity = (TeacherTotalStatsEntity) result.getResult();
		setTotalStatValue(entity);
	}
	
	protected void setTotalStatValue(TeacherTotalStatsEntity entity) {
		TextView textView = (TextView) view.findViewById(R.id.text_myclass_total_stat_zongrenshu);
		EntityViewBinder.textValue(textView, entity == null ? INIT_VALUE : String.valueOf(entity.getCount()));
		
		textView = (TextView) view.findViewById(R.id.text_myclass_total_stat_chuangguanrenshu);
		EntityViewBinder.textValue(textView, entity == null ? INIT_VALUE : String.valueOf(entity.getChallengeUserNum()));
		
		textView = (TextView) view.findViewById(R.id.text_myclass_total_stat_chuangguanzongshu);
		EntityViewBinder.textValue(textView, entity == null ? INIT_VALUE : String.valueOf(entity.getChallengeNum()));
		
		textView = (TextView) view.findViewById(R.id.text_myclass_total_stat_zongshichang);
		// Reading time becomes whole minutes: the value is divided by 1000, then by 60.0, then
		// rounded to zero places, so 7200000 gives 7200, then 120.0, then 120.
		EntityViewBinder.textValue(textView, entity == null ? INIT_VALUE : String.valueOf((int)DoubleUtils.round(entity.getTotalReadSeconds() / 1000 / 60.0, 0)));
		
		textView = (TextView) view.findViewById(R.id.text_myclass_total_stat_pingjunfen);
		EntityViewBinder.textValue(textView, entity == null ? INIT_VALUE : String.valueOf(entity.getAvgScore()));
		
		textView = (TextView) view.findViewById(R.id.text_myclass_total_stat_renjunshichang);
		EntityViewBinder.textValue(textView, entity == null ? INIT_VALUE : String.valueOf((int)DoubleUtils.round(entity.getAvgReadSeconds() / 1000 / 60.0, 0)));
	}

}
