/*
 * An activity that shows a grid of course extension units. renderPage starts LoadCourseExtend5Task
 * with the intent's "id" extra and the flag false. That task reports back through the
 * TaskProcessListener callbacks: onSuccess fills the adapter and onComplete switches to the
 * content view. initContentView builds the grid and adapter, and the adapter must exist before
 * onSuccess runs. onDestroy cancels a task that is still running.
 */
package cn.com.tordavia.joyenglish.ui.extend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.course.extend.listener.CourseExtend51ClickListener;
import cn.com.tordavia.joyenglish.core.course.extend.task.LoadCourseExtend5Task;
import cn.com.tordavia.joyenglish.core.course.extend.viewbinder.CourseExtend5ViewBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;

import java.util.List;

public class CourseExtend51Activity extends ProgressActivity implements TaskProcessListener {

	private GridView gridView = null;
	private WrapEntityListAdapter adapter = null;
	private BusinessTask dataTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_course_extend_type5);
	}

	@Override
	protected void renderPage() {
		dataTask = new LoadCourseExtend5Task(this, this);
		// Requires the launching intent to carry extras with an "id" string; the second argument
		// false is passed to the task unchanged.
		dataTask.execute(super.getIntent().getExtras().getString("id"), false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only a running task is cancelled; a finished one is left as is.
		if (dataTask != null && dataTask.isRunning()) {
			dataTask.cancel(true);
			dataTask = null;
		}
	}

	@Override
	protected int getMenuTitleResId() {
		return R.string.please_select;
	}

	@Override
	protected void initContentView(View contentView) {
		gridView = (GridView) contentView.findViewById(R.id.grid_view_course_extend5);
		// Grid item taps are handled by CourseExtend51ClickListener, which receives this activity.
		gridView.setOnItemClickListener(new CourseExtend51ClickListener(this));

		adapter = new WrapEntityListAdapter(this, R.layout.adapter_course_extend5_unit);
		adapter.setViewBinder(new CourseExtend5ViewBinder());

		gridView.setAdapter(adapter);
		// A non-empty "menu" extra replaces the menu title; otherwise the title is left as the
		// base class sets it.
		String menuTitle = super.getIntent().getExtras().getString("menu");
		if (!TextUtils.isEmpty(menuTitle)) {
			super.setMenuTitle(menuTitle);
		}
	}

	@Override
	public void onComplete(Object... params) throws AppException {
		// Content is shown on completion whether or not data arrived.
		super.showContent();
	}

	@Override
	public void onFailed(Object... params) throws AppException {
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		// params[0] must be a List; it replaces the grid's data, and null params leave the grid
		// unchanged.
		if (params != null) {
			adapter.setListData((List) params[0]);
		}
	}
}
