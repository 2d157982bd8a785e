/*
 * Lists the user's past award exchanges in a pull-to-refresh list that can reload from the top or
 * append more rows at the bottom. AbstractListActivity handles paging: it asks getDataLoadTask for
 * a LoadAwardHistoryTask with a type, a start and a length, and onSuccess passes the returned rows
 * and that type back to refreshDataComplete. renderPage and a pull-down both call newData, and a
 * pull-up calls addData.
 */
package cn.com.tordavia.joyenglish.ui.exchange;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.ExchangeHistoryScrollAdapter;
import cn.com.tordavia.joyenglish.core.exchange.task.LoadAwardHistoryTask;
import cn.com.tordavia.joyenglish.core.exchange.viewbinder.ExchangeHistoryViewBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.ui.AbstractListActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ExchangeHistoryActivity extends AbstractListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_exchange_history);
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        if (params != null && params.length > 0) {
            // params must hold at least two entries: params[0] is the row list and params[1] an
            // Object array whose first element is the load type string. The rows are copied into a
            // new list before being handed on.
            List<?> list = new ArrayList((List<?>) params[0]);
            Object[] otherParams = (Object[]) params[1];
            super.refreshDataComplete(list, (String) otherParams[0]);
        }
    }

    public void doInitView(View firstView) {
        // 空实现
    }

    @Override
    protected int getPageStart() {
        // The next page starts at one less than the adapter's current item count, so 21 items give
        // a start of 20.
        return adapter.getCount() - 1;
    }

    @Override
    protected BusinessTask getDataLoadTask(String type, Integer pageStart, Integer length) {
        return new LoadAwardHistoryTask(this, this, type, pageStart, length);
    }

    @Override
    protected void renderPage() {
        newData(false);
    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_exchange_history;
    }

    @Override
    protected void initContentView(View contentView) {
        listView = (PullToRefreshListView) contentView.findViewById(R.id.list_view_award);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setPullToRefreshOverScrollEnabled(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                newData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                addData(false);
            }

        });
        // Two row layouts are given, adapter_exchange_history_first and adapter_exchange_history,
        // and the view binder is attached before the adapter is set on the list and initialised.
        ExchangeHistoryScrollAdapter adapterInstance = new ExchangeHistoryScrollAdapter(this, new int[] {
                R.layout.adapter_exchange_history_first, R.layout.adapter_exchange_history });
        adapterInstance.setViewBinder(new ExchangeHistoryViewBinder(this));
        listView.setAdapter(adapterInstance);
        adapterInstance.init();
        // Stored in the inherited adapter field, which getPageStart reads.
        adapter = adapterInstance;
    }
}
