/*
 * An activity that shows a grid of course extension units. It draws each cell with the
 * level-reading layout and view binder. renderPage starts LoadCourseExtend5Task with the intent's
 * "id" extra and the flag true. On success the returned list replaces the adapter data, and on
 * completion the content view is shown. The adapter is built in initContentView, which must run
 * before results arrive.
 */
package cn.com.tordavia.joyenglish.ui.extend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.course.advanced.viewbinder.LevelReadingViewBinder;
import cn.com.tordavia.joyenglish.core.course.extend.listener.CourseExtend52ClickListener;
import cn.com.tordavia.joyenglish.core.course.extend.task.LoadCourseExtend5Task;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;

import java.util.List;

public class CourseExtend52Activity extends ProgressActivity implements TaskProcessListener {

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
		// true is passed to the task unchanged.
		dataTask.execute(super.getIntent().getExtras().getString("id"), true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels the load only while it is still running, so a late callback does not reach a
		// destroyed activity.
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
		// Grid item taps go to CourseExtend52ClickListener, which receives this activity.
		gridView.setOnItemClickListener(new CourseExtend52ClickListener(this));

		adapter = new WrapEntityListAdapter(this, R.layout.adapter_levelreading_unit);
		adapter.setViewBinder(new LevelReadingViewBinder());

		gridView.setAdapter(adapter);
		// A non-empty "menu" extra overrides the menu title; an empty or missing one leaves it
		// unchanged.
		String menuTitle = super.getIntent().getExtras().getString("menu");
		if (!TextUtils.isEmpty(menuTitle)) {
			super.setMenuTitle(menuTitle);
		}
	}

	@Override
	public void onComplete(Object... params) throws AppException {
		// Switches from the loading state to the grid once the task finishes.
		super.showContent();
	}

	@Override
	public void onFailed(Object... params) throws AppException {
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		// params[0] is cast to List and replaces the grid contents; null params are ignored.
		if (params != null) {
			adapter.setListData((List) params[0]);
		}
	}

}
