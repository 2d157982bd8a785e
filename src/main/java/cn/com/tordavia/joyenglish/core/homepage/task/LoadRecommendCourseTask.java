package cn.com.tordavia.joyenglish.core.homepage.task;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.textbook.CourseExtendEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.TextbookApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * Loads the recommended course list for the homepage, one page per run.
 */
public class LoadRecommendCourseTask extends BusinessTask {

	private TextbookApi httpApi = new TextbookApi();
	private String type;
	private int pageStart;
	private int pageSize;
	
	@SuppressWarnings("rawtypes")
	public LoadRecommendCourseTask(BaseActivity context, TaskProcessListener taskListener, String type, int pageStart,int pageSize) {
		super(context, taskListener);
		this.type = type;
		this.pageSize = pageSize;
		this.pageStart = pageStart;
	}

	@SuppressWarnings({ "unchecked", "rawtypes"})
	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		
		//首页推荐列表数据
		ApiListEntity<CourseExtendEntity> apiResult = httpApi.findRecommendCourse(context, AppContext.getCurrentWxId(), pageStart, pageSize);
		
		// No function index is attached, unlike the other homepage list tasks.
		return new SuccessfulTaskResult(apiResult.getDataList(), this.type);
	}
	
}
