/*
 * Shows a read-only list of the students in one class. It reuses the classmate row binder, which
 * is given the class name. The list loads once in onActivityCreated with pull paging disabled, and
 * onSuccess hands the rows to the base list fragment.
 */
package cn.com.tordavia.joyenglish.ui.fragment.teacher;

import android.os.Bundle;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.more.viewbinder.MyClassmateBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.teacher.task.LoadMyStudentTask;
import cn.com.tordavia.joyenglish.ui.fragment.AbstractListFragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.List;

public class TeacherMyStudentFragment extends AbstractListFragment {
	
	private Integer classId;
	
	private String className;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both values come from the arguments Bundle; a missing classId reads as 0.
		classId = getArguments().getInt("classId");
		className = getArguments().getString("className");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		super.setContentView(R.layout.frag_student_class);
		listView = (PullToRefreshListView) super.getContentView().findViewById(R.id.list_view_classstudent);
		listView.setPullToRefreshOverScrollEnabled(false);
		adapter = new WrapEntityListAdapter(mContext, R.layout.item_more_classmate);
		// The class name read in onCreate is passed to the row binder.
		adapter.setViewBinder(new MyClassmateBinder(mContext, className));
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		super.newData(false);
	}

	@Override
	public void onSuccess(Object... objs) throws AppException {
		if(objs!=null&&objs.length>0){
			Object[] otherParam=(Object[])objs[1];
			@SuppressWarnings("unchecked")
			List<Serializable> dataList=(List<Serializable>)objs[0];
			String type=(String)otherParam[0];
			super.refreshDataComplete(dataList, type);
			// The mode is forced back to DISABLED after each refresh so the list never becomes
			// pullable.
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	@Override
	protected BusinessTask getDataLoadTask(String label, Integer page, Integer pageSize) {
		// Only the label and class id reach the task; page and pageSize are ignored.
		return new LoadMyStudentTask(mContext, this,label,classId);
	}
	
}
