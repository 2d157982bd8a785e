/*
 * Fetches server details for a list of unit ids, stores them in the local course cache table and
 * can refresh a list adapter. doTask joins the ids given to the constructor into one
 * comma-separated string and asks the textbook API for those units. taskSuccess merges each
 * returned unit into the table and, when an adapter was given, replaces its data with the rows
 * read back from the table.
 */
package cn.com.tordavia.joyenglish.core.more.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.adapter.BaseListAdapter;
import cn.com.tordavia.joyenglish.core.db.CourseCacheBean;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.more.CacheUnitEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.TextbookApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载课程数据
 */
public class LoadCourseCacheTask extends BusinessTask {
	private List<String> units;
	private TextbookApi httpApi = new TextbookApi();
	private BaseListAdapter adapter;

	public LoadCourseCacheTask(BaseActivity context, List<String> units) {
		// Without an adapter the table is still updated, but no list is refreshed.
		this(context,  units, null);
	}

	public LoadCourseCacheTask(BaseActivity context, List<String> units, BaseListAdapter adapter){
		super(context);
		this.units = units;
		this.adapter = adapter;

	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		List<String> names = new ArrayList<>();
		// A null or empty id list makes no request and returns a failed result instead.
		if (units != null && !units.isEmpty()) {
			for (String fname : units) {
				names.add(fname);
			}

			if (!names.isEmpty()) {
				// 逗号连接
				String ids = StringUtils.join(names, ",");
				ApiListEntity<CacheUnitEntity> apiResult = httpApi.findUnitsByIds(context, ids);
				return new SuccessfulTaskResult<List<CacheUnitEntity>>(apiResult.getDataList());
			}
		}

		return new FailedTaskResult<Object>(null, new Object[0]);
	}

	@Override
	protected void taskSuccess(TaskResult result) throws AppException {
		super.taskSuccess(result);

		RuntimeExceptionDao<CourseCacheBean, Integer> dao = ((BaseActivity) context).getDbHelper().getCourseCacheDao();
		List<CacheUnitEntity> results = (List<CacheUnitEntity>) result.getResult();
		// Each unit is merged by its id together with its version, name, image URL and grade name.
		for (CacheUnitEntity entity : results) {
			// 保存数据
			UserDbUtils.mergeCourseCache(dao, entity.getId(), entity.getVersion(), entity.getName(), entity
					.getImageUrl(), entity.getGradeName());
		}
		if (adapter != null) {
			List<CourseCacheBean> list = UserDbUtils.findCourseCache(dao, "");
			adapter.setListData(list);
		}

	}
}
