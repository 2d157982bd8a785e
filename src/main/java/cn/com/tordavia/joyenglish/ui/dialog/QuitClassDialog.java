/*
 * Lets the logged-in student see their class and then cancel, share it, or leave it. onCreate
 * labels the class from the login user and sizes the window to 60% by 25% of the screen. onClick
 * sends the leave choice to quitClass, which runs StudentQuitClassTask for the user's first class
 * id. On a zero server result, the task clears the class fields on the shared login user, posts
 * JoinClassButtonEvent and ToUserInfoUpdateEvent, returns a success tagged "quitClass" and
 * finishes the dialog in taskSuccess. onSuccess, when handed that tag, opens UserInfoActivity.
 */
package cn.com.tordavia.joyenglish.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.ClassEntity;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.event.JoinClassButtonEvent;
import cn.com.tordavia.joyenglish.event.ToUserInfoUpdateEvent;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.more.UserInfoActivity;
import cn.com.tordavia.joyenglish.ui.teacher.TeacherShareClassActivity;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * 学生退出班级
 */
public class QuitClassDialog extends BaseActivity implements View.OnClickListener, TaskProcessListener{

	private TextView tv_classInfo;
	private TextView tv_quitClass;
	private TextView tv_shareClss;
	private TextView tv_cancle;
	/**
	 * Snapshot of the login user taken in onCreate; onClick and quitClass read class code, name
	 * and id from it.
	 */
	private UserEntity user;
	private StudentQuitClassTask studentQuitClassTask;
	private String classid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_quitclass_dialog);
		this.iniView();
		user = mApp.getLoginUserEntity();
		String classcode = user.getClassCode();
		// With no code only the name is shown; otherwise e.g. name "A" and code "12" give "A( 12
		// )". String concatenation turns a null name into the text "null".
		if(classcode == null){
			tv_classInfo.setText(""+user.getClassName());
		}else{
			tv_classInfo.setText(user.getClassName()+"( "+user.getClassCode()+" )");
		}
		
		
		// On a 1080x1920 display this gives a 648x480 window.
		float wid = 0.6f;
		float hei = 0.25f;
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * wid);
		p.height = (int) (d.getHeight()*hei);
		getWindow().setAttributes(p);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_cancle) {
			finish();
		}else if(id == R.id.tv_quit_class){
			quitClass();
		}else if(id == R.id.tv_share_class){
			Intent intent = new Intent(QuitClassDialog.this, TeacherShareClassActivity.class);
			// Same "classCode" and "className" keys that ShareClassDialog passes to this screen.
			intent.putExtra("classCode", user.getClassCode());
			intent.putExtra("className", user.getClassName());
			startActivity(intent);
			finish();
		}
	}

	private void iniView() {
		tv_classInfo = (TextView) findViewById(R.id.tv_class_info);
		tv_quitClass = (TextView) findViewById(R.id.tv_quit_class);
		tv_shareClss = (TextView) findViewById(R.id.tv_share_class);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		// The class label gets the listener too, but onClick has no branch for its id, so tapping
		// it does nothing.
		tv_classInfo.setOnClickListener(this);
		tv_quitClass.setOnClickListener(this);
		tv_shareClss.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);

	}

	@Override
	public void onComplete(Object... params) throws AppException {
		
	}

	@Override
	public void onFailed(Object... params) throws AppException {
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		if(params != null){
			// Expects params[1] to be an array whose first entry is the type string; only
			// "quitClass" triggers the navigation.
			String typeParam = (String) ((Object[]) params[1])[0];
			if ("quitClass".equals(typeParam)) {
				EventBus.getDefault().post(new JoinClassButtonEvent());
				AppContext.getInstance().getLoginUserEntity().setSchoolMoneyName(null);
				Intent intent = new Intent(this, UserInfoActivity.class);
				startActivity(intent);
				finish();
			}
		}
		
	}

	private void quitClass() {
		// Only the first entry of the class id array is sent, turned into a string, so the array
		// must hold at least one id.
		classid = ""+user.getClassId()[0];
		studentQuitClassTask = new StudentQuitClassTask(QuitClassDialog.this, classid);
		studentQuitClassTask.execute();
	}
		
	/**
	 * 学生退出班级
	 */
	class StudentQuitClassTask extends BusinessTask {

		private String classId;
		private UserApi userApi = new UserApi();

		public StudentQuitClassTask(BaseActivity context, String classId) {
			super(context);
			this.classId = classId;
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			TaskResult result;

			// Result code 0 means the server accepted the quit; any other value becomes a failed
			// result with a fixed message.
			ApiDataEntity<ClassEntity> result1 = userApi.quitClass(context, classId);
			if (result1.getResult() == 0) {
				// Tags returned by the server replace the user's tags before the class fields are
				// cleared.
				Set<String> set = result1.getData().getTags();
				mApp.getLoginUserEntity().setTags(set);
				// Class id, school, class name and school money name are reset on the shared login
				// user, so other screens see the student as having no class.
				mApp.getLoginUserEntity().setClassId(null);
				mApp.getLoginUserEntity().setSchoolName("");
				mApp.getLoginUserEntity().setClassName("");
				mApp.getLoginUserEntity().setSchoolMoneyName(null);
				EventBus.getDefault().post(new JoinClassButtonEvent());
				EventBus.getDefault().post(new ToUserInfoUpdateEvent(user));
				result = new SuccessfulTaskResult<ApiDataEntity<?>>(result1, "quitClass");
			} else {
				result = new FailedTaskResult<String>("修改失败.");
			}
			return result;
		}

		@Override
		protected void taskSuccess(TaskResult result) throws AppException {
			// After the base handling, closes the activity the task was built with, which is this
			// dialog.
			super.taskSuccess(result);
			 ((BaseActivity) context).finish();
		}

	}

}
