/*
 * Shows the logged-in user's profile (account, school, class, code, name, sex, mobile, avatar,
 * parent binding, receipt address) and routes each tapped row to an editing screen, a dialog or a
 * background task. Values are read from the user entity that the application holds for the login
 * and kept in the field `user`; changes made on other screens come back through EventBus events,
 * and the handlers write them into `user` and the views. Background work goes through
 * UserInfoTask, whose first integer parameter selects avatar upload (1), parent lookup (2) or
 * logout (any other value); results return to onSuccess, keyed by the name given to each
 * SuccessfulTaskResult. Changing the avatar runs gallery (request 2) or camera (request 1), then
 * crop (request 0), then upload; the file paths between these steps survive activity recreation
 * through saved instance state.
 */
package cn.com.tordavia.joyenglish.ui.more;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.AppManager;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.QiniuHelper;
import cn.com.tordavia.joyenglish.core.more.task.UpdateUserSexTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.ClassEntity;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.event.BindParentEvent;
import cn.com.tordavia.joyenglish.event.JoinClassButtonEvent;
import cn.com.tordavia.joyenglish.event.MessageUpdateNewButtonEvent;
import cn.com.tordavia.joyenglish.event.ToUserInfoUpdateEvent;
import cn.com.tordavia.joyenglish.event.UserInfoUpdateEvent;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.jpush.JPushHelper;
import cn.com.tordavia.joyenglish.net.LoginApi;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.LoginActivity;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.dialog.QuitClassDialog;
import cn.com.tordavia.joyenglish.ui.register.ParentsRegisteredActivity;
import cn.com.tordavia.joyenglish.ui.teacher.TeacherManagementActivity;
import cn.com.tordavia.joyenglish.utils.ImageUtils;
import cn.com.tordavia.joyenglish.utils.IoUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.sharesdk.framework.ShareSDK;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 个人中心
 * 
 */
public class UserInfoActivity extends ProgressActivity implements
		TaskProcessListener, View.OnClickListener {

	// 创建头像存放目录
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/joyenglish/Portrait/";

	/**
	 * Replaced by a new task each time a sex is chosen in the sex dialog.
	 */
	private UpdateUserSexTask updateUserSexTask;

	private TextView mobileText;// 手机号码
	private TextView sexText;// 性别
	private TextView nameText;// 昵称
	private TextView schoolText;// 学校
	private TextView classText;// 班级
	private TextView codeText;// 学号
	private TextView parentsText;// 家长

	private TextView bigNameText;// 昵称
	private ImageView noBindParentImg;// 是否绑定家长

	private ImageView avatarImage;// 头像
	private AlertDialog imageDialog;

	/**
	 * Used both as the crop output width and height in pixels and as the thumbnail bounds when the
	 * cropped file is decoded for upload.
	 */
	private final static int CROP = 200;// 裁剪大小
	/**
	 * Set by getCameraTempFile or getUploadTempFile; after cropping it names the cropped file that
	 * case 0 of onActivityResult uploads and that the upload thread later overwrites with the
	 * thumbnail.
	 */
	private String protraitPath;
	private String protraitUrl;// 上传后的URL
	private File protraitFile;
	/**
	 * Camera output URI; case 1 of onActivityResult crops from this URI rather than from the
	 * returned intent, so it is saved and restored with the instance state.
	 */
	private Uri origUri;
	private Uri cropUri;

	/**
	 * Created when the avatar is tapped so the crop result can reuse it; onActivityResult creates
	 * a new one when it is null, for example after recreation.
	 */
	private UserInfoTask userInfoTask;

	private UserEntity user;

	/**
	 * Shared by the password dialog and the class dialog, which inflate the same layout; the class
	 * dialog hides this field.
	 */
	private EditText mOldPwd;

	private long t1;

	/**
	 * Parent role passed to the parent registration screen: 0 when the lookup found no parent, 1
	 * when the single parent is named "爸爸", 2 for any other single parent.
	 */
	private int sexInt;// 性别

	/**
	 * Bind-parent row; students get a click listener, and onSuccess removes it once two parents
	 * are found.
	 */
	private View parentsLl;

	private String unreadUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera/crop paths before anything else, so a result that arrives
		// after the activity was recreated still finds the file to crop or upload.
		if (savedInstanceState != null) {
			protraitPath = savedInstanceState.getString("protraitPath");
			origUri = savedInstanceState.getParcelable("origUri");
			if (protraitPath != null) {
				protraitFile = new File(protraitPath);
			}
		}
		setContentView(R.layout.activity_user_info);
		// Registers the onEventMainThread handlers below; onDestroy unregisters them.
		EventBus.getDefault().register(this);

		ShareSDK.initSDK(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the photo and crop paths while the camera or crop activity is in front, in case
		// this activity is destroyed meanwhile.
		outState.putString("protraitPath", protraitPath);
		outState.putParcelable("origUri", origUri);
	}

	/**
	 * 初始化个人信息
	 * 
	 * @param contentView
	 */
	private void initUserInfo(View contentView) {
		// Caches the login user; the event handlers, tasks and onResume all read and modify this
		// reference.
		user = mApp.getLoginUserEntity();
		// 账号
		TextView accountText = (TextView) contentView
				.findViewById(R.id.text_user_info_account);
		schoolText = (TextView) contentView
				.findViewById(R.id.text_user_info_school);
		classText = (TextView) contentView
				.findViewById(R.id.text_user_info_classmates);
		codeText = (TextView) contentView.findViewById(R.id.text_user_info_code);
		nameText = (TextView) contentView.findViewById(R.id.text_user_info_name);
		sexText = (TextView) contentView.findViewById(R.id.text_user_info_sex);
		// 手机号码
		mobileText = (TextView) contentView.findViewById(R.id.text_user_info_mobile);
		// 大名
		bigNameText = (TextView) contentView.findViewById(R.id.text_user_info_viewname);
		 //家长
		parentsText = (TextView) contentView.findViewById(R.id.text_user_parents);
		//没有绑定家长信息显示的红点图标
		noBindParentImg = (ImageView) contentView.findViewById(R.id.img_new);
		iv_new = (ImageView) contentView.findViewById(R.id.iv_new);

		// 性别
		if (user.getSex() == 1) {
			sexText.setText("男");
		} else if (user.getSex() == 2) {
			sexText.setText("女");
		} else {
			sexText.setText(user.getSexDesc());
		}
		// 学号(用户)
		if (!TextUtils.isEmpty(user.getCode())) {
			codeText.setText(user.getCode().trim());
		}
		// 登陆名
		accountText.setText(user.getLoginCode().trim());
		// 学校
		schoolText.setText(user.getSchoolName() == null ? "" : user
				.getSchoolName().trim());
		// 班级
		String classname = user.getClassName();
		// A class counts as absent when the id array is null, empty or its first id is 0, e.g. [0]
		// shows a blank class; otherwise the class name is shown, or a blank when it is null or
		// empty.
		if (user.getClassId() == null || user.getClassId().length <= 0
				|| user.getClassId()[0] == 0) {
			classText.setText("");
		} else {
			if (classname != null && classname.length() > 0) {
				classText.setText(classname);
			} else {
				classText.setText(user.getClassName() == null ? "" : user
						.getClassName().trim());
			}
		}

		// Any non-null class name marks the add-class guide as done, stored per account under the
		// user's wxId.
		if (user.getClassName() != null) {
			SpfUtils.saveString(this, "guide_addclass", "1", mApp.getLoginUserEntity()
					.getWxId()+"");
		}

		// 班级入口的新提示
		String class_new = SpfUtils
				.getString(this, "classs_new", mApp.getLoginUserEntity().getWxId()+"");
		// The class-entry red dot stays hidden once "classs_new" was stored as "1" for this wxId
		// (done when the class row is tapped); before that it shows only when the user has at
		// least one class id.
		if ("1".equals(class_new)) {
			iv_new.setVisibility(View.GONE);
		} else {
			if (user.getClassId() != null && user.getClassId().length > 0) {
				iv_new.setVisibility(View.VISIBLE);
			}else{
				iv_new.setVisibility(View.GONE);
			}
		}

		// 昵称(用户)
		nameText.setText(user.getChinaName() == null ? "" : user.getChinaName()
				.trim());
		// 大名(用户)
		bigNameText.setText(user.getChinaName() == null ? "" : user
				.getChinaName().trim());
		// 手机
		if (!TextUtils.isEmpty(user.getMobile())) {
			mobileText.setText(user.getMobile().trim());
		}
		// 个人头像
		avatarImage = (ImageView) contentView
				.findViewById(R.id.img_user_info_avater);
		if (!TextUtils.isEmpty(user.getCurAvatar())) {
			ImageLoaderHelper.displayImage(avatarImage, user.getCurAvatar()
					.trim());
		}
		
		
		// Students get this listener a second time in initContentView; for other users the row is
		// hidden there.
		rl_receiptaddress = contentView.findViewById(R.id.rl_receiptaddress);
		rl_receiptaddress.setOnClickListener(this);
		tv_receiptaddress = (TextView) contentView.findViewById(R.id.tv_receiptaddress);
		
		

	}
	/**
	 * Receipt address row, looked up in initUserInfo, so initContentView may use it only after
	 * that call.
	 */
	private View rl_receiptaddress;
	private TextView tv_receiptaddress;
	/**
	 * Red "new" dot on the class entry.
	 */
	private ImageView iv_new;


	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the class rule from initUserInfo each time the page returns, since the
		// quit-class dialog or class management may have changed the class fields of `user`.
		String classname = user.getClassName();
		if (user.getClassId() == null || user.getClassId().length <= 0
				|| user.getClassId()[0] == 0) {
			classText.setText("");
		} else {
			if (classname != null && classname.length() > 0) {
				classText.setText(classname);
			} else {
				classText.setText(user.getClassName() == null ? "" : user
						.getClassName().trim());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Lets the base activity handle its own views before this switch runs.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_user_info_user:// 一体化信息查看和编辑
		case R.id.layout_user_info_9:// 一体化信息查看和编辑
			Context context = v.getContext();
			// Teachers open the teacher business card and every other role opens the user card;
			// both receive the login wxId.
			if (mApp.getLoginUserEntity().isTeacher()) {
				Intent intent = new Intent(context,
						TeacherBusinessCardActivity.class);
				intent.putExtra("wxId", mApp.getLoginUserEntity().getWxId());
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context,
						UserBusinessCardActivity.class);
				intent.putExtra("wxId", mApp.getLoginUserEntity().getWxId());
				context.startActivity(intent);
			}

			break;
		case R.id.img_user_info_avater:// 头像
			// Created before the source chooser so the crop result in onActivityResult can reuse
			// it.
			userInfoTask = new UserInfoTask(this, this);
			CharSequence[] items = new CharSequence[] {
					getString(R.string.img_from_album),
					getString(R.string.img_from_camera) };
			imageChooseItem(items);
			break;
		case R.id.layout_user_info_3:// 班级
			// Same no-class rule as initUserInfo; with a class, students get the quit-class
			// dialog, teachers the class list, and in both cases the class "new" marker is stored,
			// hidden and announced via MessageUpdateNewButtonEvent.
			if (user.getClassId() == null || user.getClassId().length <= 0
					|| user.getClassId()[0] == 0) {
				Toast.makeText(this, "您还没有班级", Toast.LENGTH_SHORT).show();
			} else {
				if (user.isStudent()) {
					Intent intent = new Intent(this, QuitClassDialog.class);
					startActivity(intent);
				} else if (user.isTeacher()) {
					showAllClassDialog();
				}
				
				
				SpfUtils.saveString(this,"classs_new","1",mApp.getLoginUserEntity().getWxId()+"");
				iv_new.setVisibility(View.GONE);
				EventBus.getDefault().post(new MessageUpdateNewButtonEvent()); //更新按钮状态
			}
			break;
		case R.id.layout_user_info_4:// 代号
			// Only a null id array blocks the code editor here; an empty array or a first id of 0
			// still opens it.
			if (user.getClassId() == null) {
				showDialog("请先加入班级.");
			} else {
				Intent intent = new Intent(mContext,
						UpdateUserInfoActivity.class);
				intent.putExtra("isUpdateName", false);
				mContext.startActivity(intent);
			}
			break;
		case R.id.layout_user_info_5:// 大名
			Intent intentName = new Intent(mContext,
					UpdateUserInfoActivity.class);
			intentName.putExtra("isUpdateName", true);
			mContext.startActivity(intentName);
			break;
		case R.id.layout_user_info_6:// 性别
			CharSequence[] sexItems = new CharSequence[] {
					getString(R.string.img_sex_male),
					getString(R.string.img_sex_female),
					getString(R.string.img_from_close) };
			imageChooseSexItem(sexItems);
			break;
		case R.id.layout_user_info_8:// 手机
			Intent intentMobile = new Intent(mContext,
					UpdateUserMobileActivity.class);
			mContext.startActivity(intentMobile);
			break;
		case R.id.layout_user_info_7:// 密码
			checkOldPwdDialog();
			break;
		case R.id.layout_user_info_10:
			//没有绑定家长过往家长注册界面
			Intent intent = new Intent(mContext,
					ParentsRegisteredActivity.class);
			// Role found by the last parent lookup, 0 when none was found.
			intent.putExtra("sex",sexInt);
			mContext.startActivity(intent);
			/*
			 * 通知更新提醒绑定家长的小红点
			 * */			
			mApp.getLoginUserEntity().setFristFlag(false);
			noBindParentImg.setVisibility(View.GONE);
			//1表示已经绑定过
			SpfUtils.saveString(UserInfoActivity.this, "parent_is_bind", "1", 
					AppContext.getLoginWxId()+"");
			EventBus.getDefault().post(new BindParentEvent()); 
			break;
		case R.id.rl_receiptaddress:
			Intent intentaddress = new Intent();
				intentaddress.setClass(mContext,
						ReceiptAddressActivity.class);
			mContext.startActivity(intentaddress);
			break;
		case R.id.layout_user_info_logout:// 退出登录
			// Starts the logout task; the move to the login screen happens in onSuccess.
			startLogout();
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Merges each non-empty field of the posted user into `user` and the views; the upload thread
	 * also posts this event, and the method name makes EventBus deliver it on the main thread.
	 */
	public void onEventMainThread(UserInfoUpdateEvent event) {
		UserEntity userEntity = event.getmUserEntity();
		// 性别
		if (!TextUtils.isEmpty(userEntity.getSexDesc())) {
			// Runs only when a sex description is present; a code other than 1 or 2 leaves `user`
			// unchanged but still redraws its current description.
			if (userEntity.getSex() == 2) {
				user.setSexDesc("女");
				user.setSex(2);
			} else if (userEntity.getSex() == 1) {
				user.setSexDesc("男");
				user.setSex(1);
			}
			sexText.setText(user.getSexDesc());
		}
		// 大名
		if (!TextUtils.isEmpty(userEntity.getChinaName())) {
			// One value is written to both the Chinese name and the nickname, and both name views.
			nameText.setText(userEntity.getChinaName().trim());
			bigNameText.setText(userEntity.getChinaName());
			user.setChinaName(userEntity.getChinaName());
			user.setNickName(userEntity.getChinaName());
		}
		// 学号(用户)
		if (!TextUtils.isEmpty(userEntity.getCode())) {
			codeText.setText(userEntity.getCode().trim());
			user.setCode(userEntity.getCode());
		}
		// 手机
		if (!TextUtils.isEmpty(userEntity.getMobile())) {
			// The mobile number is only displayed here; `user` is not updated.
			mobileText.setText(userEntity.getMobile().trim());
		}
		// 头像
		if (!TextUtils.isEmpty(userEntity.getCurAvatar())) {
			// Shows the new avatar without storing it; the upload thread has already set it on
			// `user` before posting.
			ImageLoaderHelper.displayImage(avatarImage,
					userEntity.getCurAvatar());
		}
	}

	public void onEventMainThread(ToUserInfoUpdateEvent event) {
		// Clears the class and school labels when this event is posted.
		classText.setText("");
		schoolText.setText("");
	}

	/**
	 * 显示所有的班级
	 */
	public void showAllClassDialog() {
		// Reuses the password dialog layout as a plain message box and hides its input field.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// 加载对话框布局
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.dialog_check_old_pwd, null);
		dialog.setView(layout);
		// 设置对话框
		dialog.setTitle("我的班级");
		mOldPwd = (EditText) layout.findViewById(R.id.dialog_old_pwd);
		mOldPwd.setVisibility(View.GONE);
		TextView classTv = (TextView) layout.findViewById(R.id.dialog_old_msg);
		// Class names arrive comma-separated and are shown one per line, e.g. "一班,二班" becomes two
		// lines.
		classTv.setText(user.getClassName() == null ? "" : user.getClassName()
				.trim().replaceAll(",", "\n"));
		// 点击确定按钮处理事件
		dialog.setPositiveButton("班级管理", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The teacher role is checked again before opening class management.
				if (AppContext.getInstance().isTeacher()) {
					// 启动班级管理
					Intent intent = new Intent(UserInfoActivity.this,
							TeacherManagementActivity.class);
					UserInfoActivity.this.startActivity(intent);
				}
			}
		});
		// 点击取消按钮处理事件
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * 输入原始密码 弹出输入框
	 */
	public void checkOldPwdDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// 加载对话框布局
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.dialog_check_old_pwd, null);
		dialog.setView(layout);
		// Kept in the field so the button listener can read the typed text.
		mOldPwd = (EditText) layout.findViewById(R.id.dialog_old_pwd);

		// 点击确定按钮处理事件
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 验证用户输入的原密码的正确性
				String oldPwdStr = mOldPwd.getText().toString();
				// Reads the text only when the positive button is pressed; cancel does nothing.
				checkPwd(oldPwdStr);
			}
		});
		// 点击取消按钮处理事件
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		// 强制弹出软键盘
		mOldPwd.requestFocus();
		// Flag 1 is InputMethodManager.SHOW_IMPLICIT; focus is requested first so the keyboard
		// attaches to the password field.
		InputMethodManager inputManager = (InputMethodManager) super
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(mOldPwd, 1);
		dialog.show();
	}

	/**
	 * 验证密码
	 * 
	 * @param oldPwd
	 */
	public void checkPwd(String oldPwd) {
		// Compares the typed text with the value stored under "password" with an exact equals,
		// spaces included; on a match the password screen opens with mobile "0", otherwise an
		// error box is shown.
		String pwdStr = SpfUtils.getPreference(this, "password").toString();
		if (pwdStr.equals(oldPwd)) {
			// 密码正确，进入修改密码界面
			Intent intentName = new Intent(mContext,
					UpdateUserPwdActivity.class);
			intentName.putExtra("mobile", "0");
			mContext.startActivity(intentName);
		} else {
			// 密码不正确 提示
			showDialog("原始密码输入有误!");
		}

	}

	/**
	 * 提示弹出框
	 */
	public void showDialog(String errMsg) {
		// Generic one-button message box used for the password mismatch and the no-class message.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// 设置对话框
		dialog.setTitle("提示");
		dialog.setMessage(errMsg);
		// 点击确定按钮处理事件
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		dialog.show();

	}

	/**
	 * 性别选择
	 */
	public void imageChooseSexItem(CharSequence[] items) {

		// The dialog is kept in a field so closeDialog can cancel it; item 0 sends code 1, item 1
		// sends code 2, and the third item closes the dialog.
		imageDialog = new AlertDialog.Builder(this)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							updateSex(1);
						} else if (item == 1) {
							updateSex(2);
						} else {
							closeDialog();
						}
					}
				}).create();
		imageDialog.show();
	}

	private void updateSex(int num) {
		// The task receives the label and `user` so it can show the change when it completes.
		updateUserSexTask = new UpdateUserSexTask(this, sexText, num, user);
		updateUserSexTask.execute();
	}

	private void closeDialog() {
		imageDialog.cancel();
	}

	private StudentQuitClassTask studentQuitClassTask;

	/**
	 * 退出班级
	 */
	@Deprecated
	private void quitClass() {
		// Uses only the first class id.
		String classid = user.getClassId()[0] + "";
		studentQuitClassTask = new StudentQuitClassTask(this, classid);
		studentQuitClassTask.execute();
	}

	// 退出班级
	@Deprecated
	class StudentQuitClassTask extends BusinessTask {

		private UserApi userApi = new UserApi();

		private String classId;

		public StudentQuitClassTask(BaseActivity context, String classId) {
			super(context);
			this.classId = classId;
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			TaskResult taskResult;
			ApiDataEntity<ClassEntity> result = userApi.quitClass(context, classId);
			
			// Result 0 is success: server tags replace the login user's tags, class data is
			// cleared on both `user` and the login entity, and JoinClassButtonEvent is posted from
			// the background task.
			if(result.getResult() == 0){
				Set<String> set = result.getData().getTags();
				mApp.getLoginUserEntity().setTags(set);
				
				user.setClassId(null);
				mApp.getLoginUserEntity().setClassId(null);
				mApp.getLoginUserEntity().setSchoolName("");
				mApp.getLoginUserEntity().setClassName("");
				EventBus.getDefault().post(new JoinClassButtonEvent());
				// The name "quitClass" matches the quitClass branch of onSuccess.
				taskResult = new SuccessfulTaskResult<ApiDataEntity<ClassEntity>>(result, "quitClass");
			}else{
				taskResult = new FailedTaskResult<Object>("修改失败.");
			}

			return taskResult;
		}

		@Override
		protected void taskSuccess(TaskResult result) throws AppException {
			super.taskSuccess(result);
			// On success a toast is shown and the activity is finished.
			Toast.makeText(context, R.string.tips_feedback_success,
					Toast.LENGTH_LONG).show();
			((BaseActivity) context).finish();
		}
	}

	/**
	 * 退出登录
	 */
	private void startLogout() {
		// Type 0 falls through to the logout branch of doTask; notifications are cancelled right
		// away without waiting for the task.
		UserInfoTask userInfoTask = new UserInfoTask(this, this);
		userInfoTask.execute(0);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle("上传头像")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						// Item 0 opens the gallery (request 2) and item 1 the camera (request 1);
						// both results go on to cropping.
						if (item == 0) {
							startImagePick();
						} else if (item == 1) {
							startActionCamera();
						}
					}

				}).create();

		imageDialog.show();
	}

	/**
	 * 从相册选择
	 */
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent = Intent.createChooser(intent, "选择图片");
		// Request code 2; its result URI is passed to the cropper.
		startActivityForResult(intent, 2);
	}

	/**
	 * 从相机获取
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes into the file that getCameraTempFile also stores in origUri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 1);
	}

	/**
	 * 获取上传头像保存路径
	 * 
	 * @param uri
	 *            选取的图片Uri
	 * @return 头像Uri
	 */
	private Uri getUploadTempFile(Uri uri) {
		Uri fileUri = null;

		// Without mounted external storage a toast is shown and null is returned.
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(UserInfoActivity.this, "无法保存上传的头像，请检查SD卡是否挂载",
					Toast.LENGTH_SHORT).show();
			return fileUri;
		}

		// One-second timestamp; two crops within the same second get the same file name.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());

		// 取得所选图片的路径以确定扩展名
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		if (TextUtils.isEmpty(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(this, uri);
		}
		String ext = IoUtils.getFileFormat(thePath);
		ext = TextUtils.isEmpty(ext) ? "jpg" : ext;

		String cropFileName = "joyenglish_crop_" + timeStamp + "." + ext;
		// Side effect: repoints protraitPath and protraitFile to the crop output, which case 0 of
		// onActivityResult uploads.
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);

		cropUri = Uri.fromFile(protraitFile);
		return this.cropUri;
	}

	/**
	 * 获取拍照头像保存路径
	 * 
	 * @return 头像Uri
	 */
	private Uri getCameraTempFile() {
		Uri fileUri = null;

		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(UserInfoActivity.this, "无法保存上传的头像，请检查SD卡是否挂载",
					Toast.LENGTH_SHORT).show();
			return fileUri;
		}

		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());

		String cropFileName = "joyenglish_camera_" + timeStamp + ".jpg";
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);

		cropUri = Uri.fromFile(protraitFile);
		// Stored so that case 1 of onActivityResult can crop the photo from this file.
		origUri = this.cropUri;
		return cropUri;
	}

	/**
	 * 裁剪头像
	 * 
	 * @param data
	 */
	private void startActionCrop(Uri data) {
		// Asks the system crop action for a square crop scaled to CROP by CROP pixels, written to
		// a fresh file, with the result coming back as request 0.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		// Besides building the output URI, this call replaces protraitPath and protraitFile with
		// the crop target.
		intent.putExtra("output", getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);// 输出图片大小
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed picks, photos and crops are ignored, so the chain stops at that
		// step.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case 0:
			// Null when the activity was recreated after the avatar was tapped.
			if (userInfoTask == null) {
				userInfoTask = new UserInfoTask(this, this);
			}
			// Type 1 upload of the cropped file.
			userInfoTask.execute(1, protraitPath, protraitFile);
			break;
		case 1:
			startActionCrop(origUri);// 拍照后裁剪
			break;
		case 2:
			// The gallery returns the picked image URI in the result intent.
			startActionCrop(data.getData());// 选图后裁剪
			break;
		default:
			break;
		}

	}

	/**
	 * One task class for three jobs chosen by the first parameter; results go to this activity
	 * through TaskProcessListener.
	 */
	class UserInfoTask extends BusinessTask {

		private LoginApi loginApi = new LoginApi();
		private UserApi userApi = new UserApi();

		/**
		 * Thumbnail decoded for upload, kept until the avatar update succeeds and is then written
		 * to disk and released.
		 */
		private Bitmap protraitBitmap;

		protected UserInfoTask(BaseActivity context,
				TaskProcessListener processListener) {
			super(context, processListener);
		}

		protected void qiniuUpload(UpCompletionHandler handler)
				throws AppException {
			Map<String, String> params = new HashMap<String, String>();
			// Uploads the protraitFile field with an empty extra-parameter map; the handler
			// receives the stored key.
			QiniuHelper.upload(protraitFile, handler, params);
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			TaskResult result;
			// 1 means avatar upload, 2 means parent lookup, and any other value means logout.
			int TaskType = (Integer) params[0];
			if (TaskType == 1) {// 上传头像到服务
				String proPathStr = (String) params[1];
				File proFile = (File) params[2];

				// The upload fails early when the path is empty or the file is missing.
				if (TextUtils.isEmpty(proPathStr) || !proFile.exists()) {
					result = new FailedTaskResult<Object>("图像不存在，上传失败.");
					return result;
				}

				// If the thumbnail cannot be decoded, no upload starts and the task still returns
				// the "upload" success result.
				protraitBitmap = ImageUtils.loadImgThumbnail(proPathStr, CROP,
						CROP);
				if (protraitBitmap != null) {
					try {
						// The upload is asynchronous: doTask returns "upload" success once it has
						// started, and the avatar changes later in the completion handler.
						qiniuUpload(new UpCompletionHandler() {
							@Override
							public void complete(String key,
									ResponseInfo responseInfo,
									JSONObject response) {
								LogUtils.w(TAG, "qiniu upload error: "
										+ responseInfo.error);
								// On success the returned "key" becomes the avatar value, and the
								// avatar update call runs on a new thread instead of inside this
								// handler.
								if (responseInfo.isOK()) {
									try {
										protraitUrl = response.getString("key");
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													int retCode = userApi
															.updateAvatar(
																	context,
																	protraitUrl);
													LogUtils.w(TAG,
															"app upload error: "
																	+ retCode);
													// Return code 0 saves the thumbnail over
													// protraitPath, frees it, points the user's avatar
													// at that local file and posts UserInfoUpdateEvent,
													// which refreshes the avatar view on the main
													// thread.
													if (retCode == 0) {
														// 将图片保存至SD卡
														ImageUtils
																.saveImage(
																		context,
																		protraitPath,
																		protraitBitmap);
														ImageUtils
																.releaseBitmap(protraitBitmap);
														protraitBitmap = null;

														String imgUrl = ImageLoaderHelper
																.getSdcardUrl(protraitPath);
														user.setCurAvatar(imgUrl);
														EventBus.getDefault()
																.post(new UserInfoUpdateEvent(
																		user)); // 后台线程，采用post
														LogUtils.w(
																TAG,
																"app upload Succ: "
																		+ retCode);
													}
												} catch (Exception e) {
													LogUtils.e(
															TAG,
															e.getLocalizedMessage());
												}
											}
										}).start();
									} catch (Exception e) {
										LogUtils.e(TAG,
												e.getLocalizedMessage());
									}
								}
							}
						});
					} catch (Exception e) {
						// Reached only when starting the upload throws; the bitmap is freed and a
						// network error result is returned.
						ImageUtils.releaseBitmap(protraitBitmap);
						protraitBitmap = null;
						return new FailedTaskResult<Object>("操作失败,请检查网络!");
					}
				}
				result = new SuccessfulTaskResult<Object>(1, "upload");
			} else if(TaskType==2){
				// The parent list is returned under the name "getParents".
				ApiListEntity<UserEntity> data= userApi.findMyParent(UserInfoActivity.this.mContext);
				result = new SuccessfulTaskResult<ArrayList<UserEntity>>(data.getDataList(),"getParents");
			}else {
				// Logout order: stop push, call the logout API, mark the stored login status false
				// and delete the auto-login data, then report 0 as "logout".
				JPushHelper.stopPush();
				loginApi.logout(context);
				
				SpfUtils.updateUserLoginStatu(UserInfoActivity.this.mContext, false);
				//自动登录功能的取消
				SpfUtils.deleteAutoLogin(UserInfoActivity.this.mContext);
				result = new SuccessfulTaskResult<Object>(0, "logout");
			}
			return result;
		}

	}

	@Override
	public void onComplete(Object... params) throws AppException {

	}

	@Override
	public void onFailed(Object... params) throws AppException {

	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		// params[0] carries the task's result value; params[1] is an array whose first element is
		// the result name.
		if (params != null) {
			Object[] otherParams = (Object[]) params[1];
			String typeParam = (String) otherParams[0];

			if ("getParents".equals(typeParam)) {
				// Any parent found means bound: the red dot is hidden, the bound flag is stored
				// and BindParentEvent is posted.
				ArrayList<UserEntity> parents = (ArrayList<UserEntity>) params[0];
				if (parents.size() > 0) {
					/*
					 * 通知更新绑定家长按钮的红点
					 * */
					noBindParentImg.setVisibility(View.GONE);
					//1表示已经绑定过
					SpfUtils.saveString(UserInfoActivity.this, "parent_is_bind", "1", 
							AppContext.getLoginWxId()+"");
					EventBus.getDefault().post(new BindParentEvent()); 
					
					
					parentsText.setVisibility(View.VISIBLE);
					// With two or more parents the first two names are joined, e.g. "爸爸 | 妈妈", and
					// the row stops responding to clicks.
					if (parents.size() > 1) {
						// 一个孩子有两个家长
						parentsText.setText(parents.get(0).getName().toString()
								+ " | " + parents.get(1).getName().toString());
						parentsLl.setOnClickListener(null);
					} else {
						// With one parent the name picks the role for a second registration: "爸爸"
						// gives 1 and any other name gives 2.
						String parentRole = parents.get(0).getName().toString();
						if(parentRole.equals("爸爸")){
							sexInt = 1;
						}else{
							sexInt = 2;
						}
						
						parentsText.setText(parents.get(0).getName().toString());
					}
				} else {
					
					// With no parents the red dot depends on the stored flag, which a tap on the
					// bind-parent row also sets.
					String isbindparent = SpfUtils.getString(UserInfoActivity.this, "parent_is_bind",AppContext.getLoginWxId()+"");
					if(!"1".equals(isbindparent)){
						noBindParentImg.setVisibility(View.VISIBLE);			
					}else{
						noBindParentImg.setVisibility(View.GONE);
					}
					parentsText.setVisibility(View.GONE);
					sexInt = 0;
				}
			} else if ("logout".equals(typeParam)) {
				int suc = (Integer) params[0];
				// Result 0 closes every activity and opens the login screen.
				if (suc == 0) {
					AppManager.getAppManager().finishAllActivity();
					startActivity(LoginActivity.class);
				}

			} else if ("quitClass".equals(typeParam)) {
				// Clears the class and school labels, then refreshes the class buttons elsewhere
				// through JoinClassButtonEvent.
				classText.setText("");
				schoolText.setText("");
				// 班级按钮的变化
				EventBus.getDefault().post(new JoinClassButtonEvent());
			}
		}

	}

	@Override
	protected void renderPage() {
		// 获取家长信息
		UserInfoTask userInfoTask = new UserInfoTask(this, this);
		userInfoTask.execute(2);

		super.showContent();
	}

	@Override
	protected int getMenuTitleResId() {
		return R.string.pageMenu_user_center;
	}

	@Override
	protected void initContentView(View contentView) {

		// Must run first: it assigns rl_receiptaddress and the labels used below.
		initUserInfo(contentView);

		// 代号
		View codeView = contentView.findViewById(R.id.layout_user_info_4);
		
		View codeLine = contentView.findViewById(R.id.line1);
		//绑定家长按钮，对老师隐藏
		parentsLl = contentView.findViewById(R.id.layout_user_info_10);

		// Students see the code row, the bind-parent row and the address row; for other roles
		// these rows are hidden and get no click listener.
		if (mApp.getLoginUserEntity().isStudent()) {

			codeView.setVisibility(View.VISIBLE);
			codeLine.setVisibility(View.VISIBLE);
			codeView.setOnClickListener(this);
			//绑定家长按钮
			parentsLl.setOnClickListener(this);

			rl_receiptaddress.setVisibility(View.VISIBLE);
			rl_receiptaddress.setOnClickListener(this);
		} else {
			codeView.setVisibility(View.GONE);
			codeLine.setVisibility(View.GONE);
			//绑定家长按钮，对老师隐藏
			parentsLl.setVisibility(View.GONE);
			
			rl_receiptaddress.setVisibility(View.GONE);
		}

		// 用户中心
		contentView.findViewById(R.id.layout_user_info_user).setOnClickListener(
				this);

		contentView.findViewById(R.id.img_user_info_avater).setOnClickListener(
				this);
		// 班级
		contentView.findViewById(R.id.layout_user_info_3).setOnClickListener(
				this);
		// 大名
		contentView.findViewById(R.id.layout_user_info_5).setOnClickListener(
				this);
		// 性别
		contentView.findViewById(R.id.layout_user_info_6).setOnClickListener(
				this);
		// Account type 1 shows the password and mobile rows with their dividers and listeners; any
		// other type hides them and leaves them without listeners.
		if (mApp.getLoginUserEntity().getAccountType() == 1) {
			contentView.findViewById(R.id.layout_user_info_7).setVisibility(
					View.VISIBLE);
			contentView.findViewById(R.id.layout_user_info_8).setVisibility(
					View.VISIBLE);
			contentView.findViewById(R.id.layout_user_info_line7)
					.setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.layout_user_info_line8)
					.setVisibility(View.VISIBLE);

			contentView.findViewById(R.id.layout_user_info_7).setOnClickListener(
					this);
			contentView.findViewById(R.id.layout_user_info_8).setOnClickListener(
					this);
		} else {
			contentView.findViewById(R.id.layout_user_info_7).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.layout_user_info_8).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.layout_user_info_line7).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.layout_user_info_line8).setVisibility(
					View.GONE);
		}
		contentView.findViewById(R.id.layout_user_info_9).setOnClickListener(
				this);

		contentView.findViewById(R.id.layout_user_info_logout)
				.setOnClickListener(this);
	}
}
