/*
 * Shows a teacher two lists of class requests behind tabs: student requests to join a class and
 * the teacher's own class requests, each kept in its own adapter. Switching tabs cancels any
 * running load, swaps the adapter and loads again. LoadApplyListTask returns the refresh type and
 * the tab it was started for, and onSuccess uses that tab to drop results that no longer match.
 * The screen registers with EventBus in onCreate and unregisters in onDestroy.
 */
package cn.com.tordavia.joyenglish.ui.teacher;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.core.teacher.viewbinder.TeacherApplyViewBinder;
import cn.com.tordavia.joyenglish.entity.common.ApplyEntity;
import cn.com.tordavia.joyenglish.event.ApplyChangeEvent;
import cn.com.tordavia.joyenglish.net.ClassApi;
import cn.com.tordavia.joyenglish.ui.AbstractListActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级申请列表（老师）：推送类型 11/12 的通知进入本页面。两个标签：学生的入班申请
 * （class/findStudentApply，处理走 processStudentApply）和老师的班级申请（class/findMyClassApply，
 * 处理走 processApply）。行由 TeacherApplyViewBinder 绘制，处理结果由 ApplyChangeEvent 刷新。
 */
public class TeacherApplyClassHistoryActivity extends AbstractListActivity {

	private TextView studentTab, teacherTab;
	private TextView emptyText;

	/**
	 * 学生申请、老师申请各自的列表
	 */
	private WrapEntityListAdapter studentAdapter, teacherAdapter;

	/**
	 * 当前标签：true 学生的入班申请，false 老师的班级申请
	 */
	private boolean studentApply = true;

	/**
	 * Makes renderPage load data only on its first call.
	 */
	private boolean initFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so ApplyChangeEvent is received only while the
		// screen exists.
		EventBus.getDefault().register(this);
		super.setContentView(R.layout.activity_teacher_apply_history);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected int getMenuTitleResId() {
		return R.string.pageMenu_teacher_apply_history;
	}

	@Override
	protected void initContentView(View contentView) {
		studentTab = (TextView) contentView.findViewById(R.id.text_apply_tab_student);
		teacherTab = (TextView) contentView.findViewById(R.id.text_apply_tab_teacher);
		studentTab.setOnClickListener(this);
		teacherTab.setOnClickListener(this);
		emptyText = (TextView) contentView.findViewById(R.id.text_apply_empty);

		// 学生申请由 processStudentApply 处理，老师申请由 processApply 处理
		studentAdapter = new WrapEntityListAdapter(this, R.layout.item_teacher_apply);
		// The boolean tells the row binder which kind of request it draws.
		studentAdapter.setViewBinder(new TeacherApplyViewBinder(this, true));
		teacherAdapter = new WrapEntityListAdapter(this, R.layout.item_teacher_apply);
		teacherAdapter.setViewBinder(new TeacherApplyViewBinder(this, false));

		listView = (PullToRefreshListView) contentView.findViewById(R.id.list_apply_history);
		listView.setPullToRefreshOverScrollEnabled(false);
		// 申请列表不分页，只能下拉刷新
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				newData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The list only pulls from the start, and this callback just ends any refresh
				// state that is left.
				listView.onRefreshComplete();
			}
		});
		// The student tab is the default, and changeTab(true) colours it as selected.
		adapter = studentAdapter;
		listView.setAdapter(adapter);
		changeTab(true);
	}

	@Override
	protected void renderPage() {
		// Later renderPage calls keep the lists; pull-down is how they are refreshed.
		if (!initFlag) {
			initFlag = true;
			newData(true);
		}
	}

	/**
	 * 切换标签：正在加载的另一个列表被取消，重新加载当前列表
	 */
	private void switchTab(boolean student) {
		// Tapping the tab already shown starts no load.
		if (studentApply == student) {
			return;
		}
		// studentApply is updated before newData so getDataLoadTask builds the task for the new
		// tab.
		changeTab(student);
		if (dataTask != null && dataTask.isRunning()) {
			dataTask.cancel(true);
		}
		adapter = student ? studentAdapter : teacherAdapter;
		listView.setAdapter(adapter);
		// The empty text from the previous tab is hidden until the new result arrives.
		emptyText.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		newData(true);
	}

	private void changeTab(boolean student) {
		studentApply = student;
		int selected = getResources().getColor(R.color.green);
		int normal = getResources().getColor(R.color.text_normal);
		studentTab.setTextColor(student ? selected : normal);
		teacherTab.setTextColor(student ? normal : selected);
	}

	@Override
	public void onClick(View v) {
		if (v == studentTab) {
			switchTab(true);
		} else if (v == teacherTab) {
			switchTab(false);
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected BusinessTask getDataLoadTask(String refreshType, Integer pageStart, Integer pageSize) {
		// The current tab is captured in the task so a later result can be checked against it.
		return new LoadApplyListTask(this, this, refreshType, studentApply);
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		// params[0] is the list and params[1] holds the other values passed to
		// SuccessfulTaskResult, here the refresh type then the tab flag.
		Object[] otherParams = (Object[]) params[1];
		String type = (String) otherParams[0];
		boolean student = (Boolean) otherParams[1];
		// 加载期间切换了标签时丢弃结果
		if (student != studentApply) {
			return;
		}
		List<ApplyEntity> list = (List<ApplyEntity>) params[0];
		// A null list is treated as empty, so the empty text is shown instead of failing.
		if (list == null) {
			list = new ArrayList<ApplyEntity>();
		}
		super.refreshDataComplete(list, type, false);
		// An empty result hides the list and shows the empty text; otherwise the list is shown.
		if (list.isEmpty()) {
			listView.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFailed(Object... params) throws AppException {
		// Only the refresh indicator is reset; the list already shown stays as it is.
		listView.onRefreshComplete();
	}

	/**
	 * 同意或拒绝后，申请已标记为已处理：重画列表显示处理结果
	 */
	public void onEventMainThread(ApplyChangeEvent event) {
		// Both adapters are redrawn because the changed request may belong to either tab.
		studentAdapter.notifyDataSetChanged();
		teacherAdapter.notifyDataSetChanged();
	}

	/**
	 * 加载学生的入班申请或老师的班级申请
	 */
	class LoadApplyListTask extends BusinessTask {

		private ClassApi classApi = new ClassApi();
		private String type;
		private boolean student;

		public LoadApplyListTask(BaseActivity context, TaskProcessListener listener, String type, boolean student) {
			super(context, listener);
			this.type = type;
			this.student = student;
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			ArrayList<ApplyEntity> list;
			if (student) {
				// Student requests and the teacher's own class requests come from different
				// ClassApi calls.
				list = classApi.findStudentApply(context);
			} else {
				list = classApi.findMyClassApply(context);
			}
			// 类型和标签随结果返回，onSuccess 据此合并数据、丢弃过期结果
			return new SuccessfulTaskResult<ArrayList<ApplyEntity>>(list, type, student);
		}
	}

}
