/*
 * Lists the units (type 1) or the parts (type 2) under a parent id, so the user can pick one, for
 * StatsSelectContentActivity. onCreate reads the type, suite id, parent id and current content id
 * from the intent and sets the title by type. initContentView builds a list that cannot be pulled
 * and loads it once. The load task gets the type, parent and suite. onSuccess keeps the loaded
 * list for getDataList.
 */
package cn.com.tordavia.joyenglish.ui.statistic;

import android.os.Bundle;
import android.view.View;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.stats.LoadStatsUnitPartTask;
import cn.com.tordavia.joyenglish.core.stats.StatsUnitPartViewBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.ui.AbstractListActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class StatsSelectUnitPartActivity extends AbstractListActivity {
	private String suiteId, parentId, contentId;
	private int type;
	private List dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = super.getIntent().getExtras().getInt("type");
		suiteId = super.getIntent().getExtras().getString("suiteId");
		parentId = super.getIntent().getExtras().getString("parentId");
		contentId = super.getIntent().getExtras().getString("contentId");
		super.setContentView(R.layout.activity_stats_selectunitpart);
		if (type == 1) {
			super.setMenuTitle(R.string.pageMenu_stats_selectunit);
		} else {
			super.setMenuTitle(R.string.pageMenu_stats_selectpart);
		}
	}

	/**
	 * Returns the list from the latest successful load, or null before one arrives.
	 */
	public List getDataList() {
		return dataList;
	}

	@Override
	protected void initContentView(View contentView) {
		listView = (PullToRefreshListView) contentView
				.findViewById(R.id.list_view);
		listView.setPullToRefreshOverScrollEnabled(false);
		adapter = new WrapEntityListAdapter(this,
				R.layout.adapter_stats_selectunitpart);
		// The binder gets the current selection's id, contentId.
		adapter.setViewBinder(new StatsUnitPartViewBinder(this, contentId));
		listView.setAdapter(adapter);
		// Pull-to-refresh is disabled, so the list only loads once, through newData(false).
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		this.newData(false);
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		if (params != null && params.length > 0) {
			dataList = (List) params[0];
			Object[] obs = (Object[]) params[1];
			super.refreshDataComplete(dataList, (String) obs[0], false);
		}
	}

	@Override
	protected BusinessTask getDataLoadTask(String dataType, Integer pageStart,
			Integer length) {
		return new LoadStatsUnitPartTask(this, this, dataType, type, parentId, suiteId);
	}
}
