/*
 * Shows the signed-in user's cards in a pull-to-refresh list and lets them select and delete
 * several cards at once. Pages are loaded through getDataLoadTask and arrive in onSuccess, which
 * sets each row's checkbox flags before passing the page to the base class. A Manage2Event from
 * EventBus switches edit mode on or off. The handler and the select-all button post the number of
 * checked rows as MyCertificateManageNumEvent. Deleting sends a comma-joined id list through
 * DeleteMyCDTask. A successful delete reloads the list and posts ManageBackEvent.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.event.Manage2Event;
import cn.com.tordavia.joyenglish.event.ManageBackEvent;
import cn.com.tordavia.joyenglish.event.MyCertificateManageNumEvent;
import cn.com.tordavia.joyenglish.ui.fragment.AbstractListFragment;
import cn.com.tordavia.joyenglish.ui.vip.entity.CDItemEntity;
import cn.com.tordavia.joyenglish.ui.vip.task.DeleteMyCDTask;
import cn.com.tordavia.joyenglish.ui.vip.task.MyCDListTask;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 我的留声卡列表
 */
public class MyCardFragment extends AbstractListFragment implements
		View.OnClickListener {
	/**
	 * Handed to the row binder, which sends message 10103 after a row's check state flips; the
	 * handler then recounts the checked rows.
	 */
	protected Handler handler = new CleanHandler(this);
	/**
	 * A copy of the last page list received; the entities in it are the same objects the adapter
	 * holds. It stays null until the first load succeeds, and onEventMainThread uses that as a
	 * guard.
	 */
	private List<CDItemEntity> dataList;
	private View llBottom;
	private TextView tvAll;
	private TextView tvDelete;
	private boolean isEdit = false; // 是否是编辑状态
	private boolean checkallFlag = false; // 是否全选
	/**
	 * Read in onCreate from the "dataType" argument, so the fragment must be created with an
	 * arguments Bundle.
	 */
	private int dataType;

	// 顶部提示语
	private static final String NOTVIP2 = "你还不是VIP，没有留声卡哦";
	private TextView emptyView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.frag_my_growth_path_card);
		setEmptyText(R.string.data_loading);

		View view = super.getContentView();
		initView(view);

		emptyView = (TextView) view.findViewById(R.id.text_nodata);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.list_view_pk);
		listView.setPullToRefreshOverScrollEnabled(false);

		// 使用自定义Adapter 和 ViewBinder
		adapter = new WrapEntityListAdapter(mContext,
				R.layout.adapter_mycard_list);
		// 自定义的显示处理
		MyCardListViewBinder messageListViewBinder = new MyCardListViewBinder(
				mContext, handler);
		adapter.setViewBinder(messageListViewBinder);
		listView.setAdapter(adapter);
		// BOTH enables both directions: pulling down reloads through newData and pulling up
		// appends the next page through addData.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				newData(false);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				addData(false);
			}
		});

		// 金牌学员状态是
		if (ConfigHelper.getVipFlag() == 1) {
			if (AppContext.getInstance().getLoginUserEntity().getVipFlag() != null
					&& AppContext.getInstance().getLoginUserEntity()
							.getVipFlag()) {
				newData(false);
			} else {
				newData(false);
			}
			// 金牌学员转入状态是
		} else if (ConfigHelper.getVipFlag() == 0) {
		}
	}

	// 初始化UI
	private void initView(View view) {
		llBottom = view.findViewById(R.id.ll_bottom);
		llBottom.setOnClickListener(this);
		tvAll = (TextView) view.findViewById(R.id.tv_all);
		tvAll.setOnClickListener(this);
		tvDelete = (TextView) view.findViewById(R.id.tv_delete);
		tvDelete.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.dataType = super.getArguments().getInt("dataType");
		// Paired with unregister in onDestroy so events reach this fragment for its whole
		// lifetime, including before its view exists.
		EventBus.getDefault().register(this);
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 任务执行成功
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object... params) throws AppException {
		if (params != null && params.length > 0) {
			// params[1] carries the task's extra parameters. A first element equal to "2" marks a
			// finished delete; any other value is the load type, which is passed on to
			// refreshDataComplete.
			Object[] otherParams = (Object[]) params[1];

			if (otherParams[0].equals("2")) {
				mContext.showToast("删除成功");
				EventBus.getDefault().post(new ManageBackEvent());
				newData(false);

			} else {
				// Flags are set on the new page before it reaches the adapter, so freshly loaded
				// rows match the current mode. For example, in edit mode with select-all on, a
				// page of 10 arrives with all 10 boxes shown and checked.
				dataList = new ArrayList<CDItemEntity>(
						(List<CDItemEntity>) params[0]);
				if (isEdit) {
					if (checkallFlag) { // 全选
						for (int j = 0; j < dataList.size(); j++) {

							// 显示checkbox
							dataList.get(j).setVisibleFlag(true);

							dataList.get(j).setCheckFlag(checkallFlag);
						}
					} else {
						for (int j = 0; j < dataList.size(); j++) {
							dataList.get(j).setVisibleFlag(true);
						}
					}

				} else {
					for (int j = 0; j < dataList.size(); j++) {
						dataList.get(j).setVisibleFlag(false);
					}
				}
				super.refreshDataComplete(dataList, (String) otherParams[0]);

				// 若集合数据为空
				if (adapter.getListData().isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);

					// 金牌学员状态是
					if (ConfigHelper.getVipFlag() == 1) {
						// A null VIP flag on the login user counts as non-VIP, the same as false.
						if (AppContext.getInstance().getLoginUserEntity()
								.getVipFlag() == null
								|| !AppContext.getInstance()
										.getLoginUserEntity().getVipFlag()) {
							emptyView.setText(NOTVIP2);
						}
						// 金牌学员转入状态是
					} else if (ConfigHelper.getVipFlag() == 0) {

					}
				} else {
					emptyView.setVisibility(View.GONE);
				}

			}
		}
	}

	@Override
	protected BusinessTask getDataLoadTask(String type, Integer pageStart,
			Integer length) {
		return new MyCDListTask(mContext, this, type, pageStart, length);
	}

	/**
	 * Handler刷新ui
	 * 
	 */
	static class CleanHandler extends Handler {
		/**
		 * Holds the fragment strongly, so the fragment is reachable for as long as this handler
		 * is.
		 */
		private MyCardFragment me;

		public CleanHandler(MyCardFragment me) {
			this.me = me;
		}

		@Override
		public void handleMessage(Message msg) {
			int i = 0;
			switch (msg.what) {
			// 单选事件
			case 10103:
				// Redraws first so the checkbox that the binder just flipped shows its new state.
				me.adapter.notifyDataSetChanged();

				List<WrapDataEntity> wrapList = me.adapter.getListData();

				// 统计选中的个数
				for (Iterator<WrapDataEntity> iterator = wrapList.iterator(); iterator
						.hasNext();) {
					WrapDataEntity wrapEntity = iterator.next();
					CDItemEntity bean = (CDItemEntity) wrapEntity.getData();
					// A null check flag counts as unchecked.
					if (bean.isCheckFlag() != null && bean.isCheckFlag()) {
						i = i + 1;
					}

				}
				// Posts the count of checked rows; 3 checked out of 8 posts 3.
				EventBus.getDefault()
						.post(new MyCertificateManageNumEvent(i));
				break;
			}

			super.handleMessage(msg);

		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_all: // 全选效果
			List<WrapDataEntity> wrapList = adapter.getListData();
			// On an empty list checkallFlag keeps its value, but the event and label below still
			// run.
			if (!wrapList.isEmpty()) {
				checkallFlag = !checkallFlag;
				for (Iterator<WrapDataEntity> iterator = wrapList.iterator(); iterator
						.hasNext();) {
					WrapDataEntity wrapEntity = iterator.next();
					// 设置数据
					CDItemEntity bean = (CDItemEntity) wrapEntity.getData();
					bean.setCheckFlag(checkallFlag);
				}
				adapter.notifyDataSetChanged();
			}
			// Select-all posts the full row count, so 12 rows post 12.
			if (checkallFlag) {
				// 显示全部个数

				EventBus.getDefault().post(
						new MyCertificateManageNumEvent(wrapList.size()));

				tvAll.setText("全不选");
			} else {
				EventBus.getDefault().post(new MyCertificateManageNumEvent(0));
				tvAll.setText("全选");
			}

			break;
		// 删除效果
		case R.id.tv_delete:

			// Each checked id is followed by a comma, so ids 5 and 9 give "5,9,".
			StringBuffer sb = new StringBuffer();
			List<WrapDataEntity> wrapList2 = adapter.getListData();
			for (Iterator<WrapDataEntity> iterator2 = wrapList2.iterator(); iterator2
					.hasNext();) {
				WrapDataEntity wrapEntity = iterator2.next();
				// 设置数据
				CDItemEntity bean = (CDItemEntity) wrapEntity.getData();
				if (bean.isCheckFlag() != null && bean.isCheckFlag()) {
					sb.append(bean.getId());
					sb.append(",");
				}

			}
			String iddelete = sb.toString();
			// The string is empty only when no row is checked, because every checked row appends
			// at least a comma.
			if (TextUtils.isEmpty(iddelete)) {
				mContext.showToast("请选择要删除的留声卡");
			} else {
				// The task reports back to this fragment's onSuccess, which handles the delete
				// result.
				DeleteMyCDTask task = new DeleteMyCDTask(mContext, this,
						iddelete);
				task.execute();
			}
			break;
		}

	}

	/**
	 * 监听Event,管理留声卡
	 * 
	 * @param event
	 */
	public void onEventMainThread(Manage2Event event) {
		// Type 1 enters edit mode only when the list holds rows, and any other type leaves
		// it. Both paths update every row held by the adapter so the checkbox visibility redraws.
		if (event.getType() == 1) {
			if (adapter.getCount() > 0) {
				llBottom.setVisibility(View.VISIBLE);
				isEdit = true;
			} else {
				llBottom.setVisibility(View.GONE);
				isEdit = false;
			}
			// dataList is non-null only after a successful load.
			if (dataList != null) {
				for (Object wrapEntity : adapter.getListData()) {
					// 显示checkbox
					((CDItemEntity) ((WrapDataEntity) wrapEntity).getData()).setVisibleFlag(true);
				}
				adapter.notifyDataSetChanged();
			}
		} else {
			llBottom.setVisibility(View.GONE);
			isEdit = false;
			// The flag loop runs only when the adapter holds rows.
			if (adapter.getCount() > 0) {
				for (Object wrapEntity : adapter.getListData()) {
					((CDItemEntity) ((WrapDataEntity) wrapEntity).getData()).setVisibleFlag(false);
				}

				adapter.notifyDataSetChanged();
			}
		}
	}

}
