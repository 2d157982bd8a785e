/*
 * Fetches a textbook with its units for the current user and stores it as the current textbook in
 * the user config table. With no textbook given it asks the server for the default one; otherwise
 * it reloads the units of the given textbook. In both cases the result is saved as JSON in the
 * curTextbook column before success is returned. A missing textbook or unit list gives a failed
 * result with no payload instead of an exception.
 */
package cn.com.tordavia.joyenglish.core.course.textbook.task;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.db.UserConfigBean;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookUnitEntity;
import cn.com.tordavia.joyenglish.net.TextbookApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.JsonUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

public class LoadTextbookTask extends BusinessTask {
	private static final String TAG = LoadTextbookTask.class.getSimpleName();
	private TextbookApi httpApi;
	
	public LoadTextbookTask(BaseActivity context, TaskProcessListener listener) {
		super(context, listener);
		this.httpApi = new TextbookApi();
	}
	
	private void mergeUserConfig(UserConfigBean uconfig, String json) {
		// Writes the JSON directly to the row whose loginCode equals the current login code. A
		// SQLException is logged and swallowed, so doTask still returns success.
		UpdateBuilder<UserConfigBean, Integer> builder = ((BaseActivity) context).getDbHelper().getUserConfigDao().updateBuilder();
		try {
			builder.updateColumnValue("curTextbook", json).where().eq("loginCode", AppContext.getInstance().getLoginCode());
			builder.update();
		} catch (SQLException e) {
			LogUtils.e(TAG, e);
		}
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		// A null params[0] requests the server's default textbook. params[1] is the user config.
		TextbookEntity entity = (TextbookEntity) params[0];
		UserConfigBean uconfig = (UserConfigBean) params[1];
		
		List<TextbookUnitEntity> unitList = null;
		int wxId = AppContext.getCurrentWxId();
		if (entity == null) {
			entity = (TextbookEntity) httpApi.getDefaultTextbook(context, wxId).getData();
			if (entity != null) {
				unitList = entity.getDataList();
			}
		} else {
			// The fetched units replace the entity's own list, so both the saved JSON and the
			// returned entity include them.
			unitList = httpApi.getTextbook(context, wxId, entity.getId()).getDataList();
			entity.setDataList(unitList);
		}
		
		TaskResult result;
		// Both values must be present, so a default textbook that arrives without units also
		// fails.
		if (entity != null && unitList != null) {
			mergeUserConfig(uconfig, JsonUtils.toJSONString(entity));
			result = new SuccessfulTaskResult<TextbookEntity>(entity);
		} else {
			result = new FailedTaskResult<Object>(null);
		}
		return result;
	}
}
