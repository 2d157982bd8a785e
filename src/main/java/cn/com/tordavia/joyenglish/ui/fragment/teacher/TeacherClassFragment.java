/*
 * Shows one class to a teacher as a tabbed list with a summary header. The left tab lists
 * statistics rows and the right tab lists shared works that can be played as audio, both filtered
 * by a day choice from a popup menu. onActivityCreated wires the views and a two-binder adapter,
 * then selects the left tab, which loads the first page, and starts the header task.
 * getDataLoadTask builds the list task from the current tab, class and day, and onSuccess receives
 * its result. Cache events posted on the EventBus only set a flag, and the list is redrawn on the
 * next onResume.
 */
package cn.com.tordavia.joyenglish.ui.fragment.teacher;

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
import cn.com.tordavia.joyenglish.core.homepage.viewbinder.HomepageClassStatisticsViewBinder;
import cn.com.tordavia.joyenglish.core.homepage.viewbinder.HomepageShareworkViewBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.core.teacher.task.LoadMyClassTotalStatTask;
import cn.com.tordavia.joyenglish.core.teacher.task.LoadTeacherClassInfoTask;
import cn.com.tordavia.joyenglish.event.CacheAutoupdateEvent;
import cn.com.tordavia.joyenglish.ui.fragment.MultiFilePlayFragment;
import cn.com.tordavia.joyenglish.ui.teacher.TeacherNoticeActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.widget.popupmenu.SimplePopupMenu;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeacherClassFragment extends MultiFilePlayFragment implements View.OnClickListener {
	
	private View btn1 = null;
	private View btn2 = null;
	private View totalStatView = null;
	
	private TextView btnText1 = null;
	private TextView btnText2 = null;
	private Integer classId;
	private View loadingView = null;
	private TextView noDataText = null;
	private View selectDay = null;
	private TextView selectDayText = null;
	/**
	 * Starts at 0, not 1, so the first clickBtn(1) passes its "already selected" guard and does
	 * the initial styling and load.
	 */
	private int currentBtn = 0;
	/**
	 * Order value of the chosen day menu item, starting at 1. loadTotalStat sends it negated, so
	 * item order 3 is passed as -3.
	 */
	private int currentDay = 1;
	private BusinessTask statTask;
	private String className;
	private View noticeBtn = null;
	/**
	 * Set by cache events and cleared in onResume after the adapter has been notified.
	 */
	private boolean dataSetChanged = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is needed for onEventMainThread to receive CacheAutoupdateEvent. It is
		// undone in onDestory.
		EventBus.getDefault().register(this);
		// The fragment must be created with an arguments Bundle; if "classId" is absent, getInt
		// yields 0.
		classId = getArguments().getInt("classId");
		className = getArguments().getString("className");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		super.setContentView(R.layout.frag_myclass);
		View view = super.getContentView();
		totalStatView = view.findViewById(R.id.layout_myclass_total_stat);
		noticeBtn = view.findViewById(R.id.layout_myclass_notice);
		noticeBtn.setOnClickListener(this);
		selectDay = view.findViewById(R.id.layout_myclass_selectday);
		selectDayText = (TextView)view.findViewById(R.id.text_myclass_selectday);
		loadingView = view.findViewById(R.id.probar_myclass_loading);
		noDataText = (TextView)view.findViewById(R.id.text_myclass_nodata);
		btn1 = view.findViewById(R.id.layout_myclass_btn_left);
		btn2 = view.findViewById(R.id.layout_myclass_btn_right);
		btnText1 = (TextView)view.findViewById(R.id.text_myclass_btn_left);
		btnText2 = (TextView)view.findViewById(R.id.text_myclass_btn_right);
		
		selectDay.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		listView = (PullToRefreshListView) view.findViewById(R.id.list_view_myclass);
		listView.setPullToRefreshOverScrollEnabled(false);
		// The two row layouts and the binders below are listed in the same order: statistics
		// first, shared work second.
		adapter = new TeacherClassAdapter(mContext, new int[] {R.layout.adapter_homepage_myclass, R.layout.adapter_homepage_share_data},R.id.layout_adapter_homepage_share_play);
		
		List<EntityViewBinder> binders = new ArrayList<EntityViewBinder>(2);
		binders.add(new HomepageClassStatisticsViewBinder(mContext));
		// playListener comes from the play base class, so the shared-work rows drive the play
		// button callbacks at the end of this class.
		binders.add(new HomepageShareworkViewBinder(mContext,playListener));
		((TeacherClassAdapter)adapter).setViewBinders(binders);
		
		listView.setAdapter(adapter);
		// Pulling down restarts from the first page through newData; pulling up appends through
		// addData.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				TeacherClassFragment.this.newData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				TeacherClassFragment.this.addData(false);
			}
		});
		super.showContent();
		// clickBtn must run before loadTotalStat, because the header task sends currentBtn, which
		// is still 0 until clickBtn sets it to 1.
		clickBtn(1);
		loadTotalStat();
		
	}
	
	@Override
	public void onUnchoose() {
		super.onUnchoose();
		// Pending loads are cancelled whenever the fragment is unchosen or stopped.
		super.cancelAllAction();
	}

	@Override
	public void onStop() {
		super.onStop();
		super.cancelAllAction();
	}
	
	/**
	 * 若因cache事件改变数据，则刷新界面
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(dataSetChanged) {
			adapter.notifyDataSetChanged();
			dataSetChanged=false;
		}
	}
	
	@Override
	public void onDestroy() {
		// Routes to onDestory, which calls the base onDestroy and then unregisters from the
		// EventBus.
		onDestory();
	}
	
	public void onDestory() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void loadTotalStat() {
		// The previous header task is asked to cancel before a new one replaces it, since each tab
		// or day change starts another.
		if(statTask!=null){
			statTask.cancel(true);
		}
		statTask = new LoadMyClassTotalStatTask(mContext,totalStatView);
		// Arguments in order: class id, tab (1 completion, 2 sharing), and the negated day order.
		statTask.execute(
				classId,
				currentBtn,//1->完成量,2->共享量
				-currentDay);
	}

	@Override
	protected View getProgressBarFromViewGroup(View layout) {
		return layout.findViewById(R.id.probar_adapter_homepage_share);
	}

	@Override
	protected View getMaskFromViewGroup(View layout) {
		// These rows have no mask view.
		return null;
	}

	@Override
	protected View getPlayButtonFromViewGroup(View layout) {
		ImageView imgVoice = (ImageView) layout.findViewById(R.id.img_adapter_homepage_share_voice);
		return imgVoice;
	}

	/**
	 * 缓存状态修改事件
	 * @param event
	 */
	public void onEventMainThread(CacheAutoupdateEvent event) {
		try {
			// The helper's return value says whether an entity in the adapter was changed. It
			// overwrites the flag rather than OR-ing it in. A failure is only logged as a warning,
			// and the flag keeps its old value.
			dataSetChanged = EventBusHelper.changeEntityFromCacheAdapter(event, (CacheAutoupdateAdapter)adapter);
		} catch (Exception e) {
			LogUtils.w(TAG, e.getLocalizedMessage());
		}
	}
	
	private void createPopupMenu(int xmlId) {
		// The popup is anchored to the day label, and its items replace that label's text.
		SimplePopupMenu drawerMenu = SimplePopupMenu.newInstance(mContext, selectDayText);
		drawerMenu.inflate(xmlId);
		drawerMenu.setOnMenuItemClickListener(new SimplePopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				selectDayText.setText(item.getTitle());
				int itemId = item.getOrder();
				// The item's order, not its id, is used as the day value. Picking the day already
				// shown updates the label but starts no reload.
				if (currentDay != item.getOrder()) {
					currentDay = item.getOrder();
					loadData();
					// A new day refreshes both the list and the header.
					loadTotalStat();
				}
				return true;
			}
		});
		drawerMenu.show();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.layout_myclass_btn_left) {
			clickBtn(1);
		} else if(v.getId()==R.id.layout_myclass_btn_right) {
			clickBtn(2);
		} else if(v.getId()==R.id.layout_myclass_selectday) {
			createPopupMenu(R.menu.myclass_selectday_notoday);
		} else if(v.getId()==R.id.layout_myclass_notice){
			Intent intent = new Intent(mContext, TeacherNoticeActivity.class);
			// The notice screen gets the same class id and name this fragment received.
			intent.putExtra("classId", classId);
			intent.putExtra("className", className);
			startActivity(intent);
		}
	}
	
	private void changeBtn(TextView btnText,int colorId,int backId,int drawId) {
		btnText.setTextColor(super.getResources().getColor(colorId));
		// Padding is saved first and restored after the background change, because setting a
		// background resource can replace the view's padding with the drawable's.
		int top = btnText.getPaddingTop();
		int bottom = btnText.getPaddingBottom();
		int right = btnText.getPaddingRight();
		int left = btnText.getPaddingLeft();
		btnText.setBackgroundResource(backId);
		btnText.setPadding(left, top, right, bottom);
		btnText.setCompoundDrawablesWithIntrinsicBounds(super
				.getResources().getDrawable(drawId), null, null, null);
	}
	
	private void clickBtn(int btnId) {
		switch(btnId) {
		case 1:{
			// Clicking the tab that is already active does nothing, so no duplicate load starts.
			if(currentBtn!=1){
				changeBtn(btnText1,R.color.white,R.drawable.myclass_btn_left_select,R.drawable.myclass_stat_select);
				changeBtn(btnText2,R.color.black,R.drawable.myclass_btn_right ,R.drawable.myclass_work);
				currentBtn = 1;
				listView.setAdapter(adapter);
				loadData();
			}
			break;
		}
		case 2: {
			if(currentBtn!=2){
				changeBtn(btnText1,R.color.black ,R.drawable.myclass_btn_left ,R.drawable.myclass_stat);
				changeBtn(btnText2,R.color.white,R.drawable.myclass_btn_right_select,R.drawable.myclass_share_select);
				currentBtn = 2;
				listView.setAdapter(adapter);
				loadData();
			}
			break;
		}
		}
	}
	
	private void loadData() {
		// Anything still loading is cancelled. The spinner is shown and the list and empty text
		// are hidden; onSuccess reverses this.
		super.cancelAllAction();
		loadingView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		noDataText.setVisibility(View.GONE);
		super.newData(false);
	}
	
	@Override
	public void onSuccess(Object... objs) throws AppException {
		List<Serializable> dataList = null;
		String type = null;
		if(objs!=null&&objs.length>0){
			// objs[0] is the row list, and objs[1] is an Object[] whose first element is the load
			// type label.
			Object[] otherParam=(Object[])objs[1];
			dataList=(List<Serializable>)objs[0];
			type=(String)otherParam[0];
			((TeacherClassAdapter)adapter).setCurrentFunc(currentBtn);
			super.refreshDataComplete(dataList, type);
		}
		// The empty message appears only for a "new" load with no rows. An empty result of any
		// other type keeps the list and its existing rows visible.
		if ((dataList!=null&&!dataList.isEmpty())||!type.equals("new")){
			loadingView.setVisibility(View.GONE);
			noDataText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
			noDataText.setVisibility(View.VISIBLE);
			if(currentBtn==1)
				noDataText.setText(selectDayText.getText()+"没有统计数据");
			else
				noDataText.setText(selectDayText.getText()+"没有人发表作品");
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	protected BusinessTask getDataLoadTask(String label, Integer page, Integer pageSize) {
		// Page and size come from the caller; the tab, class and day come from this fragment's
		// current state.
		return new LoadTeacherClassInfoTask(mContext, this,label,page,pageSize,currentBtn,classId,currentDay);
	}

	@Override
	protected void stopPlayButtonAnimation(View view) {
		// The running animation is kept in the view's tag. Stopping clears the tag, and the icon
		// is set to a still frame in any case.
		AnimationDrawable animDrawable = (AnimationDrawable) view.getTag();
		if (animDrawable != null) {
			animDrawable.stop();
			view.setTag(null);
		}
		((ImageView)view).setImageResource(R.drawable.voice_playing_f3);
	}

	@Override
	protected void startPlayButtonAnimation(View view, int length) {
		ImageView iv = (ImageView) view;
		AnimationDrawable animDrawable = (AnimationDrawable) iv.getTag();
		// The animation is started only when none is stored in the tag, so repeated calls don't
		// restart it.
		if (animDrawable == null) {
			iv.setImageResource(R.anim.voice_playing_left);
			AnimationDrawable animation = (AnimationDrawable) iv
					.getDrawable();
			animation.start();
			iv.setTag(animation);
		} 
	}

	@Override
	public void doInitView(View view) {
	
	}

}
