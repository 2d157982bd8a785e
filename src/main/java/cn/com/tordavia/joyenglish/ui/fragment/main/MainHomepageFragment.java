/*
 * Home tab for students and teachers: a pull-to-refresh list whose first row is a header with ads,
 * shortcuts and three function buttons, followed by rows for the selected function. currentFunc
 * chooses the load task in getDataLoadTask and is passed to the adapter. switchFunc cancels
 * running loads, refreshes the header and reloads. refreshHeader sets header visibility and button
 * focus from the user's role, class membership and currentFunc; it runs when the header row is
 * bound, when the function changes and on class events. Message events update the unread badges
 * from the local message table.
 */
package cn.com.tordavia.joyenglish.ui.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.HomepageScrollAdapter;
import cn.com.tordavia.joyenglish.core.BizConfig;
import cn.com.tordavia.joyenglish.core.MessageHelper;
import cn.com.tordavia.joyenglish.core.homepage.task.LoadAdvTask;
import cn.com.tordavia.joyenglish.core.homepage.task.LoadHomepageDataTask;
import cn.com.tordavia.joyenglish.core.homepage.viewbinder.HomepageClassStatisticsViewBinder;
import cn.com.tordavia.joyenglish.core.homepage.viewbinder.HomepagePartworkViewBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.core.teacher.task.LoadMyClassCountTask;
import cn.com.tordavia.joyenglish.db.MessageDao;
import cn.com.tordavia.joyenglish.event.JoinClassButtonEvent;
import cn.com.tordavia.joyenglish.event.JoinClassEvent;
import cn.com.tordavia.joyenglish.event.MessageUpdateEvent;
import cn.com.tordavia.joyenglish.ui.JoinClassActivity;
import cn.com.tordavia.joyenglish.ui.MessageNoticeActivity;
import cn.com.tordavia.joyenglish.ui.RecommendCourseActivity;
import cn.com.tordavia.joyenglish.ui.more.MyShareListActivity;
import cn.com.tordavia.joyenglish.ui.mp3.Mp3PlayerActivity;
import cn.com.tordavia.joyenglish.ui.partwork.MyLikeListActivity;
import cn.com.tordavia.joyenglish.ui.statistic.StatisticActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页（学生、老师）
 * <p>
 * 顶部：推荐课程、消息（带未读标记）。列表第一行（sn=1）是广告栏、快捷入口和功能切换按钮，其余行按功能显示：
 * 1 - 今日作品，2 - 推荐作品（可播放），3 - 我的班级统计（有班级时才有此功能）。
 * </p>
 */
public class MainHomepageFragment extends AbstractMainFragment {

	/** 今日作品 */
	private static final int FUNC_NEW = 1;
	/** 推荐作品 */
	private static final int FUNC_RECOMMEND = 2;
	/** 我的班级 */
	private static final int FUNC_CLASS = 3;

	/**
	 * Set in onActivityCreated; until then checkAllUnread returns without doing anything.
	 */
	private MessageDao msgDao;

	private View messageUnread;
	private View recommendCourseUnread;

	/** 列表第一行中的视图，随 doInitView 重新查找 */
	private TextView[] funcBtns;
	private View joinClassBtn;
	private View statisticBtn;
	private View noDataText;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The content layout goes in here, after onCreateView has built the frame it needs.
		super.setContentView(R.layout.frag_main_homepage);
		View view = super.getContentView();

		msgDao = super.getDbHelper().getMessageDao();

		view.findViewById(R.id.layout_homepage_message).setOnClickListener(this);
		messageUnread = view.findViewById(R.id.img_homepage_message_unread);
		View recommendCourse = view.findViewById(R.id.layout_homepage_recommend_course);
		recommendCourseUnread = view.findViewById(R.id.img_homepage_recommend_course_unread);
		// 推荐课程消息只推送给学生
		if (mApp.getLoginUserEntity().isStudent()) {
			// Only students get the recommended-course entry and its click handler.
			recommendCourse.setVisibility(View.VISIBLE);
			recommendCourse.setOnClickListener(this);
		} else {
			recommendCourse.setVisibility(View.GONE);
		}

		// The header row is part of this list, so its views exist only once the adapter binds row
		// 0.
		listView = (PullToRefreshListView) view.findViewById(R.id.list_view_homepage);
		listView.setPullToRefreshOverScrollEnabled(false);
		// 类型0为第一行，1为作品，2-4为班级前三名，5为其他名次
		adapter = new HomepageScrollAdapter(mContext, this, new int[] { R.layout.adapter_homepage_header,
				R.layout.adapter_homepage_datalist, R.layout.adapter_homepage_myclass,
				R.layout.adapter_homepage_myclass, R.layout.adapter_homepage_myclass,
				R.layout.adapter_homepage_myclass }, R.id.layout_adapter_homepage_play);
		// 顺序与 HomepageScrollAdapter.getViewBinder 一致：0 - 作品（功能1、2），1 - 班级（功能3）
		List<EntityViewBinder> binders = new ArrayList<EntityViewBinder>(2);
		binders.add(new HomepagePartworkViewBinder(mContext, playListener));
		binders.add(new HomepageClassStatisticsViewBinder(mContext));
		((HomepageScrollAdapter) adapter).setViewBinders(binders);
		((HomepageScrollAdapter) adapter).setCurrentFunc(currentFunc);
		((HomepageScrollAdapter) adapter).init();
		// The adapter is fully set up, with binders, current function and init, before it is
		// attached to the list.
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down reloads from the first page, and pulling up appends the next one.
				MainHomepageFragment.this.newData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				MainHomepageFragment.this.addData(false);
			}
		});

		// 广告数据随配置下发（ConfigHelper.getAdvList）
		new LoadAdvTask(mContext).execute();

		// The content shows immediately, and the list fills when the first page arrives.
		super.showContent();
		super.newData(false);
	}

	/**
	 * 列表第一行：广告栏由父类初始化，这里绑定快捷入口和功能按钮
	 */
	@Override
	public void doInitView(View contentView) {
		super.doInitView(contentView);

		// The header views are looked up again each time the row is bound, so these fields always
		// point at the current header row.
		funcBtns = new TextView[3];
		funcBtns[0] = (TextView) contentView.findViewById(R.id.text_homepage_func_new);
		funcBtns[1] = (TextView) contentView.findViewById(R.id.text_homepage_func_recommend);
		funcBtns[2] = (TextView) contentView.findViewById(R.id.text_homepage_func_class);
		for (int i = 0; i < funcBtns.length; i++) {
			funcBtns[i].setOnClickListener(this);
		}

		joinClassBtn = contentView.findViewById(R.id.layout_homepage_join_class);
		joinClassBtn.setOnClickListener(this);
		statisticBtn = contentView.findViewById(R.id.layout_homepage_statistic);
		statisticBtn.setOnClickListener(this);
		contentView.findViewById(R.id.layout_homepage_mylike).setOnClickListener(this);
		contentView.findViewById(R.id.layout_homepage_myshare).setOnClickListener(this);
		contentView.findViewById(R.id.layout_homepage_music).setOnClickListener(this);
		noDataText = contentView.findViewById(R.id.text_homepage_nodata);

		// The views were just looked up, so the header is brought in line with the current role,
		// class and function.
		refreshHeader();
	}

	private boolean hasClass() {
		// A null or empty class list both count as having no class.
		int[] classIds = mApp.getLoginUserEntity().getClassId();
		return classIds != null && classIds.length > 0;
	}

	/**
	 * 按身份、班级和当前功能刷新第一行
	 */
	@Override
	protected void refreshHeader() {
		// Before the header row is first bound there are no buttons to update.
		if (funcBtns == null) {
			return;
		}
		boolean hasClass = hasClass();
		boolean isTeacher = mApp.getLoginUserEntity().isTeacher();
		// 没有班级的学生可加入班级；老师查看班级统计
		joinClassBtn.setVisibility(!isTeacher && !hasClass ? View.VISIBLE : View.GONE);
		statisticBtn.setVisibility(isTeacher ? View.VISIBLE : View.GONE);
		funcBtns[2].setVisibility(hasClass ? View.VISIBLE : View.GONE);

		for (int i = 0; i < funcBtns.length; i++) {
			// Button indexes 0–2 map to functions 1–3, so currentFunc 3 focuses funcBtns[2].
			boolean focus = (i + 1) == currentFunc;
			funcBtns[i].setSelected(focus);
			funcBtns[i].setTextColor(getResources().getColor(focus ? R.color.mainfrags_func_focus : R.color.mainfrags_func_normal));
		}
		// 只有第一行时显示无数据
		noDataText.setVisibility(adapter != null && adapter.getCount() <= 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 切换功能，取消正在加载的数据并重新加载
	 */
	private void switchFunc(int func) {
		// Tapping the function already shown does nothing, so it does not reload.
		if (func == currentFunc) {
			return;
		}
		currentFunc = func;
		// Pending actions and the running data task are both stopped, so results from the previous
		// function's load cannot reach the list after the switch.
		super.cancelAllAction();
		if (dataTask != null && dataTask.isRunning()) {
			dataTask.cancel(true);
		}
		refreshHeader();
		// Loads the first page for the new function, replacing the rows of the old one.
		super.newData(false);
	}

	@Override
	protected void checkAllUnread() {
		if (msgDao == null) {
			return;
		}
		// Each badge gets its own count, one for all unread messages and one for
		// recommended-course messages.
		setUnread(messageUnread, MessageHelper.countUnread(msgDao));
		setUnread(recommendCourseUnread, MessageHelper.countUnread_tjkj(msgDao));
	}

	@Override
	protected BusinessTask getDataLoadTask(final String refreshType, Integer pageStart, Integer pageSize) {
		if (currentFunc == FUNC_CLASS) {
			// The class button is shown only when the user has a class; the first class's id is
			// read once, when the task is built.
			final Integer classId = mApp.getLoginUserEntity().getClassId()[0];
			// 班级统计任务从执行参数取班级id，结果补上刷新类型和功能，与其他功能一样交给 onSuccess
			return new LoadMyClassCountTask(mContext, this, pageStart, pageSize) {
				@Override
				protected TaskResult doTask(Object... params) throws AppException {
					// The execute parameters are ignored, and the class id captured above is
					// passed instead.
					TaskResult result = super.doTask(classId);
					// Only the data of the class-count result is kept; it is tagged with this
					// load's refresh type and FUNC_CLASS.
					return new SuccessfulTaskResult<Object>(result.getResult(), refreshType, FUNC_CLASS);
				}
			};
		}
		// Functions 1 and 2 use the same task, which is told which one by currentFunc.
		return new LoadHomepageDataTask(mContext, this, refreshType, pageStart, pageSize, currentFunc);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.text_homepage_func_new) {
			switchFunc(FUNC_NEW);
		} else if (id == R.id.text_homepage_func_recommend) {
			switchFunc(FUNC_RECOMMEND);
		} else if (id == R.id.text_homepage_func_class) {
			switchFunc(FUNC_CLASS);
		} else if (id == R.id.layout_homepage_message) {
			startActivity(new Intent(mContext, MessageNoticeActivity.class));
		} else if (id == R.id.layout_homepage_recommend_course) {
			startActivity(new Intent(mContext, RecommendCourseActivity.class));
		} else if (id == R.id.layout_homepage_join_class) {
			startActivity(new Intent(mContext, JoinClassActivity.class));
		} else if (id == R.id.layout_homepage_statistic) {
			startActivity(new Intent(mContext, StatisticActivity.class));
		} else if (id == R.id.layout_homepage_mylike) {
			startActivity(new Intent(mContext, MyLikeListActivity.class));
		} else if (id == R.id.layout_homepage_myshare) {
			// Opens the share list for the current WeChat id, in the main share list mode.
			startActivity(new Intent(mContext, MyShareListActivity.class).putExtra("wxId", AppContext.getCurrentWxId())
					.putExtra("Type", BizConfig.MAIN_SHARE_LIST));
		} else if (id == R.id.layout_homepage_music) {
			startActivity(new Intent(mContext, Mp3PlayerActivity.class));
		}
	}

	/**
	 * 新消息到达，刷新未读标记
	 */
	public void onEventMainThread(MessageUpdateEvent event) {
		// Only the badges change; the list is not reloaded.
		checkAllUnread();
	}

	/**
	 * 加入或退出班级：刷新入口；没有班级时离开班级功能
	 */
	public void onEventMainThread(JoinClassButtonEvent event) {
		if (currentFunc == FUNC_CLASS && !hasClass()) {
			// switchFunc also refreshes the header, so only the other case needs an explicit
			// refresh.
			switchFunc(FUNC_NEW);
		} else {
			refreshHeader();
		}
	}

	/**
	 * 加入班级成功：刷新入口，正在看班级时重新加载
	 */
	public void onEventMainThread(JoinClassEvent event) {
		refreshHeader();
		if (currentFunc == FUNC_CLASS) {
			// Reloads only when the class function is already showing; otherwise just the header
			// entries change.
			super.newData(false);
		}
	}
}
