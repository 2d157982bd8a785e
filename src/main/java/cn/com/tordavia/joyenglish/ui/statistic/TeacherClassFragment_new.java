/*
 * Shows one teacher's class as two tabs, statistics and shared works, in a single paged
 * pull-to-refresh list, with a day-range selector and a button that opens the class notice screen.
 * Tab clicks, the day menu, a StatsChangeDayEvent and pull gestures all go through the
 * superclass's newData/addData, which call getDataLoadTask to build a LoadMyClassTotalStatNewTask
 * from currentDay, the page window and classId. onSuccess then sets the adapter's mode from
 * currentBtn and switches between the spinner, the empty text and the list. The fragment registers
 * with EventBus in onCreate and unregisters in onDestory, and the overrides at the end drive the
 * playback visuals for shared-work rows.
 */
package cn.com.tordavia.joyenglish.ui.statistic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.CacheAutoupdateAdapter;
import cn.com.tordavia.joyenglish.adapter.TeacherClassAdapter;
import cn.com.tordavia.joyenglish.core.EventBusHelper;
import cn.com.tordavia.joyenglish.core.homepage.viewbinder.HomepageClassStatistics_new_ViewBinder;
import cn.com.tordavia.joyenglish.core.homepage.viewbinder.HomepageShareworkViewBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.core.teacher.task.LoadMyClassTotalStatNewTask;
import cn.com.tordavia.joyenglish.entity.common.StatisticInfoEntity;
import cn.com.tordavia.joyenglish.event.CacheAutoupdateEvent;
import cn.com.tordavia.joyenglish.event.StatsChangeDayEvent;
import cn.com.tordavia.joyenglish.ui.fragment.MultiFilePlayFragment;
import cn.com.tordavia.joyenglish.ui.teacher.TeacherNoticeActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.widget.popupmenu.SimplePopupMenu;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 我的班级
 */
public class TeacherClassFragment_new extends MultiFilePlayFragment implements View.OnClickListener {

	private Activity mActivity;
	private Integer classId;
	private String className;

	private View btn1 = null;
	private View btn2 = null;

	private View totalStatView = null;
	private TextView btnText1 = null;
	private TextView btnText2 = null;

	private View noticeBtn = null;

	private View loadingView = null;
	private TextView noDataText = null;

	private View selectDay = null;
	private TextView selectDayText = null;
	private BusinessTask statTask;

	/**
	 * Active tab: 0 before the first selection, 1 for statistics, 2 for shared works; it is passed
	 * to the adapter on every successful load.
	 */
	private int currentBtn = 0;

	/**
	 * Day range sent to the load task; it is replaced by a menu item's order or by a
	 * StatsChangeDayEvent's day type.
	 */
	private int currentDay = 1; // 当前统计的时间范围

	/**
	 * Set by cache-update events and consumed in onResume, so the adapter refresh waits until the
	 * fragment is resumed.
	 */
	private boolean dataSetChanged = false;

	/**
	 * Emptied on every successful load and on destroy.
	 */
	private ConcurrentHashMap<String, StatisticInfoEntity> entityMap = new ConcurrentHashMap<String, StatisticInfoEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// The fragment must be created with an arguments bundle; Bundle.getInt yields 0 when
		// "classId" is absent.
		this.classId = super.getArguments().getInt("classId");
		this.className = super.getArguments().getString("className");
	}

	/**
	 * EventBus calls this on the main thread because of the method name; the new day type takes
	 * effect through getDataLoadTask, and the spinner stays until onSuccess.
	 */
	public void onEventMainThread(StatsChangeDayEvent event) {
		currentDay = event.getDayType();
		addNewData();
		loadingView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		noDataText.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		super.setContentView(R.layout.frag_myclass_new);
		View view = super.getContentView();
		totalStatView = view.findViewById(R.id.layout_myclass_total_stat);

		noticeBtn = view.findViewById(R.id.layout_myclass_notice);
		noticeBtn.setOnClickListener(this);

		selectDay = view.findViewById(R.id.layout_myclass_selectday);
		selectDayText = (TextView) view.findViewById(R.id.text_myclass_selectday);
		loadingView = view.findViewById(R.id.probar_myclass_loading);
		noDataText = (TextView) view.findViewById(R.id.text_myclass_nodata);

		btn1 = view.findViewById(R.id.layout_myclass_btn_left);
		btn2 = view.findViewById(R.id.layout_myclass_btn_right);
		btnText1 = (TextView) view.findViewById(R.id.text_myclass_btn_left);
		btnText2 = (TextView) view.findViewById(R.id.text_myclass_btn_right);
		selectDay.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);

		listView = (PullToRefreshListView) view.findViewById(R.id.list_view_myclass);
		listView.setPullToRefreshOverScrollEnabled(false);
		// One adapter serves both tabs, with a layout for statistics rows and one for shared-work
		// rows; the binders below are added in the same order, and the sharework binder gets
		// playListener for audio clicks.
		adapter = new TeacherClassAdapter(mContext, new int[] { R.layout.adapter_homepage_myclass_new, R.layout.adapter_homepage_share_data },
				R.id.layout_adapter_homepage_share_play);
		List<EntityViewBinder> binders = new ArrayList<EntityViewBinder>(2);
		binders.add(new HomepageClassStatistics_new_ViewBinder(mContext));
		binders.add(new HomepageShareworkViewBinder(mContext, playListener));
		adapter.setViewBinders(binders);

		listView.setAdapter(adapter);
		// BOTH lets a pull down reload the first page and a pull up append the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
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
		super.showContent();
		// currentBtn starts at 0, so this first call passes the tab guard, styles both tabs and
		// starts the first load.
		clickBtn(1);
		loadTotalStat();
	}

	// 停止播放录音
	@Override
	public void onUnchoose() {
		super.onUnchoose();
		super.cancelAllAction();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Playback is also cancelled when the fragment stops, not only when it is unselected.
		super.cancelAllAction();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (dataSetChanged) {
			adapter.notifyDataSetChanged();
			dataSetChanged = false;
		}
	}

	@Override
	public void onDestroy() {
		// Delegates to onDestory, which calls super.onDestroy, unregisters from EventBus and
		// empties entityMap.
		onDestory();
	}

	public void onDestory() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		entityMap.clear();
	}

	private void loadTotalStat() {
		if (statTask != null) {
			statTask.cancel(true);
		}
	}

	public void onEventMainThread(CacheAutoupdateEvent event) {
		try {
			// Exceptions from updating the cached entity are logged and not rethrown, so a bad
			// event cannot crash the main thread.
			dataSetChanged = EventBusHelper.changeEntityFromCacheAdapter(event, (CacheAutoupdateAdapter) adapter);
		} catch (Exception e) {
			LogUtils.w(TAG, e.getLocalizedMessage());
		}
	}

	// 创建选择列表菜单
	private void createPopupMenu(int menuRes) {
		SimplePopupMenu menu = SimplePopupMenu.newInstance(mContext, selectDayText);
		menu.inflate(menuRes);
		menu.setOnMenuItemClickListener(new SimplePopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				selectDayText.setText(item.getTitle());
				item.getOrder();
				// Only a different range triggers a reload; e.g. picking an item whose order is 7
				// while currentDay is 1 sets currentDay to 7 and the task receives "7".
				if (currentDay != item.getOrder()) {
					currentDay = item.getOrder();
					loadData();
					loadTotalStat();
				}
				return true;
			}
		});

		menu.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_myclass_btn_left) {
			clickBtn(1);
		} else if (v.getId() == R.id.layout_myclass_btn_right) {
			clickBtn(2);
		} else if (v.getId() == R.id.layout_myclass_selectday) {
			createPopupMenu(R.menu.myclass_selectday_notoday);
		} else if (v.getId() == R.id.layout_myclass_notice) {
			Intent intent = new Intent(mContext, TeacherNoticeActivity.class);
			// The notice screen gets the same class id and name that this fragment received.
			intent.putExtra("classId", this.classId);
			intent.putExtra("className", this.className);
			startActivity(intent);
		}

	}

	/**
	 * Padding is saved and restored because setting a background resource can replace the view's
	 * padding with the drawable's.
	 */
	private void changeBtn(TextView textView, int textColor, int background, int image) {
		textView.setTextColor(super.getResources().getColor(textColor));
		int t = textView.getPaddingTop();
		int b = textView.getPaddingBottom();
		int r = textView.getPaddingRight();
		int l = textView.getPaddingLeft();
		textView.setBackgroundResource(background);
		textView.setPadding(l, t, r, b);
		textView.setCompoundDrawablesWithIntrinsicBounds(super.getResources().getDrawable(image), null, null, null);
	}

	private void clickBtn(int num) {
		switch (num) {
		case 1:
			// Tapping the tab that is already active does nothing, so repeated taps do not reload.
			if (currentBtn != 1) {
				changeBtn(btnText1, R.color.white, R.drawable.myclass_btn_left_select, R.drawable.myclass_stat_select);
				changeBtn(btnText2, R.color.black, R.drawable.myclass_btn_right, R.drawable.myclass_work);
				currentBtn = 1;
				listView.setAdapter(adapter);
				loadData();
			}
			break;
		case 2:
			if (currentBtn != 2) {
				changeBtn(btnText1, R.color.black, R.drawable.myclass_btn_left, R.drawable.myclass_stat);
				changeBtn(btnText2, R.color.white, R.drawable.myclass_btn_right_select, R.drawable.myclass_share_select);
				currentBtn = 2;
				listView.setAdapter(adapter);
				loadData();
			}
			break;

		}
	}

	/**
	 * Pending actions are cancelled and the list and empty text are hidden behind the spinner
	 * before the first page is requested.
	 */
	private void loadData() {
		super.cancelAllAction();

		loadingView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		noDataText.setVisibility(View.GONE);
		super.newData(false);
	}

	@Override
	public void onSuccess(Object... result) throws AppException {
		List list = null;
		String tag = null;
		if (result != null && result.length > 0) {
			// The result is expected to hold the list at index 0 and an Object[] at index 1 whose
			// first element is the tag, "new" for a first-page load.
			Object[] paramArray = (Object[]) result[1];
			list = (List) result[0];
			tag = (String) paramArray[0];
			entityMap.clear();
			((TeacherClassAdapter) adapter).setCurrentFunc(currentBtn);
			super.refreshDataComplete(list, tag);
		}

		// The empty message appears only for a first-page load; an empty appended page keeps the
		// list visible. Tab 1 shows "无数据" (no data), any other tab "无作品" (no works).
		if (((list == null) || list.isEmpty()) && tag.equals("new")) {
			loadingView.setVisibility(View.GONE);
			noDataText.setVisibility(View.VISIBLE);
			if (currentBtn == 1) {
				noDataText.setText("无数据");
			} else {
				noDataText.setText("无作品");
			}
			listView.setVisibility(View.GONE);
		} else {
			loadingView.setVisibility(View.GONE);
			noDataText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected BusinessTask getDataLoadTask(String tag, Integer pageStart, Integer pageSize) {
		// Every parameter goes to the task as a string; e.g. currentDay 1, pageStart 0, pageSize
		// 10 and classId 25 become "1", "0", "10", "25".
		return new LoadMyClassTotalStatNewTask(mContext, this, tag, currentDay + "", pageStart + "", pageSize + "", classId + "");
	}

	@Override
	public void doInitView(View view) {
	}

	// --------------------Create play button, progress bar, button
	// mask--------------------

	@Override
	protected void stopPlayButtonAnimation(View playButton) {
		// The running AnimationDrawable is kept in the button's tag; clearing the tag lets the
		// next start build a fresh animation, and the image returns to the static frame.
		AnimationDrawable anim = (AnimationDrawable) playButton.getTag();
		if (anim != null) {
			anim.stop();
			playButton.setTag(null);
		}
		((ImageView) playButton).setImageResource(R.drawable.voice_playing_f3);
	}

	@Override
	protected void startPlayButtonAnimation(View playButton, int progress) {
		ImageView imageView = (ImageView) playButton;
		AnimationDrawable anim = (AnimationDrawable) imageView.getTag();
		// The animation is built and started only when none is cached on the view, so repeated
		// progress calls leave it running; progress itself is not used.
		if (anim == null) {
			imageView.setImageResource(R.anim.voice_playing_left);
			anim = (AnimationDrawable) ((ImageView) playButton).getDrawable();
			anim.start();
			imageView.setTag(anim);
		}
	}

	@Override
	protected View getPlayButtonFromViewGroup(View viewGroup) {
		return (ImageView) viewGroup.findViewById(R.id.img_adapter_homepage_share_voice);
	}

	@Override
	protected View getProgressBarFromViewGroup(View viewGroup) {
		return viewGroup.findViewById(R.id.probar_adapter_homepage_share);
	}

	@Override
	protected View getMaskFromViewGroup(View viewGroup) {
		// Returns null, so these rows have no mask view.
		return null;
	}

	/**
	 * Reloads the first page without touching visibility; the event handler shows the spinner
	 * itself.
	 */
	private void addNewData() {
		super.newData(false);
	}

}
