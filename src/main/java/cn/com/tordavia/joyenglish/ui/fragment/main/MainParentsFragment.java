/*
 * Runs the parents' home screen, with a row of the user's children at the top, a message entry
 * with an unread dot, and a pull-to-refresh list whose first row holds the current child's details
 * and two function buttons, while the rows below show either the child's works or study reports.
 * Picking a child or a function updates the shared current child or the inherited currentFunc,
 * then reload cancels any running load and starts a new one. getDataLoadTask builds that load from
 * the current child's wxId and currentFunc. refreshHeader does nothing until doInitView has found
 * the header views. Event-bus messages refresh the unread marks and the children row.
 */
package cn.com.tordavia.joyenglish.ui.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.ParentsScrollAdapter;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.MessageHelper;
import cn.com.tordavia.joyenglish.core.homepage.task.LoadParentsDataTask;
import cn.com.tordavia.joyenglish.core.homepage.viewbinder.BabyListViewBinder;
import cn.com.tordavia.joyenglish.core.homepage.viewbinder.ParentsPartworkViewBinder;
import cn.com.tordavia.joyenglish.core.homepage.viewbinder.ParentsReportViewBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.db.MessageDao;
import cn.com.tordavia.joyenglish.entity.common.BabyEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.event.BindBabyEvent;
import cn.com.tordavia.joyenglish.event.MessageUpdateEvent;
import cn.com.tordavia.joyenglish.ui.MessageNoticeActivity;
import cn.com.tordavia.joyenglish.ui.parents.StudyStatsActivity;
import cn.com.tordavia.joyenglish.widget.HorizontalListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 家长首页
 * <p>
 * 顶部：孩子列表（选中框、未读标记）和消息入口。列表第一行（sn=1）是广告栏、当前孩子信息和功能切换按钮，
 * 其余行按功能显示当前孩子的：1 - 作品（可播放），2 - 学习报告。
 * </p>
 */
public class MainParentsFragment extends AbstractMainFragment {

	/** 孩子的作品 */
	private static final int FUNC_PARTWORK = 1;
	/** 学习报告 */
	private static final int FUNC_REPORT = 2;

	/**
	 * Set in onActivityCreated; checkAllUnread returns early while it is still null.
	 */
	private MessageDao msgDao;

	/**
	 * Unread dot on the message entry, shown or hidden by checkAllUnread.
	 */
	private View messageUnread;
	private HorizontalListView babyListView;
	private WrapEntityListAdapter babyAdapter;

	/** 列表第一行中的视图，随 doInitView 重新查找 */
	private TextView[] funcBtns;
	private TextView babyNameText;
	private TextView babyClassText;
	private View noDataText;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		super.setContentView(R.layout.frag_main_parents);
		View view = super.getContentView();

		msgDao = super.getDbHelper().getMessageDao();

		view.findViewById(R.id.layout_parents_message).setOnClickListener(this);
		messageUnread = view.findViewById(R.id.img_parents_message_unread);

		// 孩子列表
		babyListView = (HorizontalListView) view.findViewById(R.id.list_parents_babys);
		// Each child row is drawn by BabyListViewBinder, which also gets this fragment.
		babyAdapter = new WrapEntityListAdapter(mContext, R.layout.item_parents_baby);
		babyAdapter.setViewBinder(new BabyListViewBinder(this, mContext));
		babyListView.setAdapter(babyAdapter);
		babyListView.setOnItemClickListener(this);
		// Filled before the main list is built, so the current child is already marked when the
		// first load starts.
		renderBabys();

		listView = (PullToRefreshListView) view.findViewById(R.id.list_view_parents);
		// Pull-down calls newData and pull-up calls addData, both inherited from the parent
		// fragment.
		listView.setPullToRefreshOverScrollEnabled(false);
		// 类型0为第一行，1为作品，2为报告
		adapter = new ParentsScrollAdapter(mContext, this, new int[] { R.layout.adapter_parents_header,
				R.layout.adapter_homepage_datalist, R.layout.adapter_parents_report },
				R.id.layout_adapter_homepage_play);
		// 顺序与 ParentsScrollAdapter.getViewBinder 一致：功能n用第n-1个
		List<EntityViewBinder> binders = new ArrayList<EntityViewBinder>(2);
		// Function 1 (works) uses index 0, and only this binder receives the inherited
		// playListener for playback.
		binders.add(new ParentsPartworkViewBinder(mContext, playListener));
		binders.add(new ParentsReportViewBinder(mContext));
		((ParentsScrollAdapter) adapter).setViewBinders(binders);
		((ParentsScrollAdapter) adapter).setCurrentFunc(currentFunc);
		((ParentsScrollAdapter) adapter).init();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				MainParentsFragment.this.newData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				MainParentsFragment.this.addData(false);
			}
		});

		super.showContent();
		// With no current child nothing is loaded, so the list holds only its header row.
		if (AppContext.getCurrentBaby() != null) {
			super.newData(false);
		}
	}

	/**
	 * 孩子列表，当前孩子带选中框
	 */
	private void renderBabys() {
		// A null children list becomes an empty one, so the adapter is never handed null.
		List<BabyEntity> babys = mApp.getLoginUserEntity().getChildren();
		babyAdapter.setListData(babys != null ? babys : new ArrayList<BabyEntity>());
		BabyEntity current = AppContext.getCurrentBaby();
		// Items come back wrapped in WrapDataEntity; the flag marks the current child by wxId, so
		// with current wxId A and children A and B the flags are true, false, and a child without
		// a wxId is never marked.
		for (Object o : babyAdapter.getListData()) {
			WrapDataEntity wrapEntity = (WrapDataEntity) o;
			BabyEntity baby = (BabyEntity) wrapEntity.getData();
			wrapEntity.setFlag(current != null && baby.getWxId() != null && baby.getWxId().equals(current.getWxId()));
		}
		babyAdapter.notifyDataSetChanged();
	}

	/**
	 * 列表第一行：广告栏由父类初始化，这里绑定当前孩子信息和功能按钮
	 */
	@Override
	public void doInitView(View contentView) {
		super.doInitView(contentView);

		// Index i stands for function i + 1, the same mapping refreshHeader uses to pick the
		// focused button.
		funcBtns = new TextView[2];
		funcBtns[0] = (TextView) contentView.findViewById(R.id.text_parents_func_partwork);
		funcBtns[1] = (TextView) contentView.findViewById(R.id.text_parents_func_report);
		for (int i = 0; i < funcBtns.length; i++) {
			funcBtns[i].setOnClickListener(this);
		}
		babyNameText = (TextView) contentView.findViewById(R.id.text_parents_baby_name);
		babyClassText = (TextView) contentView.findViewById(R.id.text_parents_baby_class);
		contentView.findViewById(R.id.layout_parents_study_stats).setOnClickListener(this);
		noDataText = contentView.findViewById(R.id.text_parents_nodata);

		// Called here because the header views only exist once this row is bound.
		refreshHeader();
	}

	@Override
	protected void refreshHeader() {
		// funcBtns stays null until doInitView has run, so calls made before the header row is
		// bound are ignored.
		if (funcBtns == null) {
			return;
		}
		BabyEntity baby = AppContext.getCurrentBaby();
		if (baby != null) {
			babyNameText.setText(baby.getName());
			// With school and class both set the text is the school, a space, then the class; an
			// empty school leaves only the class name.
			String className = TextUtils.isEmpty(baby.getSchoolName()) ? "" : baby.getSchoolName() + " ";
			if (!TextUtils.isEmpty(baby.getClassName())) {
				className += baby.getClassName();
			}
			babyClassText.setText(className);
		} else {
			babyNameText.setText("");
			babyClassText.setText("");
		}

		for (int i = 0; i < funcBtns.length; i++) {
			// With currentFunc 2 only index 1, the report button, is selected and coloured.
			boolean focus = (i + 1) == currentFunc;
			funcBtns[i].setSelected(focus);
			funcBtns[i].setTextColor(getResources().getColor(focus ? R.color.mainfrags_func_focus : R.color.mainfrags_func_normal));
		}
		// A count of 1 or less means only the header row is present, so the no-data text is shown.
		noDataText.setVisibility(adapter != null && adapter.getCount() <= 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 取消正在加载的数据，按当前孩子和功能重新加载
	 */
	private void reload() {
		// Pending work is cancelled before the new load, so a late result for the old child or
		// function cannot mix into the list.
		super.cancelAllAction();
		if (dataTask != null && dataTask.isRunning()) {
			dataTask.cancel(true);
		}
		refreshHeader();
		if (AppContext.getCurrentBaby() != null) {
			super.newData(false);
		}
	}

	private void switchFunc(int func) {
		// Tapping the function that is already selected starts no reload.
		if (func == currentFunc) {
			return;
		}
		currentFunc = func;
		reload();
	}

	/**
	 * 选择孩子
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the current child does nothing; a child without a wxId never matches, so
		// selecting it always reloads.
		WrapDataEntity wrapEntity = (WrapDataEntity) babyAdapter.getItem(position);
		BabyEntity baby = (BabyEntity) wrapEntity.getData();
		BabyEntity current = AppContext.getCurrentBaby();
		if (current != null && baby.getWxId() != null && baby.getWxId().equals(current.getWxId())) {
			return;
		}
		// The current child is stored first, because renderBabys, checkAllUnread and reload all
		// read it.
		AppContext.setCurrentBaby(baby);
		renderBabys();
		checkAllUnread();
		reload();
	}

	@Override
	protected void checkAllUnread() {
		// Guards against message events that arrive before onActivityCreated has set the DAO.
		if (msgDao == null) {
			return;
		}
		BabyEntity baby = AppContext.getCurrentBaby();
		// The dot shows if MessageHelper reports any unread message or the current child has
		// unread messages of its own.
		setUnread(messageUnread, MessageHelper.countUnread(msgDao)
				|| (baby != null && BabyListViewBinder.countUnread(baby, msgDao)));
		// 其他孩子的未读标记
		babyAdapter.notifyDataSetChanged();
	}

	@Override
	protected BusinessTask getDataLoadTask(String refreshType, Integer pageStart, Integer pageSize) {
		// Reads the current wxId and function at creation time, so callers change them before
		// asking for new data.
		return new LoadParentsDataTask(mContext, this, refreshType, pageStart, pageSize,
				AppContext.getCurrentWxId(), currentFunc);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.text_parents_func_partwork) {
			switchFunc(FUNC_PARTWORK);
		} else if (id == R.id.text_parents_func_report) {
			switchFunc(FUNC_REPORT);
		} else if (id == R.id.layout_parents_message) {
			startActivity(new Intent(mContext, MessageNoticeActivity.class));
		} else if (id == R.id.layout_parents_study_stats) {
			Intent intent = new Intent(mContext, StudyStatsActivity.class);
			// The statistics screen is given the current child's wxId under the key "wxId".
			intent.putExtra("wxId", AppContext.getCurrentWxId());
			startActivity(intent);
		}
	}

	/**
	 * 新消息到达，刷新未读标记
	 */
	public void onEventMainThread(MessageUpdateEvent event) {
		// Rechecks both the message dot and the per-child marks in the children row.
		checkAllUnread();
	}

	/**
	 * 绑定了新的孩子，刷新孩子列表
	 */
	public void onEventMainThread(BindBabyEvent event) {
		// Rebuilds the row from the login user's children so the newly bound child appears.
		renderBabys();
	}
}
