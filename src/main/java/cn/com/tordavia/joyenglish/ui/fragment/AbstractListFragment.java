/*
 * Base class for pull-to-refresh paged lists. Subclasses supply the loading task through
 * getDataLoadTask. newData loads the first page with type "new", and addData loads from
 * getPageStart with type "add". Only one task runs at a time. The subclass result handler is
 * expected to call refreshDataComplete, which replaces or appends data, ends the refresh animation
 * and resets the pull mode.
 */
package cn.com.tordavia.joyenglish.ui.fragment;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public abstract class AbstractListFragment extends ProgressFragment implements TaskProcessListener {

	protected PullToRefreshListView listView = null;
	protected WrapEntityListAdapter adapter;
	protected BusinessTask dataTask;

	protected static final int PAGE_SIZE = 20;

	/**
	 * 重置刷新模式
	 */
	protected final void resetRefreshMode(int size) {
		// Uses the total row count: with a page size of 20, 20 or 25 rows allow pulling from both
		// ends, while 15 rows allow only pull-down, because a short list means no further page.
		if (size >= getPageSize()) {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	/**
	 * Override to change the page size used for both request sizes and the pull-mode threshold.
	 */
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
		// Any refresh type other than "new" or "add" leaves the data untouched but still ends the
		// refresh animation.
		if ("new".equals(refreshType)) {
			adapter.setListData(datas);
		} else if ("add".equals(refreshType)) {
			adapter.addListData(datas);
		}

		listView.onRefreshComplete();

		if (autoResetRefreshMode)
			resetRefreshMode(adapter.getListData().size());
	}

	/**
	 * 刷新一批数据 清除以前的列表，之后会执行 {@link #afterNewData()}
	 */
	protected final void newData(boolean showLoading) {
		loadData(showLoading, "new", 0, getPageSize());
		// Runs as soon as loadData returns, even if loadData dropped the request because a task
		// was still running.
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
		// The offset comes from getPageStart, so subclasses with extra rows can shift it.
		loadData(showloading, "add", getPageStart(), getPageSize());
		afterAddData();
	}

	/**
	 * 当调用 {@link #addData(boolean)} 之后的回调
	 */
	protected void afterAddData() {
	}

	protected int getPageStart() {
		// The next page starts after the loaded rows: with 20 rows the request starts at offset
		// 20.
		return adapter.getCount();
	}

	private void loadData(boolean showloading, String datasOperate, Integer pageStart, Integer pageSize) {
		// While a task is running, new requests are dropped entirely, with no loading view and no
		// new task.
		if (dataTask != null && dataTask.isRunning()) {
			return;
		}
		dataTask = getDataLoadTask(datasOperate, pageStart, pageSize);
		if (showloading) {
			super.showLoading();
		}
		// The refresh type is passed both to the task factory and to execute.
		dataTask.execute(datasOperate);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dataTask != null && dataTask.isRunning()) {
			dataTask.cancel(true);
			dataTask = null;
		}
	}

	@Override
	public void onComplete(Object... params) throws AppException {
		super.showContent();
	}

	@Override
	public void onFailed(Object... params) throws AppException {
		// Ends the refresh animation on failure so the user can pull again.
		listView.onRefreshComplete();
	}
}
