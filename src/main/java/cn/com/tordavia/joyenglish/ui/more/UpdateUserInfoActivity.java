/*
 * Lets the logged-in user change either their name or their school code, depending on the boolean
 * extra "isUpdateName" in the launching intent. getMenuTitleResId reads that flag, and
 * initContentView then shows only the matching input, pre-filled from the user held by the login
 * context. The update button validates the input and runs UpdateUserInfoTask with that single
 * string while a loading dialog is shown. The task turns the server result into success or
 * failure. onSuccess posts a UserInfoUpdateEvent carrying only the changed field and closes the
 * screen, while onFailed shows the failure message in a dialog.
 */
package cn.com.tordavia.joyenglish.ui.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.event.UserInfoUpdateEvent;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.com.tordavia.joyenglish.utils.ValidateUtils;

import de.greenrobot.event.EventBus;

public class UpdateUserInfoActivity extends ProgressActivity implements
		TaskProcessListener {
	/**
	 * A new task is built on every press of the update button and replaces the previous one.
	 */
	private UpdateUserInfoTask updateUserInfoTask;
	private Button mUpdateBtn;
	private UserEntity user;
	private String nickName;
	private EditText mNickName;
	private EditText mSchoolCode;
	private String code;
	/**
	 * Selects the mode, and the title, the visible input, the click handler, doTask and onSuccess
	 * all branch on it.
	 */
	private boolean isUpdateName;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_user_name);
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without saving, so no update event is posted.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			redirectTo();
			return false;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_update:
			updateUserInfoTask = new UpdateUserInfoTask(this, this);
			// 更新姓名
			if (isUpdateName) {
				nickName = mNickName.getText().toString();
				// An empty name and a malformed name both get the same message.
				if (StringUtils.isNotEmpty(nickName)) {
					if (ValidateUtils.isName(nickName)) {
						updateUserInfoTask.execute(nickName);
						showLoadingDialog("正在保存请稍后....", updateUserInfoTask);
					} else {
						showErr("请输入正确格式的姓名.\n"
								+ " 支持2~15位中英文、数字、下划线或减号.");
					}
				} else {
					showErr("请输入正确格式的姓名.\n" + " 支持2~15位中英文、数字、下划线或减号.");
				}
			} else {
				// The school code is read untrimmed, so surrounding spaces reach the validator and
				// make it fail the check.
				code = mSchoolCode.getText().toString(); // 获取用户输入的学号
				// 验证学号是否为2位数字
				if (ValidateUtils.isSchoolCode(code)) {
					updateUserInfoTask.execute(code);
					showLoadingDialog("正在保存请稍后....", updateUserInfoTask);
				} else {
					showErr("请输入正确格式的学号，只允许是2位的数字.");
				}
			}

			break;

		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener#onComplete
	 * (java.lang.Object[])
	 */
	@Override
	public void onComplete(Object... params) throws AppException {
		closeLoadingProgress();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener#onFailed
	 * (java.lang.Object[])
	 */
	@Override
	public void onFailed(Object... params) throws AppException {
		// params[0] is cast to String, so the failure result must carry its message as the first
		// value.
		String errMsg = (String) params[0];
		showErr(errMsg);
	}

	

	public void showErr(String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage(msg);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create();
		dialog.show();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener#onSuccess
	 * (java.lang.Object[])
	 */
	@Override
	public void onSuccess(Object... params) throws AppException {
		// A fresh entity is built rather than changing the stored user. It holds only the edited
		// field, and a name goes into both chinaName and nickName.
		UserEntity entity = new UserEntity();
		if (isUpdateName) {
			entity.setChinaName(nickName);
			entity.setNickName(nickName);
		} else {
			entity.setCode(code);
		}
		EventBus.getDefault().post(new UserInfoUpdateEvent(entity));
		redirectTo();
	}

	private void redirectTo() {
		finish();
	}

	class UpdateUserInfoTask extends BusinessTask {
		private UserApi userApi;

		protected UpdateUserInfoTask(BaseActivity context,
				TaskProcessListener processListener) {
			super(context, processListener);
			userApi = new UserApi();
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			// The only parameter is the name or the code passed to execute by onClick.
			String param = (String) params[0];
			TaskResult result = null;
			try {
				int resultCode = 0;
				if (isUpdateName) {
					// In name mode the value is sent as the first field, with an empty string for
					// the second.
					resultCode = userApi.updateUserInfo(context,param, "");
				} else {
					resultCode = userApi.updateStudentCode(UpdateUserInfoActivity.this.mContext,param);
				}
				// Only 0 counts as success. For example, a server code of 3 becomes "修改失败.", while
				// an AppException yields the network message instead.
				if(resultCode == 0){
					result = new SuccessfulTaskResult<Integer>(resultCode);
				}else{
					result = new FailedTaskResult<Integer>("修改失败.");
				}
				
			} catch (AppException e) {
				result = new FailedTaskResult<Integer>("操作失败，请检查网络!");
			}
			return result;
		}
	}

	@Override
	protected void renderPage() {

	}


	@Override
	protected int getMenuTitleResId() {
		// The flag is loaded from the launching intent here because the title depends on it.
		// initContentView and onClick read the same field, so they see the intent's value only
		// after this has run.
		onNewIntent(this.getIntent());
		return isUpdateName ? R.string.pageMenu_modify_name
				: R.string.pageMenu_modify_code;
	}


	@Override
	protected void initContentView(View contentView) {
		// Existing values are copied into the inputs only when they are non-empty, which leaves
		// the layout's empty field otherwise.
		user = mApp.getLoginContext().getUserEntity();
		mNickName = (EditText) contentView.findViewById(R.id.chinaname_edit);
		mSchoolCode = (EditText) contentView.findViewById(R.id.schoolcode_edit);
		TextView textTitle = (TextView) contentView
				.findViewById(R.id.text_title);
		if (isUpdateName) {
			mNickName.setVisibility(View.VISIBLE);
			mSchoolCode.setVisibility(View.GONE);
			if (StringUtils.isNotEmpty(user.getChinaName())) {
				mNickName.setText(user.getChinaName());
			}
		} else {
			// Only code mode relabels the field, and name mode keeps the label from the layout.
			textTitle.setText("学号:");
			mNickName.setVisibility(View.GONE);
			mSchoolCode.setVisibility(View.VISIBLE);
			if (StringUtils.isNotEmpty(user.getCode())) {
				mSchoolCode.setText(user.getCode());
			}
		}

		mUpdateBtn = (Button) contentView.findViewById(R.id.btn_update);
		mUpdateBtn.setOnClickListener(this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The launching intent must carry extras, because getExtras() is dereferenced directly. A
		// missing key reads as false, which means code mode.
		isUpdateName = intent.getExtras().getBoolean("isUpdateName");
	}
}
