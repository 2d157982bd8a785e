/*
 * Shows a found student's details and, on confirmation, binds that student to the logged-in
 * parent. The details arrive as intent extras, are copied into fields by onNewIntent, and are
 * shown in the text views. The bind button runs BindChildTask in the background with this activity
 * as its listener. On success a BabyEntity is added to the logged-in user's children and a
 * BindBabyEvent is posted; known server error codes open an OneBtnDialog with a message.
 */
package cn.com.tordavia.joyenglish.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.BabyEntity;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
import cn.com.tordavia.joyenglish.event.BindBabyEvent;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

/**
 * 子女信息确认Dialog
 */
public class ChildInfoconfirmDialog extends BaseActivity implements
		View.OnClickListener, TaskProcessListener {
	private String code;
	private String name;
	private String school;
	private String className;
	/**
	 * The student's server id and the only value sent to the bind call; it defaults to 0 when the
	 * extra is absent.
	 */
	private int wxId;
	private String avatar;
	private String schoolMoneyName;
	/**
	 * Defaults to false and is copied to the login user only when true.
	 */
	private boolean isVip;

	private TextView mAccountTv;
	private TextView mNameTv;
	private TextView mSchoolTv;
	private TextView mClassTv;
	
	private BindChildTask bindChildTask;
	/**
	 * Handed to each BabyEntity created here; nothing in this class adds to it.
	 */
	private Set<String> tags = new HashSet<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.dialog_parents_bind_child);
		// Must run before the text views are filled below, because it sets the fields they
		// display.
		onNewIntent(getIntent());

		WindowManager wm = (WindowManager) getWindowManager();
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams lp = this.getWindow().getAttributes(); // 获取对话框当前的参数值
		lp.width = (int) (d.getWidth() * 0.7); // 宽度为屏幕宽度的70%
		// E.g. a 1080x1920 screen gives a 756 by 768 window.
		lp.height = (int) (d.getHeight() * 0.4); // 高度为屏幕高度的40%
		this.getWindow().setAttributes(lp);

		mAccountTv = (TextView) super.findViewById(R.id.text_dialog_bind_child_account);
		mNameTv = (TextView) super.findViewById(R.id.text_dialog_bind_child_name);
		mSchoolTv = (TextView) super.findViewById(R.id.text_dialog_bind_child_school);
		mClassTv = (TextView) super.findViewById(R.id.text_dialog_bind_child_class);
		
		super.findViewById(R.id.text_dialog_bind_child_bind).setOnClickListener(this);
		super.findViewById(R.id.text_dialog_bind_child_cancel).setOnClickListener(this);
		
		mAccountTv.setText(code);
		mNameTv.setText(name);
		mSchoolTv.setText(school);
		mClassTv.setText(className);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// These keys match the ones FindChildDialog.onSuccess puts, such as "class" for the class
		// name and "isvip" for the flag.
		code = intent.getStringExtra("code");
		name = intent.getStringExtra("name");
		school = intent.getStringExtra("school");
		className = intent.getStringExtra("class");
		wxId = intent.getIntExtra("wxId", 0);
		avatar = intent.getStringExtra("avatar");
		schoolMoneyName = intent.getStringExtra("schoolMoneyName");
		// If reading the flag throws, isVip keeps its previous value, which starts as false.
		try{
			isVip = intent.getBooleanExtra("isvip", false);
		}catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.text_dialog_bind_child_cancel){
			finish();
		}else if(v.getId() == R.id.text_dialog_bind_child_bind){
			// A fresh task is made for each tap, and the loading dialog is given that task.
			bindChildTask = new BindChildTask(ChildInfoconfirmDialog.this, this);
			bindChildTask.execute();
			showLoadingDialog("正在绑定宝宝账号，请稍后......", bindChildTask);
		}
	}

	/**
	 * 绑定孩子
	 */
	class BindChildTask extends BusinessTask {
		private UserApi userApi = new UserApi();
		
		protected BindChildTask(BaseActivity context,
				TaskProcessListener processListener) {
			super(context, processListener);
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			// Only wxId goes to the server; the other fields are for display and are reused in
			// onSuccess.
			DefaultApiEntity user = userApi.bindChild(ChildInfoconfirmDialog.this.mContext, wxId);
			SuccessfulTaskResult<DefaultApiEntity> result = new SuccessfulTaskResult<DefaultApiEntity>(
					user);
			return result;
		}
	}
	
	@Override
	public void onComplete(Object... params) throws AppException {
		// Closes the loading dialog.
		closeLoadingProgress();
	}

	@Override
	public void onFailed(Object... params) throws AppException {
		// params[1] carries the AppException. Codes other than 1, 180, 181 and 182 produce no
		// message.
		if (params.length > 1 && params[1] instanceof AppException) {
			if (((AppException) params[1]).getCode() == 1) {
				showDialog("该号码已被使用,请使用其他号码！");
			}else if(((AppException) params[1]).getCode() == 180) {
				showDialog("您将绑定的不是学生账号,请更换学生账号进行绑定!");
			}else if(((AppException) params[1]).getCode() == 181) {
				showDialog("执行绑定的不是家长帐号!");
			}else if(((AppException) params[1]).getCode() == 182) {
				showDialog("学生帐号已经被绑定。\n一个学生只能绑定一个爸爸、一个妈妈.");
			}
		}
	}
	
	/**
	 * Opens OneBtnDialog with the text in its "content" extra.
	 */
	private void showDialog(String msg){
		Intent intent = new Intent(mContext,OneBtnDialog.class);
		intent.putExtra("content", msg);
		startActivity(intent);
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		// Built from the intent data rather than from the server reply, which is not read here.
		BabyEntity baby = new BabyEntity(name,wxId,className,school,code,avatar,schoolMoneyName,tags);
		// Appends to the shared login user's list, so other screens see the child at once.
		mApp.getLoginUserEntity().getChildren().add(baby);
		// FindChildDialog listens for this event and closes itself, so the whole find-and-bind
		// flow ends together.
		EventBus.getDefault().post(new BindBabyEvent(baby));
		if(isVip){
			// A false flag never clears an existing VIP status.
			mApp.getLoginUserEntity().setVipFlag(isVip);
		}
		finish();
	}

}
