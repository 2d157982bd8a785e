/*
 * Lists recommended-course messages with pull-to-refresh paging and a "mark all as read" action.
 * Loads go through loadData, which starts a LoadRecommendCourseTask carrying an operate tag ("new"
 * or "add"), an offset and a length. onSuccess gets the list and the tag back and passes them to
 * refreshDataComplete. That method replaces or appends the adapter data, sets which pull
 * directions are allowed, and toggles the empty view. The mark-all action deletes the messages
 * from the database, reloads, and posts MessageReadEvent.
 */
package cn.com.tordavia.joyenglish.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.MessageHelper;
import cn.com.tordavia.joyenglish.core.db.MessageBean;
import cn.com.tordavia.joyenglish.core.homepage.task.LoadRecommendCourseTask;
import cn.com.tordavia.joyenglish.core.homepage.viewbinder.RecommendCourseViewBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.db.DatabaseHelper;
import cn.com.tordavia.joyenglish.db.MessageDao;
import cn.com.tordavia.joyenglish.event.MessageReadEvent;
import cn.com.tordavia.joyenglish.utils.SpfUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RecommendCourseActivity extends ProgressActivity implements
		TaskProcessListener {

	private PullToRefreshListView listView = null;
	private WrapEntityListAdapter adapter = null;
	private View emptyView = null;
	private List<MessageBean> apiResult1 = new ArrayList<MessageBean>();

	private String busiId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_course);

		try {
			// A missing extras bundle throws here, the exception is swallowed, and busiId stays
			// null; the preference is written only when the read succeeds.
			busiId = super.getIntent().getExtras().getString("busiId");
			SpfUtils.saveString(this, "guide_busiId", busiId);
		} catch (Exception e) {
		}
		usefulText.setText("全部标记为已读");
		usefulText.setTextColor(getResources().getColor(
				R.color.recommend_right_normal));
		dbHelper = getDbHelper();
		usefulText.setOnClickListener(this);
	}

	private DatabaseHelper dbHelper;

	@Override
	protected void doUsefulTextJob() {
		super.doUsefulTextJob();
	}

	private byte[] lock = new byte[0];

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == usefulText.getId()) {
			// A zero-length byte array serves only as the monitor for this block.
			synchronized (lock) {
				apiResult1 = dbHelper.getMessageDao().findMsgByType(
						MessageHelper.TJKJ_NOTICE_TYPES, null);
				MessageDao kjDao = getDbHelper().getMessageDao();

				// Deletes every stored message of the TJKJ notice types before newData(true)
				// starts a reload.
				kjDao.removeAll(MessageHelper.TJKJ_NOTICE_TYPES);
				newData(true);
				// refreshDataComplete reads the adapter field when results arrive, so the reload
				// fills whichever adapter is installed at that time.
				adapter = new WrapEntityListAdapter(mContext,
						R.layout.adapter_recommend_course);
				adapter.setViewBinder(new RecommendCourseViewBinder(this));
				listView.setAdapter(adapter);
				usefulText.setTextColor(getResources().getColor(R.color.gray));
				// Greys out the label and removes its listener, so the action can run only once
				// per screen.
				usefulText.setOnClickListener(null);
               
				EventBus.getDefault().post(MessageReadEvent.instance);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the most recent task is tracked, since loadData overwrites dataTask on each call.
		if (dataTask != null && dataTask.isRunning()) {
			dataTask.cancel(true);
			dataTask = null;
		}
	}

	@Override
	protected int getMenuTitleResId() {
		return R.string.pageMenu_recommend_course;
	}

	@Override
	protected void renderPage() {
	}

	@Override
	protected void initContentView(View view) {
		listView = (PullToRefreshListView) view
				.findViewById(R.id.list_view_course);
		listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Any pull gesture hides the "no data" view; refreshDataComplete shows it again if
				// the list is still empty.
				emptyView.setVisibility(View.GONE);
			}
		});
		adapter = new WrapEntityListAdapter(mContext,
				R.layout.adapter_recommend_course);
		adapter.setViewBinder(new RecommendCourseViewBinder(this));
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				newData(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				addData(false);
			}
		});
		emptyView = view.findViewById(R.id.text_nodata);
		newData(true);

	}

	protected final void refreshDataComplete(List listData, String type) {

		// "new" replaces the list and "add" appends; any other tag changes no data but still ends
		// the refresh and updates the mode.
		if ("new".equals(type)) {
			adapter.setListData(listData);
		}
		if ("add".equals(type)) {
			adapter.addListData(listData);
		}

		listView.onRefreshComplete();
		resetRefreshMode(adapter.getListData().size());
		if (adapter.getListData().isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		super.showContent();

	}

	protected final void resetRefreshMode(int dataSize) {
		// Uses the total item count, e.g. 20 or 40 items allow pulling up for more (BOTH), while
		// 13 items allow only pull-down.
		if (dataSize >= getPageSize()) {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	protected int getPageSize() {
		return 20;
	}

	protected final void newData(boolean isShowProgress) {
		loadData(isShowProgress, "new", 0, getPageSize());
	}

	protected final void addData(boolean b) {
		// The offset is the number of items already shown, e.g. 20 after the first page. The
		// length is a fixed 20 and does not follow an override of getPageSize.
		int offset = adapter.getListData().size();
		int len = 20;
		loadData(b, "add", offset, len);
	}

	private BusinessTask dataTask;

	private void loadData(boolean showProgress, final String operate,
			Integer offset, Integer len) {
		dataTask = new LoadRecommendCourseTask(this, this, operate, offset, len);
		if (showProgress) {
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
		// Only stops the refresh indicator; the list data and empty view are left unchanged.
		listView.onRefreshComplete();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onSuccess(Object... params) throws AppException {
		if (params != null) {
			List listData = (List) params[0];
			// The second parameter is an Object[] whose first element is the operate tag given to
			// the task.
			String operate = (String) ((Object[]) params[1])[0];
			refreshDataComplete(listData, operate);
		}
	}
}
