/*
 * Lets a student join a class by its code, or start creating a class from the current location.
 * The submit button runs LoadClassInfoTask with this activity as listener, and onSuccess hands the
 * returned ClassEntity to showConfirmDialog. Confirming that dialog runs SubmitMyClassTask with
 * the entity and the typed code. The create button runs the inner UserRegisteredInfoTask, whose
 * location result comes back through the same onSuccess tagged "local" and opens the school list.
 * A guide overlay stays visible until tapped, and its dismissal is stored per user in preferences.
 */
package cn.com.tordavia.joyenglish.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.main.task.LoadClassInfoTask;
import cn.com.tordavia.joyenglish.core.main.task.SubmitMyClassTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.ClassEntity;
import cn.com.tordavia.joyenglish.event.MessageUpdateNewButtonEvent;
import cn.com.tordavia.joyenglish.net.LoginApi;
import cn.com.tordavia.joyenglish.net.OrgApi;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.dialog.OneBtnDialogStudentAddClasFaild;
import cn.com.tordavia.joyenglish.ui.student.createclass.StudentSelectSchoolListActivity;
import cn.com.tordavia.joyenglish.utils.LocationHelper;
import cn.com.tordavia.joyenglish.utils.SpfUtils;

import de.greenrobot.event.EventBus;

public class JoinClassActivity extends BaseActivity implements TaskProcessListener,View.OnClickListener {

	private View ll_back;
	private Button btn_join_class_create;
	private ViewGroup ll_guide;
	
	/**
	 * Read twice: once when the class is looked up, and again when joining is confirmed.
	 */
	protected EditText classCodeText;
	protected LoadClassInfoTask loadTask;
	protected SubmitMyClassTask submitTask;
	private UserRegisteredInfoTask userRegisteredInfoTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_join_class);
		this.initView();
	}

	/**
	 * 初始化View
	 */
	protected void initView() {
		this.classCodeText = (EditText) this.findViewById(R.id.edit_join_class_classcode);
		this.findViewById(R.id.btn_join_class_submit).setOnClickListener(this);
		this.findViewById(R.id.btn_join_class_cancel).setOnClickListener(this);
		this.findViewById(R.id.btn_join_class_create).setOnClickListener(this);
		btn_join_class_create=(Button)this.findViewById(R.id.btn_join_class_create);
		ll_guide=(ViewGroup)this.findViewById(R.id.ll_guide);
		ll_back=this.findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		
		// The key "guide_addclass" is stored under the logged-in user's WxId, so each user
		// dismisses the guide separately. Only the value "1" hides it; any other value, including
		// a missing one, shows it.
		String guide_key=SpfUtils.getString(this, "guide_addclass", mApp.getLoginUserEntity().getWxId()+"");
		
		if("1".equals(guide_key)){
			ll_guide.setVisibility(View.GONE);
			// Clearing the listener keeps the hidden overlay from reaching onClick.
			ll_guide.setOnClickListener(null);
		}else{
			ll_guide.setOnClickListener(this);
			ll_guide.setVisibility(View.VISIBLE);
		}
		
	}

	
	/**
	 * 弹确定加入的对话框
	 * 
	 * @param entity
	 */	
	public void showConfirmDialog(final ClassEntity entity) {
		// There are three outcomes. A null id means the code matched no class and opens the
		// failure screen without building a dialog. allowJoin false opens the failure screen with
		// a "not allowed" message and returns. Otherwise the class details are filled in and the
		// dialog is shown.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.mContext);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_add_class_confirm, null);		
		
		TextView textClassName = (TextView) layout.findViewById(R.id.dialog_add_class_content);
		TextView textMessage = (TextView) layout.findViewById(R.id.dialog_add_class_error);

		
		//取不到班级信息
		if (entity.getId() == null) {
			Intent i = new Intent(this,OneBtnDialogStudentAddClasFaild.class);				
			i.putExtra("content", "班级编号输入有误");
			startActivity(i);
		} else {
			// 允许用户加入
			
			if (entity.getAllowJoin()) {
				textMessage.setGravity(Gravity.LEFT);
				textMessage.setText("*注意:加入班级后,如需要加入其他班级可以先退出本班级再重新加入,可以分享班级让其他小朋友加入哦!");
				String teacher;
				if (entity.getTeacherName() != null) {
					teacher = entity.getTeacherName();
				} else {
					// A missing teacher name is shown as placeholder text so the line is never
					// "null".
					teacher = "暂无教师";
				}
				textClassName.setText("学校：" + entity.getSchoolName() + "\n"+"\n"+ 
						"年级：" + entity.getGradeName() + "\n"+"\n"+ 
						"班级：" + entity.getName() + "\n"+"\n"+  
						"教师：" + teacher + "\n") ;
				textMessage.setVisibility(View.VISIBLE);
				textClassName.setVisibility(View.VISIBLE);
			}else if(entity.getAllowJoin() == false){

				Intent i = new Intent(this,OneBtnDialogStudentAddClasFaild.class);				
				i.putExtra("content", "该班级不允许加入,请联系班级老师！");
				startActivity(i);
				return;
			} else {
				textMessage.setText("你输入的班级无法加入，请联系班级教师。");
				textMessage.setGravity(Gravity.CENTER);				
				textMessage.setVisibility(View.VISIBLE);
				textClassName.setVisibility(View.GONE);
			}
			dialog.setView(layout);

			// 添加"确定"和”暂不加入“的按钮
			dialog.setPositiveButton("确定加入", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// 确定加入才可以做创建
					if (entity.getAllowJoin() && entity.getId() != null) {
						submitTask = new SubmitMyClassTask(JoinClassActivity.this, entity,classCodeText.getText().toString());
						submitTask.execute();
					}

					
				}
			});
			// The handler is empty. AlertDialog dismisses itself on any button press, so this
			// button only closes the dialog.
			dialog.setNegativeButton("暂不加入", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.show();
			
		}
	}

	/**
	 * 点击事件
	 */
	public void onClick(View v)
	{
		// The back arrow and the cancel button both just close the activity.
		if (v.getId() == R.id.ll_back) {
			super.finish();
		}
		else if (v.getId() == R.id.btn_join_class_cancel) { // 返回按钮
			this.finish();
		}
		else
		if (v.getId() == R.id.btn_join_class_submit) { // 确认班级编号按钮
			String classCode = this.classCodeText.getText().toString();
			// An empty code is ignored: no task runs and no loading dialog appears.
			if (!TextUtils.isEmpty(classCode)) {
				
				this.loadTask = new LoadClassInfoTask(this, this);
				this.loadTask.execute(classCode);
				// The loading dialog is bound to loadTask and is closed again in onComplete.
				super.showLoadingDialog(this.loadTask);
			}
		}
		else if(v.getId()==R.id.btn_join_class_create){
			
			this.userRegisteredInfoTask = new UserRegisteredInfoTask(this,this);
			
			// 5 is the flag doTask checks to fetch the current location; any other value yields a
			// failed result.
			this.userRegisteredInfoTask.execute(5);
		}
		else if(R.id.ll_guide==v.getId()){
			
			// Stores "1" under the same per-user key that initView reads, so the guide stays
			// hidden on later visits. An event is also posted for other subscribers.
			SpfUtils.saveString(this, "guide_addclass", "1",mApp.getLoginUserEntity().getWxId()+"");
			ll_guide.setVisibility(View.GONE);
			ll_guide.setOnClickListener(null);
			EventBus.getDefault().post(new MessageUpdateNewButtonEvent());
			
		}
	
	}
	
	public void onComplete(Object... args) throws AppException {
		super.closeLoadingProgress();
	}

	public void onFailed(Object... args) throws AppException {
	}

	public void onSuccess(Object... args) throws AppException {
		// args[0] is the result value and args[1] the array of extra params. A non-empty array
		// whose first item is "local" (case ignored) marks the location result. A null or empty
		// array means a class lookup result. A non-empty array with any other tag does nothing.
		if(args!=null){
			
			Object[] otherParams=(Object[]) args[1];
			if(otherParams!=null&&(otherParams==null||otherParams.length!=0)){
				if("local".equalsIgnoreCase((String) otherParams[0])){
					Location result = (Location) args[0];					
					Intent i = new Intent(JoinClassActivity.this,StudentSelectSchoolListActivity.class);
					// Coordinates are passed as strings only when both latitude and longitude are
					// non-zero. A null location, or either coordinate at 0, opens the list with
					// isSchool false and no coordinates. For example, latitude 31.2 with longitude
					// 0 gives isSchool false.
					if(result!=null&&result.getLatitude()!=0&&result.getLongitude()!=0){
						i.putExtra("isSchool",true);
						i.putExtra("isAddSchool", false);
						i.putExtra("latitude", String.valueOf(result.getLatitude()));
						i.putExtra("longitude", String.valueOf(result.getLongitude()));
						i.putExtra("idStr", "");
					}else{
						i.putExtra("isSchool", false);
						i.putExtra("isAddSchool", false);
					}
					startActivity(i);
					
				}
			}else{
				this.showConfirmDialog( (ClassEntity) args[0]);
				
			}
		}
	}
	
	/**
	 * 后台获取当前位置的Task
	 */
	class UserRegisteredInfoTask extends BusinessTask {

		private UserApi userApi;
		private LoginApi loginApi;
		private OrgApi orgApi;
		private Bitmap protraitBitmap;

		/**
		 * Builds the API clients when the task is created; doTask itself only uses LocationHelper.
		 */
		protected UserRegisteredInfoTask(BaseActivity context, TaskProcessListener processListener) {
			super(context, processListener);

			this.userApi = new UserApi();
			this.loginApi = new LoginApi();
			this.orgApi=new OrgApi();
		}
		

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			TaskResult result;

			// Flag 5 reads the device location and wraps it with the "local" tag that onSuccess
			// checks for. Any other flag returns a failed result carrying a network error message.
			Integer flag = (Integer) params[0];
			if (flag == 5) { // 获取当前地址信息
				Location location=LocationHelper.getCurrentLocationNew(JoinClassActivity.this.mContext);
				result = new SuccessfulTaskResult<Location>(location,"local");
			} else {
				result = new FailedTaskResult("操作失败,请检查网络!");
			}
			return result;
		}
		

	}


}
