/*
 * Loads the user's current advanced textbook with its unit list and saves it as JSON in the user
 * config for the logged-in user. With no saved advanced book it asks TextbookApi for a default one
 * based on the basic book's id. Otherwise it fetches the saved book's units again. Only when both
 * the book and its unit list are present is the config updated and a successful result returned;
 * otherwise a failed result with no payload comes back.
 */
package cn.com.tordavia.joyenglish.core.course.advanced.task;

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

public class LoadAdvancedTask extends BusinessTask {

    private static final String TAG = LoadAdvancedTask.class.getSimpleName();
    private TextbookApi httpApi = new TextbookApi();

    public LoadAdvancedTask(BaseActivity context, TaskProcessListener listener) {
        super(context, listener);
    }

    /**
     * Writes the JSON into the curAdvanced column of the config rows whose loginCode matches the
     * current login, using an ORMLite update builder; a SQLException is only logged, so doTask
     * still returns success.
     */
    private void mergeUserConfig(UserConfigBean uconfig, String json) {
        UpdateBuilder<UserConfigBean, Integer> builder = ((BaseActivity) context).getDbHelper().getUserConfigDao().updateBuilder();
        try {
            builder.updateColumnValue("curAdvanced", json).where()
                    .eq("loginCode", AppContext.getInstance().getLoginCode());
            builder.update();
        } catch (SQLException e) {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        // Basic基础册
        TextbookEntity textbookEntity = (TextbookEntity) params[0];
        // params must hold, in order, the basic textbook, the saved advanced textbook and the user
        // config; the second is null on first use.
        TextbookEntity advancedEntity = (TextbookEntity) params[1];
        UserConfigBean uconfig = (UserConfigBean) params[2];
        int wxId = AppContext.getCurrentWxId();
        List<TextbookUnitEntity> unitList;
        if (advancedEntity == null) {// 如果是第一次使用进阶版,用户在进阶配置信息中不存在,则取默认的
            // With no basic book the id sent is null; a null data payload sends the task to the
            // failure branch below.
            advancedEntity = (TextbookEntity) httpApi.getDefaultAdvanced(context, wxId, textbookEntity == null ? null : textbookEntity.getId()).getData();
            unitList = advancedEntity == null ? null : advancedEntity.getDataList();
        } else {// 非第一次取当前进阶册
            unitList = httpApi.getTextbook(context, wxId, advancedEntity.getId()).getDataList();
            // Attaches the fetched units to the saved book so that the JSON stored below includes
            // them.
            advancedEntity.setDataList(unitList);
        }
        TaskResult result = null;
        // A null unit list counts as failure even when the book itself was found.
        if (advancedEntity != null && unitList != null) {
            mergeUserConfig(uconfig, JsonUtils.toJSONString(advancedEntity));
            result = new SuccessfulTaskResult(advancedEntity);
        } else {
            result = new FailedTaskResult(null);
        }
        return result;
    }
}
