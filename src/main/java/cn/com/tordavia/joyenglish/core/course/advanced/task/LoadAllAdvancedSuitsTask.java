/*
 * Returns the advanced textbook suites for a suite, cached as JSON in the user config's
 * advancedSuite field. If the config given to the constructor already holds that JSON, it is
 * parsed with no network call. Otherwise the list is fetched from TextbookApi, written to the
 * config table and returned. Either way the result pairs the list with the second parameter,
 * passed through unchanged.
 */
package cn.com.tordavia.joyenglish.core.course.advanced.task;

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

/**
 * 查询系列多套教材
 */
public class LoadAllAdvancedSuitsTask extends BusinessTask {

    private static final String TAG = LoadAllAdvancedSuitsTask.class.getSimpleName();
    private TextbookApi httpApi = new TextbookApi();
    private UserConfigBean uconfig;

    public LoadAllAdvancedSuitsTask(BaseActivity context, TaskProcessListener listener, UserConfigBean uconfig) {
        super(context, listener);
        this.uconfig = uconfig;
    }

    @SuppressWarnings("unchecked")
    @Override
    public TaskResult doTask(Object... params) throws AppException {
        // params[0] is the suite id sent to the server; params[1] is only carried into the result.
        String suiteId = (String) params[0];
        String aSuiteId = (String) params[1];
        SuccessfulTaskResult result;
        // The cache check reads the config object handed to the constructor, not the database row
        // that the else branch updates.
        if (!TextUtils.isEmpty(uconfig.getAdvancedSuite())) {
            result = new SuccessfulTaskResult(
                    JsonUtils.parseList(uconfig.getAdvancedSuite(), TextbookSuiteEntity.class), aSuiteId);
        } else {
            ApiListEntity<TextbookSuiteEntity> apiResult = httpApi.getAllAdvancedSuits(context,
                    AppContext.getCurrentWxId(), suiteId);
            // The JSON is saved before the result is built, so a later task given a reloaded
            // config skips the request.
            UserDbUtils.updateUserConfig(((BaseActivity) context).getDbHelper(), "advancedSuite", JsonUtils.toJSONString(apiResult.getDataList()));
            result = new SuccessfulTaskResult(apiResult.getDataList(), aSuiteId);
        }
        return result;
    }
}
