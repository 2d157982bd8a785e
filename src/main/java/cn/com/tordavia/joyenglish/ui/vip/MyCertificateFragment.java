/*
 * Shows the user's certificates in a pull-to-refresh grid, loaded 20 at a time by
 * MyCertificateListTask, with an edit mode for selecting and deleting them. Task results come back
 * through the TaskProcessListener callbacks. onSuccess either appends a page to mCerList and
 * pushes it into the adapter, or, after a deletion, resets paging and reloads from offset 0.
 * ManageEvent posts switch edit mode on or off, and checkbox taps in the rows reach CleanHandler,
 * which recounts the checked items. Selection counts and the return from editing go out on
 * EventBus as MyCDManageNumEvent and ManageBackEvent, with registration in onActivityCreated and
 * unregistration in onDestroy.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.event.ManageBackEvent;
import cn.com.tordavia.joyenglish.event.ManageEvent;
import cn.com.tordavia.joyenglish.event.MyCDManageNumEvent;
import cn.com.tordavia.joyenglish.ui.fragment.ProgressFragment;
import cn.com.tordavia.joyenglish.ui.vip.entity.CertificateItemEntity;
import cn.com.tordavia.joyenglish.ui.vip.task.DeleteMyCertificateTask;
import cn.com.tordavia.joyenglish.ui.vip.task.MyCertificateListTask;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyCertificateFragment extends ProgressFragment implements
		View.OnClickListener, TaskProcessListener {

	private PullToRefreshGridView mPullRefreshListView;
	private WrapEntityListAdapter adapter = null;
	/**
	 * Accumulates every loaded page; the adapter is handed this same list, so it must be cleared
	 * before reloading from offset 0 or rows would repeat.
	 */
	private List<CertificateItemEntity> mCerList = new ArrayList<>();
	protected Handler handler = new CleanHandler(this);
	private static final String NOTVIP1 = "你还不是VIP，无法拥有证书哦";
	private TextView emptyView;

	/**
	 * Page size sent with every list request.
	 */
	private final static int mLength = 20;
	/**
	 * Index of the last requested page, not an item offset; the request offset is mFrom * mLength.
	 */
	private int mFrom = 0;

	private TextView tvAll;
	private TextView tvDelete;
	private View llBottom;

	/**
	 * True while rows show their checkboxes; onSuccess reads it so newly loaded pages are marked
	 * the same way.
	 */
	private boolean isEdit = false;
	/**
	 * Select-all state, toggled by tv_all and also applied to pages that arrive while it is set.
	 */
	private boolean checkallFlag = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and unregistered in onDestroy, so ManageEvent is only received between
		// these two callbacks.
		EventBus.getDefault().register(this);
		setContentView(R.layout.frag_my_growth_path_certificate);
		setEmptyText(R.string.data_loading);
		View view = getContentView();
		init(view);
		// init must run before the refresh listener is set below, since it is what assigns
		// mPullRefreshListView.
		initView(view);
		emptyView = (TextView) view.findViewById(R.id.text_nodata);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						Log.e("TAG", "onPullDownToRefresh");
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Pull-down restarts from the first page; clearing first keeps the append
						// in onSuccess from duplicating rows.
						mCerList.clear();
						mFrom = 0;
						renderPage(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						Log.e("TAG", "onPullUpToRefresh");
						// Offset is mFrom * 20, e.g. the first pull-up gives mFrom = 1 and a
						// request from 20.
						mFrom++;
						renderPage(mFrom * mLength);
					}
				});
	}

	private void initView(View view) {
		llBottom = view.findViewById(R.id.ll_bottom);
		llBottom.setOnClickListener(this);
		tvAll = (TextView) view.findViewById(R.id.tv_all);
		tvAll.setOnClickListener(this);
		tvDelete = (TextView) view.findViewById(R.id.tv_delete);
		tvDelete.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming reloads only when the configured VIP flag is 1, and then both branches reset to
		// the first page; a flag of 0 loads nothing.
		if (ConfigHelper.getVipFlag() == 1) {
			if ((AppContext.getInstance().getLoginUserEntity().getVipFlag()) != null
					&& (AppContext.getInstance().getLoginUserEntity()
							.getVipFlag())) {
				mFrom = 0;
				renderPage(0);
				mCerList.clear();
			} else {
				mFrom = 0;
				renderPage(0);
				mCerList.clear();
			}
		} else if ((ConfigHelper.getVipFlag()) == 0) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mPullRefreshListView.clearFocus();
	}

	/**
	 * Creates the grid's adapter and binder; the binder gets the handler so that checkbox taps in
	 * a row can reach CleanHandler.
	 */
	protected void init(View view) {
		mPullRefreshListView = (PullToRefreshGridView) view
				.findViewById(R.id.pull_refresh_grid);

		mPullRefreshListView
				.setOnItemClickListener(new MyCertificateViewBinderClickListener(
						mContext));

		adapter = new WrapEntityListAdapter(mContext,
				R.layout.item_my_certificate);
		adapter.setViewBinder(new MyCertificateViewBinder(handler));
		mPullRefreshListView.setAdapter(adapter);

	}

	/**
	 * Starts one list request for mLength items from the given offset; its results arrive in
	 * onSuccess, onFailed and onComplete.
	 */
	protected void renderPage(int from) {

		BusinessTask task = new MyCertificateListTask(mContext, this, from,
				mLength);
		task.execute();

	}

	public void onComplete(Object... params) throws AppException {
		super.showContent();
		// Stops the pull indicator whatever the outcome of the task.
		mPullRefreshListView.onRefreshComplete();
	}

	public void onFailed(Object... params) throws AppException {
		mContext.closeLoadingProgress();
		mPullRefreshListView.onRefreshComplete();
	}

	public void onSuccess(Object... params) throws AppException {
		mContext.closeLoadingProgress();
		mPullRefreshListView.onRefreshComplete();
		if (params != null) {
			// params[0] carries the payload and params[1] an Object array whose first element is a
			// string flag that chooses the branch below.
			Object[] otherParams = (Object[]) params[1];
			String flag = (String) otherParams[0];
			// Flag "1" appends the page, then sets the visible and check flags on all of mCerList,
			// not only the new items, to match the current edit and select-all state; for example,
			// in edit mode with select-all on, a second page of 20 also arrives checked.
			if ("1".equals(flag)) {
				mCerList.addAll((List<CertificateItemEntity>) params[0]);
				if (isEdit) {
					if (checkallFlag) {
						for (int j = 0; j < mCerList.size(); j++) {
							mCerList.get(j).setVisibleFlag(true);
							mCerList.get(j).setCheckFlag(checkallFlag);
						}
					} else {
						for (int j = 0; j < mCerList.size(); j++) {
							mCerList.get(j).setVisibleFlag(true);
						}
					}
				} else {
					for (int j = 0; j < mCerList.size(); j++) {
						mCerList.get(j).setVisibleFlag(false);
					}
				}
				adapter.setListData(mCerList);
				adapter.notifyDataSetChanged();
				System.out.println("列表大小===" + mCerList.size());
			} else if ("2".equals(flag)) {
				// Flag "2" is handled as a finished deletion: it posts ManageBackEvent, clears the
				// list and reloads from offset 0 behind a loading dialog.
				mContext.showToast("删除成功");
				EventBus.getDefault().post(new ManageBackEvent());
				mCerList.clear();
				mFrom = 0;
				renderPage(0);
				mContext.showLoadingDialog();
			}

			super.showContent();
			// An empty result shows emptyView; when the configured VIP flag is 1 and the logged-in
			// user is not a VIP, its text is replaced with the not-VIP message, otherwise it keeps
			// its existing text.
			if (adapter.getListData().isEmpty() == true) {
				emptyView.setVisibility(View.VISIBLE);
				if (ConfigHelper.getVipFlag() == 1) {
					if (((AppContext.getInstance().getLoginUserEntity()
							.getVipFlag()) != null)
							&& (AppContext.getInstance().getLoginUserEntity()
									.getVipFlag())) {

					} else {
						emptyView.setText(NOTVIP1);
					}
				} else if ((ConfigHelper.getVipFlag()) == 0) {
				}
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_all:
			List<WrapDataEntity> wrapList = (List<WrapDataEntity>) adapter
					.getListData();
			// With an empty list the flag is not toggled, so the count and label below just
			// restate the current state.
			if (!wrapList.isEmpty()) {
				checkallFlag = !checkallFlag;
				for (WrapDataEntity wrapEntity : wrapList) {
					CertificateItemEntity bean = (CertificateItemEntity) wrapEntity
							.getData();
					bean.setCheckFlag(checkallFlag);
				}
				adapter.notifyDataSetChanged();

			}
			// Posts how many rows are selected: all of them, e.g. 35 after two pages, or 0 when
			// deselecting.
			if (checkallFlag) {
				EventBus.getDefault().post(
						new MyCDManageNumEvent(wrapList.size()));
				tvAll.setText("全不选");
			} else {
				EventBus.getDefault().post(new MyCDManageNumEvent(0));
				tvAll.setText("全选");
			}
			break;

		case R.id.tv_delete:
			StringBuffer sb = new StringBuffer();
			List<WrapDataEntity> wrapList2 = (List<WrapDataEntity>) adapter
					.getListData();
			// Joins the ids of checked rows, each followed by a comma, e.g. ids 3 and 7 give
			// "3,7,"; a null check flag counts as unchecked.
			for (WrapDataEntity wrapEntity : wrapList2) {
				CertificateItemEntity bean = (CertificateItemEntity) wrapEntity
						.getData();
				if (bean.isCheckFlag() != null && bean.isCheckFlag()) {
					sb.append(bean.getId());
					sb.append(",");
				}
			}
			String iddelete = sb.toString();
			// Nothing checked means no request is sent; otherwise DeleteMyCertificateTask reports
			// back through onSuccess.
			if (TextUtils.isEmpty(iddelete)) {
				mContext.showToast("请选择要删除的证书");
				return;
			} else {
				new DeleteMyCertificateTask(mContext, this, iddelete).execute();
			}

			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(ManageEvent event) {
		// Type 1 enters edit mode: rows show checkboxes and the item click listener is removed so
		// a tap cannot open the detail page, while the bottom bar and isEdit only turn on if there
		// is at least one row. Any other type leaves edit mode and restores the detail click
		// listener.
		if (event.getType() == 1) {
			for (int i = 0; i < mCerList.size(); i++) {
				mCerList.get(i).setVisibleFlag(true);
			}
			adapter.setListData(mCerList);
			adapter.notifyDataSetChanged();
			mPullRefreshListView.setOnItemClickListener(null);
			if (mCerList.size() > 0) {
				llBottom.setVisibility(View.VISIBLE);
				isEdit = true;
			} else {
				llBottom.setVisibility(View.GONE);
				isEdit = false;
			}
		} else {
			llBottom.setVisibility(View.GONE);
			isEdit = false;
			for (int i = 0; i < mCerList.size(); i++) {
				mCerList.get(i).setVisibleFlag(false);
			}
			adapter.setListData(mCerList);
			adapter.notifyDataSetChanged();
			mPullRefreshListView
					.setOnItemClickListener(new MyCertificateViewBinderClickListener(
							mContext));
		}
	}

	/**
	 * Holds the fragment so that row checkbox taps, sent as message 10101 by
	 * MyCertificateViewBinder, can refresh the grid and recount the selection.
	 */
	static class CleanHandler extends Handler {

		private MyCertificateFragment me;

		public CleanHandler(MyCertificateFragment me) {
			this.me = me;
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// an item's check state was toggled
			case 10101:

				// Redraws first so the toggled checkbox shows, then counts the rows whose check
				// flag is true and posts that number, e.g. 3 checked out of 20 posts 3.
				me.adapter.notifyDataSetChanged();
				List<WrapDataEntity> wrapList = (List<WrapDataEntity>) me.adapter
						.getListData();
				int i = 0;
				for (WrapDataEntity wrapEntity : wrapList) {
					CertificateItemEntity bean = (CertificateItemEntity) wrapEntity
							.getData();
					if (bean.isCheckFlag() != null && bean.isCheckFlag()) {
						i++;
					}
				}
				EventBus.getDefault().post(new MyCDManageNumEvent(i));
				break;
			}
			super.handleMessage(msg);
		}
	}

}
