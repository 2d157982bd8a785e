/*
 * Shows the classmate list of the logged-in user. renderPage calls loadingData, which shows the
 * loading view and runs MyClassmateActivityTask with this activity as listener. The task asks
 * UserApi for the classmates and returns only the list part. onSuccess puts that list into the
 * adapter and either shows the content or an empty message that depends on whether the user is a
 * teacher.
 */
package cn.com.tordavia.joyenglish.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.more.viewbinder.MyClassmateBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.more.MyClassmateEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * "My Classmates" module information.
 */
public class MyClassmateActivity extends ProgressActivity implements TaskProcessListener {

    private ListView listView;
    private WrapEntityListAdapter adapter;

    /**
     * Last load task started by loadingData.
     */
    private BusinessTask dataTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_classmate);
    }

    private void loadingData() {
        // The loading view is shown before the task starts; onSuccess and onComplete replace it
        // with the content or the empty message.
        super.showLoading();
        dataTask = new MyClassmateActivityTask(this, this);
        dataTask.execute();
    }

    @Override
    public void onComplete(Object... params) throws AppException {
        super.showContent();
    }

    @Override
    public void onFailed(Object... params) throws AppException {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object... params) throws AppException {
        if (null != params) {
            // The ArrayList that the task wrapped in its SuccessfulTaskResult.
            ArrayList<MyClassmateEntity> result = (ArrayList<MyClassmateEntity>) params[0];
            adapter.setListData(result);
            // Teachers see a message about having no classmates; other users are asked to join a
            // class.
            if (result.isEmpty()) {
                if (mApp.getLoginUserEntity().isTeacher()) {
                    super.showEmpty(R.string.teacher_no_classmate);
                } else {
                    super.showEmpty(R.string.please_join_class);
                }
            } else {
                super.showContent();
            }
        }
    }

    @Override
    protected void renderPage() {
        loadingData();
    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_my_classmates;
    }

    @Override
    protected void initContentView(View contentView) {
        listView = (ListView) contentView.findViewById(R.id.more_classmate_list);
        adapter = new WrapEntityListAdapter(this, R.layout.item_more_classmate);
        // The binder receives the login user's class name at the time the view is built.
        adapter.setViewBinder(new MyClassmateBinder(this, mApp.getLoginUserEntity().getClassName()));
        listView.setAdapter(adapter);
    }

    /**
     * Loads the classmate list.
     */
    class MyClassmateActivityTask extends BusinessTask {

        private UserApi userApi = new UserApi();

        protected MyClassmateActivityTask(BaseActivity context, TaskProcessListener processListener) {
            super(context, processListener);
        }

        @Override
        protected TaskResult doTask(Object... params) throws AppException {
            // Only the data list is passed on; the rest of the API entity is not used here.
            ApiListEntity<MyClassmateEntity> apiResult = userApi.findMyClassmate(context);
            return new SuccessfulTaskResult<ArrayList<MyClassmateEntity>>(apiResult.getDataList());
        }

    }

}
