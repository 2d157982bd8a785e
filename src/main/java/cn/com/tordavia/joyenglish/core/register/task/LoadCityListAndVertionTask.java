/*
 * Fetches the city list from OrgApi for a given version and, when the server reports a version,
 * keeps that version in preferences and writes every returned city into the local database. The
 * caller passes the current version string as the first execute parameter. doTask wraps the raw
 * API response, and taskSuccess unpacks that same ApiDataEntity.
 */
package cn.com.tordavia.joyenglish.core.register.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.db.DatabaseHelper;
import cn.com.tordavia.joyenglish.entity.common.CityVersionEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.OrgEntity;
import cn.com.tordavia.joyenglish.net.OrgApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

import java.util.List;

public class LoadCityListAndVertionTask extends BusinessTask {

	private BaseActivity context;
	private DatabaseHelper dbHelper;
	private OrgApi orgApi;
	public LoadCityListAndVertionTask(BaseActivity context, DatabaseHelper dbHelper) {
		super(context);
		this.context = context;
		this.dbHelper = dbHelper;
		this.orgApi = new OrgApi();
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		// params[0] must be a String; any other type makes this cast throw.
		String version = (String) params[0];
		ApiDataEntity<CityVersionEntity> result = orgApi.findAllCity(context,version);

		return new SuccessfulTaskResult<>(result);
	}

	@Override
	protected void taskSuccess(TaskResult result) throws AppException {
		super.taskSuccess(result);
		ApiDataEntity<CityVersionEntity> entity = (ApiDataEntity<CityVersionEntity>) result.getResult();
		// A null version in the response means nothing is saved: neither the preference nor any
		// city is touched.
		if (entity.getData().getVersion() != null) {
			SpfUtils.keepPreference(context, "cityListVertion", entity.getData().getVersion());
			List<OrgEntity> orgEntityList = entity.getData().getCityList();
			if (orgEntityList.size() > 0) {
				for (OrgEntity org : orgEntityList) {
                    // Each OrgEntity is saved one at a time through the dbHelper given to the
                    // constructor.
                    UserDbUtils.saveCity(dbHelper,org);
				}
			}
		}
	}

	@Override
	protected void taskFailed(TaskResult result) throws AppException {
		super.taskFailed(result);
	}

}
