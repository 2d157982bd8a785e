/*
 * Deletes the cached data of every course unit the user has checked. The first parameter is a list
 * of WrapDataEntity whose payloads are CourseCacheBean. For each checked bean it removes the
 * unit's package directory, its course cache row, its unit tab records and its course records, all
 * keyed by the unit id.
 */
package cn.com.tordavia.joyenglish.core.more.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.core.db.CourseCacheBean;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.File;
import java.util.List;

public class DeleteCourseCacheTask extends BusinessTask {

	public DeleteCourseCacheTask(BaseActivity context, TaskProcessListener processListener) {
			super(context, processListener);
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		List<WrapDataEntity> dataList = (List<WrapDataEntity>) params[0];

		// The context must be a BaseActivity, because the database helper and its DAOs come from
		// it.
		RuntimeExceptionDao<CourseCacheBean, Integer> dao = ((BaseActivity) context).getDbHelper()
				.getCourseCacheDao();
		for (WrapDataEntity wrapEntity : dataList) {
			CourseCacheBean bean = (CourseCacheBean) wrapEntity.getData();
			// A null check flag counts as unchecked, so that unit is kept.
			if(bean.getCheckFlag() != null && bean.getCheckFlag()) {

				// 删除缓存包
				File dir = new File(FileUtils.getDescDir(context, bean.getUnitId()));
				FileUtils.delete(dir);

				// 删除课程缓存
				UserDbUtils.deleteCourseCache(dao, bean.getUnitId());

				// 清理单元tab页信息
				UserDbUtils.cleanUnitPart(((BaseActivity) context).getDbHelper().getUnitPartDao(), bean.getUnitId());

				// 清理课程信息
				UserDbUtils.cleanCourseByUnit(((BaseActivity) context).getDbHelper(), bean.getUnitId());
			}

		}
		// The result carries no data, so callers learn only that the loop finished.
		return new SuccessfulTaskResult<Object>(null);
	}
}
