/*
 * Shows a pull-to-refresh list of extended books for one book and suite type. onCreate reads both
 * values from the fragment arguments before onActivityCreated builds the list. The list's view
 * binder gets both values, and newData(true) starts a load through getDataLoadTask. onSuccess
 * hands the loaded list to refreshDataComplete.
 */
package cn.com.tordavia.joyenglish.ui.statistic;

import android.os.Bundle;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.stats.StatsExtendViewBinder;
import cn.com.tordavia.joyenglish.core.statss.LoadStatsExtendBookTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.ui.fragment.AbstractListFragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class StatsSelectExtendFragment extends AbstractListFragment {
	private String bookId;
	private int suiteType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bookId = super.getArguments().getString("bookId");
		suiteType = super.getArguments().getInt("suiteType");
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		if (params != null && params.length > 0) {
			// params[0] holds the list, and params[1] is an array whose first item is the string
			// passed along as the data type.
			Object[] obs = (Object[]) params[1];
			super.refreshDataComplete((List) params[0], (String) obs[0], false);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.frag_stats_selectextendbook);
		listView = (PullToRefreshListView) super.getContentView()
				.findViewById(R.id.list_view);
		listView.setPullToRefreshOverScrollEnabled(false);
		adapter = new WrapEntityListAdapter(mContext,
				R.layout.adapter_stats_extendbook);
		adapter.setViewBinder(new StatsExtendViewBinder(mContext, bookId,
				suiteType));
		listView.setAdapter(adapter);
		// BOTH lets the user pull from the top and from the bottom of the list.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		this.newData(true);
	}

	@Override
	protected BusinessTask getDataLoadTask(String dataType, Integer pageStart,
			Integer length) {
		// The task reports back to this fragment through onSuccess. Only the data type is passed
		// to it, not pageStart or length.
		return new LoadStatsExtendBookTask(mContext, this, dataType);
	}
}
