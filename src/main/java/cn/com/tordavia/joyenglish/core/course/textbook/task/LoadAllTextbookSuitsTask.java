/*
 * Loads the list of textbook suites, preferring the JSON copy cached in the user's config and
 * asking the server only when that cache is empty. A server result is serialized into the config
 * object and written to the user config table under the textbookSuite column, so later runs read
 * it locally. In both cases the list is returned together with params[0], which is passed through
 * unchanged.
 */
package cn.com.tordavia.joyenglish.core.course.textbook.task;

import android.text.TextUtils;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.db.UserConfigBean;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookSuiteEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.TextbookApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.JsonUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

public class LoadAllTextbookSuitsTask extends BusinessTask {
	private static final String TAG = LoadAllTextbookSuitsTask.class.getSimpleName();
	private TextbookApi httpApi;
	private UserConfigBean uconfig;
	
	public LoadAllTextbookSuitsTask(BaseActivity context, TaskProcessListener listener, UserConfigBean uconfig) {
		super(context, listener);
		this.httpApi = new TextbookApi();
		this.uconfig = uconfig;
	}

	@Override
	public TaskResult doTask(Object... params) throws AppException {
		SuccessfulTaskResult result;
		// Nothing here refreshes the cache: once a non-empty string is stored, this method does
		// not contact the server again.
		if (!TextUtils.isEmpty(uconfig.getTextbookSuite())) {
			result = new SuccessfulTaskResult<>(JsonUtils.parseList(uconfig.getTextbookSuite(), TextbookSuiteEntity.class), params[0]);
		} else {
			ApiListEntity<TextbookSuiteEntity> apiResult = httpApi.getAllSuits(context, AppContext.getCurrentWxId());
			// The in-memory config is set first, and that same string is then written to the
			// database, so the stored value matches what the check above will read.
			uconfig.setTextbookSuite(JsonUtils.toJSONString(apiResult.getDataList()));
			UserDbUtils.updateUserConfig(((BaseActivity)context).getDbHelper(), "textbookSuite", uconfig.getTextbookSuite());
			result = new SuccessfulTaskResult<>(apiResult.getDataList(), params[0]);
		}
		return result;
	}
}
