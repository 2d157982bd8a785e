/*
 * Pages a pull-to-refresh list. newData loads from offset 0 and addData loads from the adapter's
 * current count. The subclass's task result comes back through refreshDataComplete, which either
 * replaces or appends the rows and then sets the pull modes. Only one load task runs at a time,
 * and one still running is cancelled when the activity is destroyed.
 */
package cn.com.tordavia.joyenglish.ui;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 分页下拉刷新列表页面的基类，与 AbstractListFragment 对应。子类提供数据加载任务，结果通过
 * TaskProcessListener 的回调返回。
 */
public abstract class AbstractListActivity extends ProgressActivity implements TaskProcessListener {

	protected PullToRefreshListView listView = null;
	protected WrapEntityListAdapter adapter;
	protected BusinessTask dataTask;

	protected static final int PAGE_SIZE = 20;

	/**
	 * 重置刷新模式：满一页时允许上拉加载更多，否则只能下拉刷新
	 */
	protected void resetRefreshMode(int size) {
		// The check uses the total row count: with PAGE_SIZE 20, 20 or 25 rows allow pulling up,
		// while 13 rows allow only pull-to-refresh.
		if (size >= getPageSize()) {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	protected int getPageSize() {
		return PAGE_SIZE;
	}

	/**
	 * 获取指定数据刷新类型的data task
	 * 
	 * @param refreshType
	 *            new - 刷新数据（清除以前的数据） add - 添加数据
	 */
	protected abstract BusinessTask getDataLoadTask(String refreshType, final Integer pageStart, final Integer pageSize);

	protected final void refreshDataComplete(List datas, String refreshType) {
		refreshDataComplete(datas, refreshType, true);
	}

	protected final void refreshDataComplete(List datas, String refreshType, boolean autoResetRefreshMode) {
		if ("new".equals(refreshType)) {
			adapter.setListData(datas);
		} else if ("add".equals(refreshType)) {
			adapter.addListData(datas);
		}

		// The indicator stops whatever refreshType was passed.
		listView.onRefreshComplete();

		if (autoResetRefreshMode)
			resetRefreshMode(adapter.getListData().size());
	}

	/**
	 * 刷新一批数据 清除以前的列表，之后会执行 {@link #afterNewData()}
	 */
	protected final void newData(boolean showLoading) {
		loadData(showLoading, "new", 0, getPageSize());
		// Runs as soon as the task starts, not when its data arrives, and also when the load was
		// skipped.
		afterNewData();
	}

	/**
	 * 当调用 {@link #newData(boolean)} 之后的回调
	 */
	protected void afterNewData() {
	}

	/**
	 * 加载一批新数据，之后会调用 {@link #afterAddData}
	 */
	protected final void addData(boolean showloading) {
		loadData(showloading, "add", getPageStart(), getPageSize());
		afterAddData();
	}

	/**
	 * 当调用 {@link #addData(boolean)} 之后的回调
	 */
	protected void afterAddData() {
	}

	/**
	 * 下一页从当前已加载的条数开始
	 */
	protected int getPageStart() {
		// For example, 40 rows loaded means the next page starts at 40.
		return adapter.getCount();
	}

	private void loadData(boolean showloading, String datasOperate, Integer pageStart, Integer pageSize) {
		// 同一时间只运行一个加载任务，运行中再次请求会被忽略
		if (dataTask != null && dataTask.isRunning()) {
			return;
		}
		dataTask = getDataLoadTask(datasOperate, pageStart, pageSize);
		if (showloading) {
			super.showLoading();
		}
		// The refresh type is also handed to the task as its execute parameter.
		dataTask.execute(datasOperate);
	}

	@Override
	protected int getMenuTitleResId() {
		return 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dataTask != null && dataTask.isRunning()) {
			// Cancelling here keeps a late result from reaching a destroyed activity.
			dataTask.cancel(true);
			dataTask = null;
		}
	}

	/**
	 * 任务结束后显示内容；子类在 onSuccess 中显示了无数据提示时保留该提示
	 */
	@Override
	public void onComplete(Object... params) throws AppException {
		if (!isEmptyShown()) {
			super.showContent();
		}
	}

	@Override
	public void onFailed(Object... params) throws AppException {
		// On failure the list keeps its rows and its pull modes, and only the refresh indicator
		// stops.
		listView.onRefreshComplete();
	}
}
