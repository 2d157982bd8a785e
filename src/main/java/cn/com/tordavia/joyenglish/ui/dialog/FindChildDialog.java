/*
 * Lets a parent look up a child account, either by account and password or by QQ or WeChat sign-in
 * through ShareSDK, and lists the children already bound. Both paths run FindChildTask with a mode
 * in params[0]: 1 for credentials and 2 for a third-party user id. A successful lookup opens
 * ChildInfoconfirmDialog with the child's data as extras. That dialog posts a BindBabyEvent after
 * binding, which closes this one through the EventBus subscription registered in onCreate and
 * removed in onDestroy. Failures with known codes show an OneBtnDialog.
 */
package cn.com.tordavia.joyenglish.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.BabyEntity;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.event.BindBabyEvent;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tpl.OnLoginListener;
import cn.sharesdk.tpl.ThirdPartyLogin;
import cn.sharesdk.tpl.UserInfo;
import cn.sharesdk.wechat.friends.Wechat;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * 查找孩子Dialog
 */
public class FindChildDialog extends BaseActivity implements View.OnClickListener,
		TaskProcessListener {
	private EditText mAccountEv;
	private EditText mPwdEv;
	/**
	 * Shows the names of the bound children, one per line.
	 */
	private TextView mBingedChildMsgTv;
	/**
	 * True when any listed name is longer than 8 characters; it selects the wider window.
	 */
	private boolean isLong;
	private FindChildTask findChildTask;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.dialog_parents_find_child);
		
		// Initialized before any platform lookup in onClick.
		ShareSDK.initSDK(mContext);
		EventBus.getDefault().register(this);
		
		// This is the login user's own list, so the removals below change it too.
		List<BabyEntity> babys = mApp.getLoginUserEntity().getChildren();
		int size = babys.size();
		String babyStr = "";
		
		// 去掉相邻的同名孩子
		if (size > 1) {
			// An entry is dropped when its name equals the previous entry's name, and size shrinks
			// to match. E.g. names [A, A, B]: at i=1 the match removes one A, size becomes 2, the
			// loop stops, and the list reads [A, B].
			for (int i = 0; i < size; i++) {
				if (i > 0) {
					if (babys.get(i).getName().equals(babys.get(i - 1).getName())) {
						babys.remove(babys.get(i));
						size--;
					}
				}
			}
		}
		
		if(size > 0){
			// Joins names with "\n" between them and none after the last, so [A, B] gives "A\nB".
			for(int i = 0; i<size; i++){
				if(i == size - 1){
					babyStr +=babys.get(i).getName();
				}else{
					babyStr +=babys.get(i).getName()+"\n";
				}
				if(babys.get(i).getName().length() > 8){
					isLong = true;
				}
			}
		}
		
		WindowManager wm = (WindowManager) getWindowManager();
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams lp = this.getWindow().getAttributes(); // 获取对话框当前的参数值
		if(isLong){
			lp.width = (int) (d.getWidth() * 0.85);
		}else{
			lp.width = (int) (d.getWidth() * 0.75); // 宽度为屏幕宽度的75%
		}
		if(size > 0){
			// Each listed child adds 2.5% of the screen height. E.g. size 3 on a 1920-high screen
			// gives 0.425+0.075=0.5, so the height is 960.
			lp.height = (int) (d.getHeight() * (0.425+(size*0.025)));
		}else{
			lp.height = (int) (d.getHeight() * 0.425);
		}
		this.getWindow().setAttributes(lp);
		
		mBingedChildMsgTv = (TextView) super.findViewById(R.id.text_dialog_find_child_msg);
		mAccountEv = (EditText) super.findViewById(R.id.text_dialog_find_child_account);
		mPwdEv = (EditText) super.findViewById(R.id.text_dialog_find_child_pwd);
		super.findViewById(R.id.text_dialog_find_child_bind).setOnClickListener(this);
		super.findViewById(R.id.text_dialog_find_child_cancel).setOnClickListener(this);
		super.findViewById(R.id.text_dialog_find_child_bind_qq).setOnClickListener(this);
		super.findViewById(R.id.text_dialog_find_child_bind_weixin).setOnClickListener(this);

		mBingedChildMsgTv.setText(babyStr);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.text_dialog_find_child_bind){
			String accountStr = mAccountEv.getText().toString();
			String pwdStr = mPwdEv.getText().toString();
			// Both fields must be non-empty before a lookup starts.
			if(StringUtils.isEmpty(accountStr) || StringUtils.isEmpty(pwdStr)){
				showMsg("账号或密码不能为空!");
			}else{
				findChildTask = new FindChildTask(FindChildDialog.this,this);
				// Mode 1, with account then password, in the order doTask reads them.
				findChildTask.execute(1,accountStr,pwdStr);
				showLoadingDialog("正在查找宝宝账号，请稍后......", findChildTask);
			}
		}else if(v.getId() == R.id.text_dialog_find_child_cancel){
			finish();
		}else if(v.getId() == R.id.text_dialog_find_child_bind_qq){
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			ThirdPartyLogin(qq);
		}else if(v.getId() == R.id.text_dialog_find_child_bind_weixin){
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			ThirdPartyLogin(wechat);
		}
	}
	
	/**
	 * Calls removeAccount on the platform first, then authorizes and shows the login UI; the
	 * lookup itself starts in onSignin.
	 */
	private void ThirdPartyLogin(Platform paltform){
		ThirdPartyLogin tpl = new ThirdPartyLogin();
        paltform.removeAccount();
        tpl.setOnLoginListener(new OnLoginListener() {
			@Override
			public boolean onSignin(String paltform,HashMap<String, Object> res) {
				Platform platUserForm = ShareSDK.getPlatform(paltform);
				findChildTask = new FindChildTask(FindChildDialog.this,FindChildDialog.this); 
				String type="";
				// Type "1" for QQ and "2" for any other platform, which here means only WeChat.
				if(platUserForm.getName().equalsIgnoreCase("QQ")){
					type="1";
				}else{
					type="2";
				}
				// Mode 2, with the platform's user id and the type string.
				findChildTask.execute(2,platUserForm.getDb().getUserId(),type);
				showLoadingDialog("正在查找宝宝账号，请稍后......", findChildTask);
				return true;
			}

			@Override
			public boolean onSignUp(UserInfo info) {
				// Nothing is done on sign-up; it just returns true.
				return true;
			}
		});
        tpl.authorize(paltform);
        tpl.show(this);
	}
	
	/**
	 * Runs on the main thread when ChildInfoconfirmDialog binds a child, and closes this dialog
	 * too.
	 */
	public void onEventMainThread(BindBabyEvent event){
		finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 查找孩子
	 */
	class FindChildTask extends BusinessTask {
		private UserApi userApi = new UserApi();
		protected FindChildTask(BaseActivity context,
				TaskProcessListener processListener) {
			super(context, processListener);
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			SuccessfulTaskResult<ApiDataEntity<UserEntity>> result = null;
			// Mode 1 sends the credentials with type "10" and no third-party code. Mode 2 sends no
			// credentials, only the type and the code. Any other mode returns null.
			if((Integer)params[0] == 1){
				String account = (String) params[1];
				String pwd = (String) params[2];
				ApiDataEntity<UserEntity> user = userApi.findChild(FindChildDialog.this.mContext, account, pwd,"10",null);
				result = new SuccessfulTaskResult<ApiDataEntity<UserEntity>>(user);
			}else if((Integer)params[0] == 2){
				String thirdpartCode = (String) params[1];
				String type= (String) params[2];
				ApiDataEntity<UserEntity> user = userApi.findChild(FindChildDialog.this.mContext, null, null,type,thirdpartCode);
				result = new SuccessfulTaskResult<ApiDataEntity<UserEntity>>(user);
			}
			return result;
		}
	}
	
	@Override
	public void onComplete(Object... params) throws AppException {
		closeLoadingProgress();
	}

	@Override
	public void onFailed(Object... params) throws AppException {
		// Code -1 is ignored silently. Codes 2, 180, 183 and 184 show a message and mark the
		// exception as processed; other codes show nothing here.
		if (params.length > 1) {
			if(params[1] instanceof AppException && ((AppException) params[1]).getCode() == -1){
				return;
			}else if(((AppException) params[1]).getCode() == 2){
				showMsg("您输入的账号或密码错误.");
				((AppException) params[1]).setProcessed(true);
			}else if(((AppException) params[1]).getCode() == 180) {
				showMsg("您将绑定的不是学生账号,请更换学生账号进行绑定!");
				((AppException) params[1]).setProcessed(true);
			}else if(((AppException) params[1]).getCode() == 183) {
				showMsg("学生帐号已被该账号绑定。");
				((AppException) params[1]).setProcessed(true);
			}else if(((AppException) params[1]).getCode() == 184) {
				showMsg("该账号还没有注册,请更换学生账号进行绑定");
				((AppException) params[1]).setProcessed(true);
			}
		}
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		if(params!=null){
			// params[0] is the ApiDataEntity that doTask returned.
			ApiDataEntity<UserEntity> user = (ApiDataEntity<UserEntity>) params[0];
			// These extra keys must match the ones ChildInfoconfirmDialog.onNewIntent reads.
			Intent intent = new Intent(FindChildDialog.this,ChildInfoconfirmDialog.class);
			intent.putExtra("code", user.getData().getLoginCode());
			intent.putExtra("name", user.getData().getName());
			intent.putExtra("school", user.getData().getSchoolName());
			intent.putExtra("avatar", user.getData().getAvatar());
			intent.putExtra("class", user.getData().getClassName());
			intent.putExtra("wxId", user.getData().getWxId());
			intent.putExtra("schoolMoneyName", user.getData().getSchoolMoneyName());
			intent.putExtra("isvip", user.getData().getVipFlag());
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Opens OneBtnDialog with the message under "content".
	 */
	public void showMsg(String toastMsg) {
		Intent intent = new Intent(FindChildDialog.this,OneBtnDialog.class);
		intent.putExtra("content", toastMsg);
		startActivity(intent);
	}
}
