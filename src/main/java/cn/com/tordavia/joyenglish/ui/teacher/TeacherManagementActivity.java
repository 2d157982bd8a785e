/*
 * Shows the teacher's classes in a list: loadClasses starts a LoadTeacherClassTask with this
 * activity as its listener, and onSuccess fills the adapter and picks the empty or content state,
 * while onFailed shows a load-failed message. dataTask is the single shared handle. It stops a
 * second load from starting while one runs, and it is cancelled in onDestroy. The EventBus
 * registration made in onCreate is what lets change events trigger a reload that skips the loading
 * state.
 */
package cn.com.tordavia.joyenglish.ui.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.teacher.task.LoadTeacherClassTask;
import cn.com.tordavia.joyenglish.core.teacher.viewbinder.TeacherManagementViewBinder;
import cn.com.tordavia.joyenglish.entity.common.ClassEntity;
import cn.com.tordavia.joyenglish.event.TeacherManagementChangeEvent;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 班级管理：老师的所有班级卡片（TeacherManagementViewBinder：修改、班级学生、班级通知、分享）。
 * 标题栏右侧按钮添加班级。班级添加、修改或退出后（TeacherManagementChangeEvent）重新加载。
 */
public class TeacherManagementActivity extends ProgressActivity implements TaskProcessListener {

	private ListView listView;
	private WrapEntityListAdapter adapter;

	/**
	 * Holds the latest load, which loadClasses and onDestroy both check, so at most one load runs
	 * at a time.
	 */
	private BusinessTask dataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must pair with the unregister in onDestroy; EventBus only delivers events to registered
		// subscribers, so without it onEventMainThread would never be called.
		EventBus.getDefault().register(this);
		super.setContentView(R.layout.activity_teacher_management);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// A load still running when the page closes is cancelled rather than left to finish.
		if (dataTask != null && dataTask.isRunning()) {
			dataTask.cancel(true);
		}
	}

	@Override
	protected int getMenuTitleResId() {
		return R.string.pageMenu_teacher_management;
	}

	@Override
	protected void initContentView(View contentView) {
		// usefulText is inherited from ProgressActivity and is relabelled here as the add-class
		// button.
		usefulText.setText(R.string.class_add);
		usefulText.setVisibility(View.VISIBLE);

		listView = (ListView) contentView.findViewById(R.id.list_teacher_management);
		adapter = new WrapEntityListAdapter(this, R.layout.item_teacher_management);
		adapter.setViewBinder(new TeacherManagementViewBinder(this));
		listView.setAdapter(adapter);
	}

	@Override
	protected void renderPage() {
		loadClasses(true);
	}

	/**
	 * 加载老师的班级；上一次加载未结束时不重复加载
	 */
	private void loadClasses(boolean showLoading) {
		// The running load wins, so a change event that arrives mid-load is dropped rather than
		// queued.
		if (dataTask != null && dataTask.isRunning()) {
			return;
		}
		// renderPage passes true and change events pass false, so a reload keeps the current list
		// on screen until its results arrive.
		if (showLoading) {
			super.showLoading();
		}
		dataTask = new LoadTeacherClassTask(this, this);
		dataTask.execute();
	}

	/**
	 * 添加班级
	 */
	@Override
	protected void doUsefulTextJob() {
		Intent intent = new Intent(this, TeacherAddClassActivity.class);
		intent.putExtra("isAdd", true);
		startActivity(intent);
	}

	/**
	 * 班级添加、修改或退出后刷新列表
	 */
	public void onEventMainThread(TeacherManagementChangeEvent event) {
		loadClasses(false);
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		// The cast is unchecked, so the task must deliver a list of ClassEntity as its first
		// parameter.
		List<ClassEntity> list = (List<ClassEntity>) params[0];
		// The list is handed to the adapter before the emptiness check, even when it is null.
		adapter.setListData(list);
		if (list == null || list.isEmpty()) {
			super.showEmpty(R.string.teacher_no_class);
		} else {
			super.showContent();
		}
	}

	@Override
	public void onFailed(Object... params) throws AppException {
		// On failure the adapter keeps its previous data, and the empty view shows the load-failed
		// text.
		super.showEmpty(R.string.load_failed);
	}

	@Override
	public void onComplete(Object... params) throws AppException {
	}

}
