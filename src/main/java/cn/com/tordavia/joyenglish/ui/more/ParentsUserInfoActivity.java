/*
 * Shows the logged-in parent's profile (account, name, sex, mobile, avatar and up to two children)
 * and sends each row tap to an editor screen, a chooser dialog, the password check or logout.
 * Changing the avatar is a chain of activity results: an album pick (request 2) or a camera
 * capture (request 1) leads to a square crop (request 0), and the cropped file is handed to
 * UserInfoTask for upload. The temp-file helpers write protraitPath, protraitFile and cropUri
 * before each external activity starts, and those fields are read back when its result arrives, so
 * the path and origUri are saved across recreation. UserInfoTask uploads to Qiniu and then reports
 * the returned key to the app server; a successful report posts a UserInfoUpdateEvent, which this
 * activity's EventBus handler applies to the views. The same task also performs logout.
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
import cn.com.tordavia.joyenglish.entity.common.BabyEntity;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.event.BindBabyEvent;
import cn.com.tordavia.joyenglish.event.UserInfoUpdateEvent;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.jpush.JPushHelper;
import cn.com.tordavia.joyenglish.net.LoginApi;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.LoginActivity;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.dialog.FindChildDialog;
import cn.com.tordavia.joyenglish.utils.ImageUtils;
import cn.com.tordavia.joyenglish.utils.IoUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.sharesdk.framework.ShareSDK;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人资料类
 */
public class ParentsUserInfoActivity extends ProgressActivity implements TaskProcessListener,View.OnClickListener {

	/**
	 * Side length in pixels, used both for the crop output and for the thumbnail loaded before
	 * upload.
	 */
	private static final int CROP = 200;
	/**
	 * Directory on external storage that holds both camera captures and cropped images; the
	 * temp-file helpers create it when it is missing.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/joyenglish/Portrait/";
	
	/**
	 * Where the camera writes its capture; kept in saved state because the activity may be
	 * recreated while the camera app is in front.
	 */
	private Uri origUri;
	private Uri cropUri;
	/**
	 * Latest camera or crop target, overwritten each time a temp file is chosen, so after a crop
	 * it names the cropped image that gets uploaded.
	 */
	private File protraitFile;
	private String protraitPath;
	/**
	 * Storage key returned by Qiniu, written in the upload callback and then sent to the server
	 * from a background thread.
	 */
	private String protraitUrl;
	
	private UserEntity user;
	
	private TextView nameText;
	private TextView bigNameText;
	private TextView codeText;
	private TextView sexText;
	private TextView mobileText;
	private ImageView avatarImage;
	private TextView childrenText;
	private List<BabyEntity> babys;

	private ImageView noBindParentImg;
	
	private AlertDialog imageDialog;
	
	private UpdateUserSexTask updateUserSexTask;
	/**
	 * Created when the avatar row is tapped and executed once the crop result arrives.
	 */
	private UserInfoTask userInfoTask;
	private EditText mOldPwd;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the capture path and camera Uri saved in onSaveInstanceState; cropUri is not
		// restored and is rebuilt by the next crop.
		if (savedInstanceState != null) {
			protraitPath = savedInstanceState.getString("protraitPath");
			if (protraitPath != null) {
				protraitFile = new File(protraitPath);
			}
			origUri = savedInstanceState.getParcelable("origUri");
		}
		setContentView(R.layout.activity_parents_user_info);
		// Paired with unregister in onDestroy; both onEventMainThread handlers depend on this
		// registration.
		EventBus.getDefault().register(this);
		
		ShareSDK.initSDK(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("protraitPath", protraitPath);
		outState.putParcelable("origUri", origUri);
	}
	
	private void initUserInfo(View view) {
		user = mApp.getLoginUserEntity();
		TextView accountText = (TextView)view.findViewById(R.id.text_parents_user_info_account);
		nameText = (TextView)view.findViewById(R.id.text_parents_user_info_name);
		sexText = (TextView)view.findViewById(R.id.text_parents_user_info_sex);
		mobileText = (TextView)view.findViewById(R.id.text_parents_user_info_mobile);
		bigNameText = (TextView)view.findViewById(R.id.text_parents_user_info_viewname);
		childrenText = (TextView)view.findViewById(R.id.text_user_child_name);
		noBindParentImg = (ImageView)view.findViewById(R.id.img_new);
		// Sex codes 1 and 2 get fixed labels; any other code falls back to the description the
		// server sent.
		if (user.getSex() == 1) {
			sexText.setText("爸爸");
        } else if (user.getSex() == 2) {
        	sexText.setText("妈妈");
        } else {
        	sexText.setText(user.getSexDesc());
        }
		
		if (!TextUtils.isEmpty(user.getCode()) && codeText != null) {
			codeText.setText(user.getCode().trim());
		}
		accountText.setText(user.getLoginCode().trim());
		// A null Chinese name shows as empty text in both the row and the large header.
		nameText.setText(user.getChinaName() == null ? "" : user.getChinaName().trim());
		bigNameText.setText(user.getChinaName() == null ? "" : user.getChinaName().trim());

		if (!TextUtils.isEmpty(user.getMobile())) {
			mobileText.setText(user.getMobile().trim());
		}
		avatarImage = (ImageView)view.findViewById(R.id.img_parents_user_info_avater);
		if (!TextUtils.isEmpty(user.getCurAvatar())) {
			ImageLoaderHelper.displayImage(avatarImage, user.getCurAvatar().trim());
		}
		
		initBaby();
	}
	
	
	/**
	 * Shows at most the first two children's names joined by "、", e.g. three children A, B and C
	 * show "A、B"; an empty list leaves the text blank. It reads the app's current login user, so a
	 * BindBabyEvent re-runs it to pick up new bindings.
	 */
	private void initBaby(){
		babys = mApp.getLoginUserEntity().getChildren();
		String babyStr = "";
		int size = babys.size();
		if(size == 1){
			 babyStr =  babys.get(0).getName();
		} else if(size > 1){
			 babyStr =  babys.get(0).getName() + "、" + babys.get(1).getName() ;
		}
		childrenText.setText(babyStr);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_parents_user_info_user:
		case R.id.img_parents_user_info_avater:
			// A fresh task is prepared here so that onActivityResult can run the upload with it
			// after the crop finishes.
			userInfoTask = new UserInfoTask(this, this);
			CharSequence[] items = { getString(R.string.img_from_album), getString(R.string.img_from_camera) };
			imageChooseItem(items);
			break;
		case R.id.layout_parents_user_info_2:
			Intent intent = new Intent(mContext, UpdateUserInfoActivity.class);
			intent.putExtra("isUpdateName", true);
			mContext.startActivity(intent);
			break;
		case R.id.layout_parents_user_info_3:
			// Item order matters: imageChooseSexItem maps index 0 to sex code 1 and index 1 to
			// code 2, and the last item only closes the dialog.
			CharSequence[] items2 = { "爸爸", "妈妈", getString(R.string.img_from_close) };
			imageChooseSexItem(items2);
			break;
		case R.id.layout_parents_user_info_4:
			Intent intent4 = new Intent(mContext, UpdateUserMobileActivity.class);
			mContext.startActivity(intent4);
			break;
		case R.id.layout_parents_user_info_5:
			checkOldPwdDialog();
			break;
		case R.id.layout_parents_user_info_6:
			Intent intent6 = new Intent(mContext, FindChildDialog.class);
			mContext.startActivity(intent6);
			break;
		case R.id.layout_parents_user_info_logout:
			startLogout();
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	

	/**
	 * Applies only the non-empty fields of the incoming entity, so a partial update, such as the
	 * avatar-only event posted after an upload, leaves the other views unchanged. A new name also
	 * replaces the cached user's nickname.
	 */
	public void onEventMainThread(UserInfoUpdateEvent event) {
		UserEntity userEntity = event.getmUserEntity();
		
		//个人档案修改
		if (!TextUtils.isEmpty(userEntity.getChinaName())) {
			nameText.setText(userEntity.getChinaName().trim());
			bigNameText.setText(userEntity.getChinaName());
			user.setChinaName(userEntity.getChinaName());
			user.setNickName(userEntity.getChinaName());
		} 
		if (!TextUtils.isEmpty(userEntity.getCode()) && codeText != null) {
			codeText.setText(userEntity.getCode().trim());
		}
		if (!TextUtils.isEmpty(userEntity.getMobile())) {
			mobileText.setText(userEntity.getMobile().trim());
		}
		if (!TextUtils.isEmpty(userEntity.getCurAvatar())) {
			ImageLoaderHelper.displayImage(avatarImage, userEntity.getCurAvatar());
		}
		// Any sex code other than 2 is normalized to 1 with the father label; the event's
		// description only serves as a presence check.
		if (!TextUtils.isEmpty(userEntity.getSexDesc())) {
			if (userEntity.getSex() == 2) {
				user.setSexDesc("妈妈");
				user.setSex(2);
			} else {
				user.setSexDesc("爸爸");
				user.setSex(1);
			}
			sexText.setText(user.getSexDesc());
		}
	}
	
	public void onEventMainThread(BindBabyEvent event) {
		//孩子绑定
		initBaby();
	}
	
	//弹出确认密码框
	public void checkOldPwdDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_check_old_pwd, null);
		dialog.setView(layout);
		// Reassigned on every call, so the positive button reads the field of the dialog that was
		// just built.
		mOldPwd = (EditText) layout.findViewById(R.id.dialog_old_pwd);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String oldPwdStr = mOldPwd.getText().toString();
				checkPwd(oldPwdStr);
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		mOldPwd.requestFocus();
		// The string service name is the input method manager; flag 1 asks for the keyboard
		// implicitly, before the dialog is shown.
		InputMethodManager inputManager = (InputMethodManager) super.getSystemService("input_method");
		inputManager.showSoftInput(mOldPwd, 1);
		
		dialog.show();
	}
	
	//判断密码是否正确，正确则进行页面跳转
	public void checkPwd(String oldPwd){
		// Compares against the password stored in preferences, ignoring case. On a match the
		// change-password screen opens with the mobile extra "0"; otherwise an error dialog
		// appears.
		String pwdStr = SpfUtils.getPreference(this, "password").toString();
		if(pwdStr.equalsIgnoreCase(oldPwd)){
			Intent intent = new Intent(mContext, UpdateUserPwdActivity.class);
			intent.putExtra("mobile", "0");
			mContext.startActivity(intent);
		}else{
			showDialog("原始密码输入有误!");
		}
	}
	
	//弹出提示框
	public void showDialog(String errMsg){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage(errMsg);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create();
		dialog.show();
	}
	
	/**
	 * 设置性别选择框
	 * @param items
	 */
	public void imageChooseSexItem(CharSequence[] items) {
		// Stored in the field so closeDialog can cancel it; imageChooseItem uses a local variable
		// of the same name, so only this dialog is reachable through the field.
		imageDialog = new AlertDialog.Builder(this)
			.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						updateSex(1);
					} else if (item == 1) {
						updateSex(2);
					} else {
						closeDialog();
					}
				}
			})
			.create();
		imageDialog.show();
	}
	
	private void updateSex(int sex) {
		// Passes sexText and the shared user entity so the task can update them itself; nothing in
		// this activity changes the label after choosing.
		updateUserSexTask = new UpdateUserSexTask(this, sexText, sex, user);
		updateUserSexTask.execute();
	}
	
	private void closeDialog(){
		imageDialog.cancel();
	}
	
	//退出
	private void startLogout() {
		// Type 0 selects the logout branch of doTask. Notifications are cleared right away without
		// waiting for the task, and the jump to the login screen happens later in onSuccess.
		new UserInfoTask(this, this).execute(0);

		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
	
	private void startClose() {
		AppManager.getAppManager().AppExit(this);
	}
	
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this)
			.setTitle("上传头像")
			.setIcon(android.R.drawable.btn_star)
			.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						startImagePick();
					} else if (item == 1) {
						startActionCamera();
					}
				}
			})
			.create();
		imageDialog.show();
	}

	/**
	 *  从相册获取图片
	 */
	private void startImagePick() {
		// Request code 2; the picked image's Uri arrives in onActivityResult and goes straight to
		// cropping.
		startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				"选择图片"), 2);
	}
	
	/**
	 * 拍照获取图片
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// getCameraTempFile also sets origUri, which the request-1 result later crops; if storage
		// is not mounted, this extra is null.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 1);
	}

	/**
	 * Chooses the crop output file and makes it the current portrait target. The extension comes
	 * from the source image's path, resolving a non-standard Uri first and a content Uri second,
	 * and falls back to jpg. This gives a name of joyenglish_crop_ plus a 14-digit yyyyMMddHHmmss
	 * stamp and the extension. Returns null after a toast when external storage is not mounted.
	 */
	private Uri getUploadTempFile(Uri uri) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
			return null;
		}
		
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		
		// 如果是标准Uri
		if (TextUtils.isEmpty(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(this, uri);
		}
		
		String ext = IoUtils.getFileFormat(thePath);
		if(TextUtils.isEmpty(ext)){
			ext = "jpg";
		}
		String cropFileName = "joyenglish_crop_" + timeStamp + "." + ext;
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		
		cropUri = Uri.fromFile(protraitFile);
		return this.cropUri;
	}
	
	/**
	 * Handles the directory the same way as getUploadTempFile, but always names a .jpg capture
	 * file and records it as origUri, because the request-1 result is cropped from origUri rather
	 * than from the returned intent.
	 */
	private Uri getCameraTempFile() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
			return null;
		}
		
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String cropFileName = "joyenglish_camera_" + timeStamp + ".jpg";
		
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		
		cropUri = Uri.fromFile(protraitFile);
		this.origUri = this.cropUri;
		return this.cropUri;
	}
	
	/**
	 * 拍照后裁剪
	 * 
	 * @param data 原始图片
	 */
    private void startActionCrop(Uri data) {
        // Request code 0; the crop writes a CROP by CROP square into the file chosen by
        // getUploadTempFile, which protraitPath then points at.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP);// 输出图片大小
        intent.putExtra("outputY", CROP);
        intent.putExtra("scale", true);// 去黑边
        intent.putExtra("scaleUpIfNeeded", true);// 去黑边
		startActivityForResult(intent, 0);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving the chain at whatever step it had
		// reached.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// The task is null when the activity was recreated during the pick, camera or
				// crop, so a new one is made. Its arguments are type 1, the cropped path and the
				// cropped file.
				if (userInfoTask == null) {
					userInfoTask = new UserInfoTask(this, this);
				}
				userInfoTask.execute(1, protraitPath, protraitFile);
				break;
			case 1:
				startActionCrop(origUri);// 拍照后裁剪
				break;
			case 2:
				startActionCrop(data.getData());// 选图后裁剪
				break;
			}
		}
	}

	@Override
	public void onComplete(Object ... params) throws AppException {
	}
	@Override
	public void onFailed(Object ... params) throws AppException {
	}
	@Override
	public void onSuccess(Object ... params) throws AppException {
		// Expects the second parameter to be an array whose first element is the result type
		// string. Only "logout" is acted on, closing every activity and opening the login screen;
		// an upload needs nothing here because the view is updated through the event.
		if (params != null) {
			String typeParam = (String)((Object[])params[1])[0];
			if ("logout".equals(typeParam)) {
				AppManager.getAppManager().finishAllActivity();
				startActivity(LoginActivity.class);
			}
		}
	}
	
	@Override
	protected void renderPage() {
		super.showContent();
	}
	
	@Override
	protected int getMenuTitleResId() {
		return R.string.pageMenu_user_center;
	}

	@Override
	protected void initContentView(View contentView) {
		initUserInfo(contentView);

		contentView.findViewById(R.id.layout_parents_user_info_user).setOnClickListener(this);
		contentView.findViewById(R.id.img_parents_user_info_avater).setOnClickListener(this);
		contentView.findViewById(R.id.layout_parents_user_info_2).setOnClickListener(this);
		contentView.findViewById(R.id.layout_parents_user_info_3).setOnClickListener(this);
		// Only account type 1 can edit its mobile and password; for other types those rows and
		// their icons are removed from the layout.
		if(mApp.getLoginUserEntity().getAccountType() == 1){
			contentView.findViewById(R.id.layout_parents_user_info_4).setOnClickListener(this);
			contentView.findViewById(R.id.layout_parents_user_info_5).setOnClickListener(this);
		}else{
			contentView.findViewById(R.id.layout_parents_user_info_4).setVisibility(View.GONE);
			contentView.findViewById(R.id.image_parents_user_info_4).setVisibility(View.GONE);
			contentView.findViewById(R.id.layout_parents_user_info_5).setVisibility(View.GONE);
			contentView.findViewById(R.id.image_parents_user_info_5).setVisibility(View.GONE);
		}

		contentView.findViewById(R.id.layout_parents_user_info_6).setOnClickListener(this);
		contentView.findViewById(R.id.layout_parents_user_info_logout).setOnClickListener(this);
	}
	
	/**
	 * Background job with two modes chosen by its first argument: 1 uploads the avatar given a
	 * path and a file, and any other value logs out. Results go to the outer activity as
	 * TaskProcessListener.
	 */
	class UserInfoTask extends BusinessTask {
		
		/**
		 * Shared between doTask and the upload callback thread, which saves and releases it only
		 * after the server accepts the new avatar.
		 */
		private Bitmap protraitBitmap;
		private LoginApi loginApi = new LoginApi();
		private UserApi userApi = new UserApi();
		
		protected UserInfoTask(BaseActivity context, TaskProcessListener processListener) {
			super(context, processListener);
		}

		/**
		 * Uploads protraitFile, the outer activity's current target, rather than the file passed
		 * to doTask; the params map is empty.
		 */
		protected void qiniuUpload(UpCompletionHandler handler) throws AppException {
			Map params = new HashMap();
			QiniuHelper.upload(protraitFile, handler, params);
		}
		
		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			TaskResult result;
			int taskType = (Integer)params[0];
			if (taskType == 1) {
				String proPathStr = (String)params[1];
				final File proFile = (File)params[2];
				//用户头像
				if (!TextUtils.isEmpty(proPathStr) && proFile.exists()) {
					// Thumbnail at CROP by CROP; this bitmap is what gets saved locally once the
					// server confirms the avatar.
					protraitBitmap = ImageUtils.loadImgThumbnail(proPathStr, CROP, CROP);
					if (protraitBitmap != null) {
						try {  
							// The upload is asynchronous: doTask returns the "upload" success as
							// soon as the upload is started, and the new avatar appears only when
							// the callback chain below finishes.
							qiniuUpload(new UpCompletionHandler() {
								
								@Override
								public void complete(String key, ResponseInfo responseInfo, JSONObject json) {
									LogUtils.w(TAG, "qiniu upload error: " + responseInfo.error);
									// On success the JSON "key" becomes the avatar reference, and
									// updateAvatar is run on a separate thread rather than inside
									// the callback.
									if (responseInfo.isOK()) {
										try {
											protraitUrl = json.getString("key");
									        new Thread(new Runnable() {
												
												@Override
												public void run() {
													try {
														int retCode = userApi.updateAvatar(context, protraitUrl);
														LogUtils.d(TAG, "app upload error: " + retCode);
														// Return code 0 means accepted. The bitmap is
														// written to protraitPath and released, and the
														// cached user is pointed at the local file, so the
														// posted event refreshes the avatar from disk.
														if (retCode == 0) {//成功
															//上传头像成功
															ImageUtils.saveImage(context, protraitPath, protraitBitmap);
															ImageUtils.releaseBitmap(protraitBitmap);
															protraitBitmap = null;
															
					                                        String imgUrl = ImageLoaderHelper.getSdcardUrl(protraitPath);
															//更新内存中的头像图片
															user.setCurAvatar(imgUrl);
															EventBus.getDefault().post(new UserInfoUpdateEvent(user));
														}
													} catch (IOException e) {
														e.printStackTrace();
													} catch (AppException e) {
														e.printStackTrace();
													}
												}
											}).start();
										} catch (Exception e) {
				                            LogUtils.e(TAG, e.getLocalizedMessage());
										}
									}
								}
							});
			            } catch (Exception ex) {
			            	// Only exceptions thrown while starting the upload land here; the
			            	// bitmap is released and a network-failure result is returned.
			            	ImageUtils.releaseBitmap(protraitBitmap);
			            	protraitBitmap = null;
							return new FailedTaskResult<String>("操作失败,请检查网络!");
			            } 
					}
					result  = new SuccessfulTaskResult<String>(1, "upload"); 
				} else {
					// A missing path or file fails without contacting the server.
					result = new FailedTaskResult<String>("图像不存在，上传失败.");
				}
			} else {
				// Logout order is: stop push, tell the server, then clear the stored login status
				// and auto-login. The "logout" type in the result triggers the screen change in
				// onSuccess.
				JPushHelper.stopPush();
				loginApi.logout(context);
				SpfUtils.updateUserLoginStatu(mContext, false);
				SpfUtils.deleteAutoLogin(mContext);
				result  = new SuccessfulTaskResult<String>(0, "logout"); 
			}
			return result;
		}
	}

}
