/*
 * Shows a pull-to-refresh list of statistic entries for one data type, loaded by
 * LoadStatisticListTask. The type comes from the fragment arguments at creation. It is replaced
 * whenever a StatsChangeDayEvent arrives, and each replacement triggers a fresh load while a
 * spinner hides the list. onSuccess receives each page, hands it to the base list fragment, and
 * chooses between the list and a no-data message.
 */
package cn.com.tordavia.joyenglish.ui.statistic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.pk.task.LoadStatisticListTask;
import cn.com.tordavia.joyenglish.core.pk.viewbinder.StatisticListViewBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.entity.common.StatisticInfoEntity;
import cn.com.tordavia.joyenglish.event.StatsChangeDayEvent;
import cn.com.tordavia.joyenglish.ui.fragment.AbstractListFragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类描述：统计数据列表
 */
public class StatisticFragment extends AbstractListFragment {

    /**
     * Shared with StatisticListViewBinder and cleared on every successful load and on destroy, so
     * the binder never sees entries from an earlier result.
     */
    private ConcurrentHashMap<String, StatisticInfoEntity> entityMap = new ConcurrentHashMap<String, StatisticInfoEntity>();

    private Activity mActivity;

    private BusinessTask statTask;

    /**
     * Taken from the arguments, then overwritten by each day-change event. It reaches the load
     * task as a string.
     */
    private int dataType;

    private View loadingView = null;
    private TextView noDataText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must exist and hold "dataType", which StatisticActivity.putFragmentArg
        // supplies.
        dataType = getArguments().getInt("dataType");
        // Registration lets onEventMainThread receive day changes. It is paired with unregister in
        // onDestroy, so a destroyed fragment stops getting events.
        EventBus.getDefault().register(this); // 注册
    }

    /**
     * By EventBus naming convention this runs on the main thread. It uses views looked up in
     * onActivityCreated, so it expects them to be set already.
     */
    public void onEventMainThread(StatsChangeDayEvent event) {
        dataType = event.getDayType();
        addNewData();

        // Shows only the spinner until onSuccess picks the list or the no-data text.
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        entityMap.clear();
        EventBus.getDefault().unregister(this); // 反注册
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.frag_statistic_center);
        setEmptyText(R.string.data_loading);
        View vContent = getContentView();

        loadingView = vContent.findViewById(R.id.probar_loading);
        noDataText = (TextView) vContent.findViewById(R.id.text_nodata);

        // listView and adapter are inherited from AbstractListFragment and assigned here.
        listView = (PullToRefreshListView) vContent.findViewById(R.id.list_view_pk);
        listView.setPullToRefreshOverScrollEnabled(false);

        // 初始化数据
        loadingView = vContent.findViewById(R.id.probar_loading);
        adapter = new WrapEntityListAdapter(mContext, R.layout.adapter_statistic_list_1);
        adapter.setViewBinder(new StatisticListViewBinder(mContext, entityMap));
        listView.setAdapter(adapter);

        // Pulling down calls newData and pulling up calls addData, both from the base class.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                newData(false);
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                addData(false);
            }
        });

        // Starts the first load as soon as the views exist.
        newData(false);
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        List<StatisticInfoEntity> entityList = null;
        List<StatisticInfoEntity> newList = null;
        String taskType = null;
        if (params != null && params.length > 0) {
            newList = new ArrayList<StatisticInfoEntity>((List<StatisticInfoEntity>) params[0]);
            entityList = (List<StatisticInfoEntity>) params[0];

            Object[] objs = (Object[]) params[1];
            entityMap.clear();
            super.refreshDataComplete(newList, (String) objs[0]);
            taskType = (String) objs[0];
        }
        // Only an empty result of type "new" shows the message. For example, an empty page from
        // pulling up leaves the existing list visible.
        if ((entityList == null || entityList.isEmpty()) && taskType.equals("new")) {
            loadingView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText("没有统计数据");
            listView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected BusinessTask getDataLoadTask(String taskType, Integer page, Integer pageSize) {
        // Only the task type and the data type reach the task; page and pageSize are not passed.
        return new LoadStatisticListTask(mContext, this, taskType, dataType + "");
    }

    private void addNewData() {
        newData(false);
    }

}
