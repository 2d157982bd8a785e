/*
 * Lists the students of one class and lets the teacher delete one. The binder for each row gets
 * this fragment's handler. The handler turns a message with what 1 and a UserEntity into a
 * confirmation dialog, and confirming runs DeleteStudentTask with the student id. A
 * DeleteStudentEvent received on the EventBus reloads the whole list, so the list redraws only
 * when that event arrives.
 */
package cn.com.tordavia.joyenglish.ui.fragment.teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.ViewBindEntityListAdapter;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.teacher.task.DeleteStudentTask;
import cn.com.tordavia.joyenglish.core.teacher.task.LoadStudentByClassTask;
import cn.com.tordavia.joyenglish.core.teacher.viewbinder.TeacherStudentForClassBinder;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.event.DeleteStudentEvent;
import cn.com.tordavia.joyenglish.ui.fragment.AbstractListFragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

public class TeacherClassStudentFragment extends AbstractListFragment {
	
	/**
	 * Created at field initialisation so it already exists when the binder is built in
	 * onActivityCreated. It holds a direct reference back to this fragment.
	 */
	protected Handler handler = new TeacherStudentDeleteHandler(this);
	
	private Integer classId;
	private String className;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		classId = getArguments().getInt("classId");
		className = getArguments().getString("className");
		// Registration is needed to receive DeleteStudentEvent, and onDestroy unregisters before
		// calling the base class.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		super.setContentView(R.layout.frag_student_class);
		listView = (PullToRefreshListView) super.getContentView().findViewById(R.id.list_view_classstudent);
		listView.setPullToRefreshOverScrollEnabled(false);
		adapter = new ViewBindEntityListAdapter(mContext, new int[] { R.layout.item_find_student_by_class, 0 }, 0);
		adapter.setViewBinder(new TeacherStudentForClassBinder(mContext, handler));
		listView.setAdapter(adapter);
		// Pull paging is off, so the list is loaded once here and reloaded only by a delete event.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		super.newData(false);
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	public void onEventMainThread(DeleteStudentEvent event) {
		// Any delete event reloads the full list from the first page.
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
			// The mode is set back to DISABLED after each refresh, whatever refreshDataComplete
			// did to it.
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	@Override
	protected BusinessTask getDataLoadTask(String label, Integer page, Integer pageSize) {
		// Only the label and class id are used; page and pageSize are ignored because the whole
		// class list is loaded at once.
		return new LoadStudentByClassTask(mContext, this,label,classId);
	}
	
	public void showDialog(final String userId){
		AlertDialog.Builder dialog=new AlertDialog.Builder(mContext);
		dialog.setTitle("提示");
		dialog.setMessage("确定删除该学生?");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletion runs only after confirmation, and the list itself is not touched here.
				new DeleteStudentTask(mContext).execute(userId);
			}
		}).create();
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create();
		dialog.show();
	}
	
	static class TeacherStudentDeleteHandler extends Handler {
		
		private TeacherClassStudentFragment me;
		
		public TeacherStudentDeleteHandler(TeacherClassStudentFragment teacherClassFragment) {
			me = teacherClassFragment;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is acted on, and msg.obj must then be a UserEntity. Its student id is
			// what the dialog deletes.
			switch(msg.what){
			case 1:
				UserEntity entity = (UserEntity)msg.obj;
				me.showDialog(entity.getStudentId());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	}
	
	
}
