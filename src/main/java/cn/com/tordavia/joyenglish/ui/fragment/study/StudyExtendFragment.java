/*
 * Shows a paged list of extended course items, with pull-down to reload and pull-up to load more.
 * newData and addData both go through loadData, which starts a LoadExtendTask tagged "new" or
 * "add" with a start offset and a size. onSuccess passes the returned list and that tag to
 * refreshDataComplete, which replaces or appends the adapter data. The first page loads once in
 * onActivityCreated, after init has created listView, adapter and emptyView for the callbacks.
 * Pull-up is enabled only while the list holds at least one full page, and a running task is
 * cancelled in onDestroy.
 */
package cn.com.tordavia.joyenglish.ui.fragment.study;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.course.extend.task.LoadExtendTask;
import cn.com.tordavia.joyenglish.core.course.extend.viewbinder.CourseExtendViewBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.ui.fragment.ProgressFragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class StudyExtendFragment extends ProgressFragment implements TaskProcessListener {

    /**
     * Most recent load task; each load overwrites it, so only the latest one can be cancelled in
     * onDestroy.
     */
    private BusinessTask dataTask;


    private PullToRefreshListView listView = null;
    private WrapEntityListAdapter adapter = null;
    private View emptyView = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentView(R.layout.frag_study_extend);

        setEmptyText(R.string.data_loading);

        View view = getContentView();

        init(view);

        // Passing true shows the progress state for this first load only.
        newData(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared only when a running task was cancelled; a finished task stays
        // referenced.
        if (dataTask != null && dataTask.isRunning()) {
            dataTask.cancel(true);
            dataTask = null;
        }
    }

    protected void init(View view) {

        listView = (PullToRefreshListView) view.findViewById(R.id.list_view_extend);
        listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                                    PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Hides the no-data text as soon as the user pulls, so it is not shown over a
                // refresh in progress.
                emptyView.setVisibility(View.GONE);
            }
        });
        adapter = new WrapEntityListAdapter(mContext, R.layout.adapter_extend_unit);
        adapter.setViewBinder(new CourseExtendViewBinder(mContext));
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Reloads from offset 0 without the full progress state.
                newData(false);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Appends, starting at the current item count.
                addData(false);
            }
        });

        emptyView = view.findViewById(R.id.text_nodata);

    }

    /**
     * 成功加载数据后的UI呈现
     *
     * @param dataList
     * @param method
     */
    @SuppressWarnings("unchecked")
    protected final void refreshDataComplete(List dataList, String method) {
        // method is the tag given to loadData; any other value leaves the data unchanged but still
        // ends the refresh and updates the mode.
        if ("new".equals(method))
            adapter.setListData(dataList);
        else if ("add".equals(method))
            adapter.addListData(dataList);
        listView.onRefreshComplete();
        // 如果不到一页了，禁用上拉滑动
        resetRefreshMode(adapter.getListData().size());
        if (adapter.getListData().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        super.showContent();
    }

    /**
     * 根据dataSetSize来重新设置listview可支持的方向
     *
     * @param dataSetSize :数据的数量
     */
    protected final void resetRefreshMode(int dataSetSize) {
        // Compares the total count, not the last batch: 12 items plus an appended 5 gives 17,
        // which keeps BOTH mode although the last batch was short.
        if (dataSetSize >= getPageSize()) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * Size of the first or refreshed page; appends request 20 items instead.
     */
    protected int getPageSize() {
        return 12;
    }

    /**
     * 获取最新数据
     *
     * @param isSetEmptyView
     */
    protected final void newData(boolean isSetEmptyView) {
        loadData(isSetEmptyView, "new", 0, getPageSize());
    }

    /**
     * 添加新数据
     *
     * @param isSetEmptyView
     */
    protected final void addData(boolean isSetEmptyView) {
        // The offset equals the number of items already shown; after a first page of 12, the next
        // request starts at 12 and asks for 20.
        loadData(isSetEmptyView, "add", adapter.getListData()
                .size(), 20);
    }

    private void loadData(boolean isSetEmptyView, String methedType,
                          Integer pageStart, Integer pageSize) {
        dataTask = new LoadExtendTask(mContext, this, methedType, pageStart, pageSize);

        // Only the initial load passes true; pull-driven loads rely on the list's own refresh
        // indicator.
        if (isSetEmptyView) {
            super.showLoading();
        }
        
        dataTask.execute();
    }

    @Override
    public void onComplete(Object... params) throws AppException {
        super.showContent();
    }

    @Override
    public void onFailed(Object... params) throws AppException {
        listView.onRefreshComplete();
        // The empty view appears on failure only when nothing was loaded earlier; items already
        // shown remain.
        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        if (params != null) {
            // The tag is read from the first element of the Object array in params[1];
            // refreshDataComplete then matches it against "new" and "add".
            refreshDataComplete((List) params[0], (String) ((Object[]) params[1])[0]);
        }
    }
}
