/*
 * Shows the user's submitted feedback in a list that the list base class fills page by page.
 * renderPage starts the first load once, and the base class obtains a FeedbackListTask through
 * getDataLoadTask. The task fetches one page from UserApi and returns it together with the load
 * type. onSuccess then either shows the empty state for an empty first load, or passes the page to
 * refreshDataComplete and shows the list.
 */
package cn.com.tordavia.joyenglish.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.more.viewbinder.FeedbackListViewBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.FeedbackListEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.AbstractListActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 反馈列表
 */
public class FeedbackListActivity extends AbstractListActivity implements TaskProcessListener {

    private TextView tv_nodata;
    /**
     * When true, the next onResume redraws the list and resets the flag.
     */
    private boolean dataSetChanged = false;
    /**
     * Guards renderPage so the initial load starts only once for this activity instance.
     */
    private boolean initFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_list);
        // Extra no-data label, toggled alongside the base class's empty view in onSuccess.
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (dataSetChanged) {
            adapter.notifyDataSetChanged();
            dataSetChanged = false;
        }
    }

    @Override
    protected void renderPage() {
        if (!initFlag) {
            initFlag = true;
            super.newData(true);
        }
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        // params[0] is the API page; params[1] is an array of extra values whose first item is the
        // load type given to the task, such as "new".
        if (params != null) {
            @SuppressWarnings("unchecked")
            ApiListEntity<FeedbackListEntity> result = (ApiListEntity<FeedbackListEntity>) params[0];
            Object[] otherParams = (Object[]) params[1];
            ArrayList<FeedbackListEntity> dataList = result.getDataList();
            String typeStr = (String) otherParams[0];
            // Only an empty first load shows the empty state; an empty page of any other type
            // still goes to refreshDataComplete, so a later empty page does not replace the list
            // with the empty view.
            if (dataList.isEmpty() && "new".equals(typeStr)) {
                super.showEmpty(R.string.feedback_nodata);
                tv_nodata.setVisibility(View.VISIBLE);
            } else {
                super.refreshDataComplete(dataList, typeStr);
                super.showContent();
                tv_nodata.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected BusinessTask getDataLoadTask(String type, Integer pageStart, Integer length) {
        return new FeedbackListTask(this, this, type, pageStart, length);
    }

    @Override
    protected void initContentView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.list);
        // Pull gestures are switched off here, so the refresh listener below acts only once the
        // mode is set to something other than DISABLED.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setPullToRefreshOverScrollEnabled(false);
        adapter = new WrapEntityListAdapter(this, R.layout.item_feedback_list);
        adapter.setViewBinder(new FeedbackListViewBinder(this));
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull down calls newData and pull up calls addData, each with false, whereas the
                // first load used true.
                FeedbackListActivity.this.newData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                FeedbackListActivity.this.addData(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.feedback_tick;
    }

    /**
     * Fetches one page of feedback and reports it to the listener with the load type attached.
     */
    public class FeedbackListTask extends BusinessTask {
        private UserApi httpApi = new UserApi();

        private String type;

        private int from;

        private int length;

        public FeedbackListTask(BaseActivity context, TaskProcessListener listener, String type, int from, int length) {
            super(context, listener);
            this.type = type;
            this.from = from;
            this.length = length;
        }

        @Override
        protected TaskResult doTask(Object... params) throws AppException {
            // from and length select the page; the type is carried back unchanged in the result so
            // onSuccess can tell a first load from a later one.
            ApiListEntity<FeedbackListEntity> apiResult = httpApi.feedbackList(context, from, length);
            return new SuccessfulTaskResult<ApiListEntity<FeedbackListEntity>>(apiResult, type);
        }

        @Override
        protected void taskSuccess(TaskResult result) throws AppException {
            super.taskSuccess(result);

        }
    }

}
