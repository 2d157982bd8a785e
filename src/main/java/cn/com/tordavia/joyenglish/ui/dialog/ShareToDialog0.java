/*
 * Shows one recorded work as a share card in a window sized to 80% of the screen, lets the user
 * play the recording, replace the card picture, and share the work to WeChat friends or Moments.
 * onCreate starts ShareTask, whose "share" result fills the name, book, sex, duration and score
 * views through onSuccess. Tapping a WeChat button runs ShareToThirdTask, whose "shareTo" result
 * opens OnekeyShare for the chosen platform. Tapping the picture leads through pick or camera,
 * then crop, then a UserInfoTask upload, which changes the shared image and posts
 * ShareWorkUpdateImageEvent for onEventMainThread to display. origUri and protraitPath are saved
 * and restored because the camera and crop screens run while this activity may be recreated.
 */
package cn.com.tordavia.joyenglish.ui.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.QiniuHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.partwork.listener.LoadAudioFileTask;
import cn.com.tordavia.joyenglish.core.partwork.listener.RecordPlayListener;
import cn.com.tordavia.joyenglish.core.partwork.task.LoadRecordFileTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.ShareEntity;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.event.ShareWorkUpdateImageEvent;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.jpush.JPushHelper;
import cn.com.tordavia.joyenglish.net.LoginApi;
import cn.com.tordavia.joyenglish.net.TeacherApi;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.partwork.MultiFilePlayActivity;
import cn.com.tordavia.joyenglish.utils.ImageUtils;
import cn.com.tordavia.joyenglish.utils.IoUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and as the TaskProcessListener for every task it
 * starts, so onSuccess must tell results apart by the tag each task attaches.
 */
public class ShareToDialog0 extends MultiFilePlayActivity implements
		View.OnClickListener, TaskProcessListener {
	/**
	 * Minimal work record holding only the parsed id and the single flag, which the inherited
	 * playback code uses to load this work's recording.
	 */
	private PartWorkEntity works;
	private View ll_share;
	/**
	 * Code sent with a share: "5" while the card still shows the avatar passed in the intent, "2"
	 * once another image has replaced it; also forwarded to ShareToDialog_Down.
	 */
	private String avatarSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output Uri and target path so a camera or crop result arriving after
		// recreation still finds its file.
		if (savedInstanceState != null) {
			origUri = savedInstanceState.getParcelable("origUri");
			protraitPath = savedInstanceState.getString("protraitPath");
			if (protraitPath != null) {
				protraitFile = new File(protraitPath);
			}
		}
		setContentView(R.layout.activity_shareto0_dialog);
		// Views must be looked up before the sizing below touches iv_avatar and before the play
		// listener is set on myPlayButton.
		iniView();
		// Registered here and unregistered in onDestroy; needed to receive the upload event posted
		// from a background thread.
		EventBus.getDefault().register(this);

		// 设置窗口
		float wid = 0.8f, hei = 0.8f;
		WindowManager m = ShareToDialog0.this.getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = ShareToDialog0.this.getWindow().getAttributes();
		// Example: on a 1080x1920 display the window becomes 864x1536.
		p.width = (int) (d.getWidth() * wid);
		p.height = (int) (d.getHeight() * hei);
		getWindow().setAttributes(p);
		ViewGroup.LayoutParams para = iv_avatar.getLayoutParams();
		// The picture takes 1/2.5 of the window height: for a 1920-pixel display, (int)(1920*0.8)
		// is 1536, and 1536/2.5 gives 614 pixels.
		para.height = (int) ((int) (d.getHeight() * hei) / 2.5);
		iv_avatar.setLayoutParams(para);

		// ------share----
		if (getIntent() != null) {
			id = getIntent().getStringExtra("id");
			avatar = getIntent().getStringExtra("avatar");
			sharedWxId = getIntent().getStringExtra("sharedWxId");
			// image starts equal to avatar, which is what makes onClick report avatarSource "5"
			// until an upload replaces it.
			this.image = this.avatar;
			ImageLoaderHelper.displayImage(iv_avatar, avatar);
		}

		// Its result arrives in onSuccess tagged "share".
		shareTask = new ShareTask(ShareToDialog0.this, ShareToDialog0.this, id);
		shareTask.execute();

		// Playback loads the work's recording through LoadRecordFileTask rather than the default
		// audio task of RecordPlayListener.
		this.myPlayButton.setOnClickListener(new RecordPlayListener(
				ShareToDialog0.this, player) {
			@Override
			protected LoadAudioFileTask getAudioFileTask(BaseActivity context,
					TaskProcessListener listener) {
				return new LoadRecordFileTask(context, listener);
			}
		});
		works = new PartWorkEntity();
		// Requires the id extra to be a decimal integer string; a null or non-numeric id makes
		// parseInt throw and onCreate fail.
		works.setId(Integer.parseInt(id));
		works.setSingle(true);

		super.addMyPlaybutton(works, myPlayButton);
	}

	/**
	 * Created on each avatar tap, or lazily in onActivityResult when the activity was recreated
	 * while cropping.
	 */
	private UserInfoTask userInfoTask;
	private ShareToThirdTask shareToThirdTask;
	private String avatar;
	private String id;// 作品id
	private String sharedWxId; // 被分享者的微信号
	private ShareTask shareTask;
	/**
	 * Image value sent with each share: the intent's avatar at first, then the key returned by a
	 * successful upload.
	 */
	private String image;

	@Override
	public void onClick(View v) {
		int idv = v.getId();
		if (idv == R.id.iv_exit) {
			finish();
		} else if (R.id.iv_avatar == idv) {
			userInfoTask = new UserInfoTask(ShareToDialog0.this,
					ShareToDialog0.this);
			CharSequence[] items = { getString(R.string.img_from_album),
					getString(R.string.img_from_camera) };
			imageChooseItem(items);
		} else if (idv == R.id.tv_wechat) {
			try {
				// avatar may be null when the intent lacked it; the resulting exception is caught
				// and treated as an uploaded image ("2").
				if (this.avatar.equals(this.image)) { // 默认图像
					this.avatarSource = "5";
				} else { // 上传的图像
					this.avatarSource = "2";
				}

			} catch (Exception e) {
				this.avatarSource = "2";
			}
			shareToThirdTask = new ShareToThirdTask(ShareToDialog0.this,
					ShareToDialog0.this, id, this.image, this.avatarSource,
					sharedWxId);
			// The argument 1 travels back in the "shareTo" result and selects WeChat friends in
			// onSuccess.
			shareToThirdTask.execute(1);
		} else if (idv == R.id.tv_friend) {
			try {
				if (this.avatar.equals(this.image)) { // 默认图像
					this.avatarSource = "5";
				} else { // 上传的图像
					this.avatarSource = "2";
				}
			} catch (Exception e) {
				this.avatarSource = "2";
			}

			shareToThirdTask = new ShareToThirdTask(ShareToDialog0.this,
					ShareToDialog0.this, id, this.image, this.avatarSource,
					sharedWxId);
			// The argument 2 selects WeChat Moments in onSuccess.
			shareToThirdTask.execute(2);
		} else if (R.id.ll_guide == idv) {
			// Marks the guide as seen for this user's WeChat id so iniView hides it on later
			// openings.
			SpfUtils.saveString(ShareToDialog0.this, "guide_share", "1",
					mApp.getLoginUserEntity().getWxId() + "");
			this.ll_guide.setVisibility(View.GONE);
			this.ll_guide.setOnClickListener(null);
		} else if (idv == this.ll_share.getId()) {
			// Hands the current share state to ShareToDialog_Down; avatarSource is whatever the
			// last WeChat or Moments tap set, or null if neither happened yet, and localImage is
			// null until a share or upload sets it.
			Intent mIntent = new Intent(ShareToDialog0.this,
					ShareToDialog_Down.class);
			mIntent.putExtra("id", id);
			mIntent.putExtra("image", this.image);
			mIntent.putExtra("avatarSource", this.avatarSource);
			mIntent.putExtra("sharedWxId", this.sharedWxId);
			mIntent.putExtra("localImage", localImage);
			mIntent.putExtra("avatar", this.avatar);
			ShareToDialog0.this.startActivity(mIntent);
			ShareToDialog0.this.overridePendingTransition(R.anim.push_up_in, 0);
		}
	}

	private ImageView iv_avatar;
	private ImageView iv_sex;
	private ImageView iv_average;
	private TextView tv_name;
	private TextView tv_content;
	private TextView tv_wechat;
	private TextView tv_frient;
	private ImageView iv_exit;
	private ViewGroup ll_guide;
	private TextView text_adapter_homepage_duration;
	private ProgressBar probar_adapter_homepage;
	private ImageView img_adapter_homepage_voice;

	/**
	 * 初始化View控件
	 */
	private void iniView() {
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		iv_exit = (ImageView) findViewById(R.id.iv_exit);
		iv_exit.setOnClickListener(this);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_content = (TextView) findViewById(R.id.tv_content);

		tv_wechat = (TextView) findViewById(R.id.tv_wechat);

		tv_frient = (TextView) findViewById(R.id.tv_friend);
		tv_wechat.setOnClickListener(this);
		tv_frient.setOnClickListener(this);
		iv_avatar.setOnClickListener(this);
		viewShare = findViewById(R.id.ll_content);

		iv_average = (ImageView) findViewById(R.id.iv_average);
		text_adapter_homepage_duration = (TextView) findViewById(R.id.text_adapter_homepage_duration);
		probar_adapter_homepage = (ProgressBar) findViewById(R.id.probar_adapter_homepage);
		img_adapter_homepage_voice = (ImageView) findViewById(R.id.img_adapter_homepage_voice);

		myPlayButton = (ViewGroup) findViewById(R.id.layout_adapter_homepage_play);

		ll_guide = (ViewGroup) findViewById(R.id.ll_guide);
		// The guide stays visible, and clickable to dismiss, until the stored flag for this user
		// equals "1".
		String guide_share = SpfUtils.getString(ShareToDialog0.this,
				"guide_share", mApp.getLoginUserEntity().getWxId() + "");
		if ("1".equals(guide_share)) {
			this.ll_guide.setVisibility(View.GONE);
			this.ll_guide.setOnClickListener(null);
		} else {
			this.ll_guide.setVisibility(View.VISIBLE);
			this.ll_guide.setOnClickListener(ShareToDialog0.this);
		}

		this.ll_share = findViewById(R.id.ll_share);
		this.ll_share.setOnClickListener(this);
		// 判断来自家长，老师，还是学生
		if (mApp.isParent()) {
			// Each role branch applies the same rule: sex 2 gets the girl background, sex 1 the
			// boy background, and any other value keeps the layout's default.
			if (AppContext.getCurrentBaby().getSex() == 2) {
				this.myPlayButton.setBackgroundResource(R.drawable.vip_voice_girl);
			} else if (AppContext.getCurrentBaby().getSex() == 1) {
				this.myPlayButton.setBackgroundResource(R.drawable.vip_voice_boy);
			}
		} else if (mApp.isStudent()) {
			if (AppContext.getCurrentBaby().getSex() == 2) {
				this.myPlayButton.setBackgroundResource(R.drawable.vip_voice_girl);
			} else if (AppContext.getCurrentBaby().getSex() == 1) {
				this.myPlayButton.setBackgroundResource(R.drawable.vip_voice_boy);
			}
		} else {
			if (AppContext.getCurrentBaby().getSex() == 2) {
				this.myPlayButton.setBackgroundResource(R.drawable.vip_voice_girl);
			} else if (AppContext.getCurrentBaby().getSex() == 1) {
				this.myPlayButton.setBackgroundResource(R.drawable.vip_voice_boy);
			}
		}
	}

	@Override
	public void onComplete(Object... params) throws AppException {
		// Closes the loading progress once a task reports completion; failures show no message
		// because onFailed does nothing.
		super.closeLoadingProgress();
	}

	@Override
	public void onFailed(Object... params) throws AppException {

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSuccess(Object... params) throws AppException {
		// params[0] carries the task's data and params[1] the array of tags it was created with;
		// "share" comes from ShareTask and "shareTo" from ShareToThirdTask, while UserInfoTask
		// tags such as "upload" match neither branch and are ignored.
		if (params != null) {
			Object[] oths = (Object[]) params[1];
			String typeParam = (String) oths[0];
			if ("share".equalsIgnoreCase(typeParam)) {
				ShareEntity entity = (ShareEntity) params[0];
				tv_content.setText(entity.getBookName() + "");
				tv_name.setText(entity.getName() + "");
				// Sex "1" shows the male icon; any other value, including null, shows the female
				// icon.
				if ("1".equals(entity.getSex())) {
					iv_sex.setBackgroundResource(R.drawable.user_sex_man);
				} else {
					iv_sex.setBackgroundResource(R.drawable.user_sex_woman);
				}

				try {
					// Duration is in milliseconds. Example: 75500 gives minute 1 and second 15,
					// shown as 1'15"; 42000 gives minute 0, so only 42" is shown. A non-numeric
					// duration is swallowed and the text stays as it was.
					int recordTime = Integer.parseInt(entity.getDuration());
					String second, minute;
					minute = recordTime / 60 / 1000 + "";
					second = recordTime % (60 * 1000) / 1000 + "";
					minute = Integer.parseInt(minute) == 0 ? "" : minute + "'";
					text_adapter_homepage_duration.setText(minute + second
							+ "\"");
				} catch (Exception e) {
				}

				// A failure in finding the score rank icon leaves the icon unchanged.
				try {
					// 根据得分，决定展示的得分图标
					int scoreID = EvalHelper.getInstance()
							.getStatsScoreRankResIdShareBig(entity.getScore());
					iv_average.setBackgroundResource(scoreID);
				} catch (Exception e) {
				}
			} else if ("shareTo".equalsIgnoreCase(typeParam)) {
				ShareEntity shareEntity = (ShareEntity) params[0];
				// 修改image
				String imageurl = shareEntity.getImageUrl();
				// The server's image URL becomes localImage, which showShare prefers over the
				// avatar.
				this.localImage = imageurl;
				Integer taskType = (Integer) oths[1];
				// taskType is the 1 or 2 passed to ShareToThirdTask.execute in onClick.
				if (taskType == 1) {// 好友分享
					showShare(true, Wechat.NAME, shareEntity);
				} else if (taskType == 2) {// 朋友圈分享
					showShare(true, WechatMoments.NAME, shareEntity);
				}
			}
		}
	}

	/**
	 * @param silent
	 *            是否为静默分享
	 * @param platform
	 *            要分享的平台。如果不想直接分享到某平台，请填写 null
	 */
	private void showShare(boolean silent, String platform, ShareEntity shareEntity) {
		OnekeyShare oks = new OnekeyShare();
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle("" + shareEntity.getTitle());
		// text是分享文本，所有平台都需要这个字段
		oks.setText("");
		oks.setTitleUrl(shareEntity.getUrl());
		// Image choice order: localImage (from a share response or upload), then a non-empty
		// avatar URL, and only when both are missing a default picture written to storage by
		// saveBitmap.
		if (localImage != null) {
			oks.setImageUrl(localImage);
		} else if (avatar != null && avatar.length() > 0) {
			oks.setImageUrl(this.avatar);
		} else {
			oks.setImagePath(saveBitmap());
		}

		Rect rect = new Rect();

		// url在微信（包括好友、朋友圈和收藏）和第三方package中使用
		oks.setUrl(shareEntity.getUrl());

		// 是否直接分享（true则直接分享）
		oks.setSilent(silent);
		// 去除sso授权
		oks.disableSSOWhenAuthorize();
		// 定制分享平台
		if (platform != null) {
			// Both callers pass a platform, so the share always targets WeChat friends or Moments.
			oks.setPlatform(platform);
		}
		// 展示
		oks.show(this);
	}

	/**
	 * 将默认头像图片保存到sdcard
	 */
	public String saveBitmap() {
		Log.e(TAG, "保存图片");
		// 有些图片没有加载出来， 就使用app 的默认图片
		String path = "/sdcard/" + this.getPackageName() + "logo_share_img.png";
		File f = new File(path);
		if (f.exists()) {
			// Any earlier copy is deleted so the file is rewritten from the current default avatar
			// resource.
			f.delete();
		}
		try {
			Bitmap bm = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.avatar_default);
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the quality value 90 does not change the output.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			Log.i(TAG, "已经保存");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// The path is returned even if writing failed, since exceptions are only printed.
		return path;
	}

	// ------个人头像上传-----

	/**
	 * 选择用户头像
	 * 
	 * @param items
	 */
	public void imageChooseItem(CharSequence[] items) {
		// The dialog is shown first and its window content replaced afterwards, because an
		// AlertDialog installs its own content when shown, which would otherwise cover the custom
		// layout.
		AlertDialog imageDialog = new AlertDialog.Builder(this).create();
		imageDialog.show();

		Window window = imageDialog.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.dialog_share_uploadavatar);
		// 从相册选择
		TextView tv_photo = (TextView) window.findViewById(R.id.tv_photo);
		tv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each choice starts its flow and dismisses the dialog; the image comes back in
				// onActivityResult.
				startImagePick();
				imageDialog.dismiss();
			}
		});

		// 拍照
		TextView tv_photograph = (TextView) window
				.findViewById(R.id.tv_photograph);
		tv_photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActionCamera();
				imageDialog.dismiss();
			}
		});
	}

	/**
	 * @description 选择图片
	 */
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The result arrives with request code 2 and the picked Uri in the returned intent's data.
		startActivityForResult(Intent.createChooser(intent, "选择图片"),
				IntentLauncher_PICK);
	}

	/**
	 * @description 从相机获取图片
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// If storage is not mounted, the output extra is null; otherwise getCameraTempFile also
		// records the file as origUri, which the CAMERA case crops instead of reading the returned
		// intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile()); // 保存原图
		startActivityForResult(intent, IntentLauncher_CAMERA);
	}

	/**
	 * @description 图片上传的临时文件
	 * @param uri
	 * @return
	 */
	private Uri getUploadTempFile(Uri uri) {
		// Returns null after a toast when external storage is not mounted; the crop intent then
		// carries a null output.
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT)
					.show();
			return null;
		}

		// 裁剪后保存到文件中
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeStamp = format.format(new Date());
		// Finds the source file's path, first for non-standard Uris, then through ImageUtils for
		// standard ones, only to copy its extension.
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

		// 如果是标准Uri
		if (TextUtils.isEmpty(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(this, uri);
		}
		String ext = IoUtils.getFileFormat(thePath);
		// Example: a picked file a.png gives joyenglish_crop_ plus a yyyyMMddHHmmss timestamp plus
		// .png; a source without an extension gets .jpg.
		ext = TextUtils.isEmpty(ext) ? "jpg" : ext;
		// 照片命名
		String cropFileName = "joyenglish_crop_" + timeStamp + "." + ext;
		// 裁剪头像的绝对路径
		protraitPath = FILE_SAVEPATH + cropFileName;
		// These fields now name the crop output, which is what the CROP case in onActivityResult
		// uploads.
		protraitFile = new File(protraitPath);

		cropUri = Uri.fromFile(protraitFile);
		return this.cropUri;
	}

	/**
	 * @description 拍照后图片的临时文件
	 * @return
	 */
	private Uri getCameraTempFile() {

		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT)
					.show();
			return null;
		}

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		// Camera files always end in .jpg, named joyenglish_camera_ plus the second-resolution
		// timestamp.
		String timeStamp = format.format(new Date());
		// 照片命名
		String cropFileName = "joyenglish_camera_" + timeStamp + ".jpg";
		// 裁剪头像的绝对路径
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);

		cropUri = Uri.fromFile(protraitFile);
		// origUri is the only field that tells onActivityResult where the photo was written, which
		// is why it is saved in onSaveInstanceState.
		origUri = this.cropUri;
		return this.cropUri;
	}

	/**
	 * @description 裁剪图片方法实现
	 * @param data
	 */
	private void startActionCrop(Uri data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");

		// getUploadTempFile runs here, before the crop starts, so protraitPath and protraitFile
		// already name the crop output when the CROP result arrives.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		// A square 1:1 box scaled to CROP, 200 by 200 pixels.
		intent.putExtra("outputX", CROP);
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);// 去黑边
		intent.putExtra("scaleUpIfNeeded", true);// 去黑边
		startActivityForResult(intent, IntentLauncher_CROP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving the flow where it stopped.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IntentLauncher_CAMERA:
				startActionCrop(origUri);// 拍照后裁剪
				break;
			case IntentLauncher_PICK:
				// data is the returned intent; its Uri is the picked image.
				startActionCrop(data.getData());// 选图后裁剪
				break;
			case IntentLauncher_CROP:
				// 上传
				if (userInfoTask == null) {
					userInfoTask = new UserInfoTask(ShareToDialog0.this,
							ShareToDialog0.this);
				}
				// Type 1 means upload; the path and file are the crop output set by
				// getUploadTempFile.
				userInfoTask.execute(1, protraitPath, protraitFile);
				break;
			}
		}
	}

	/**
	 * Current target file for camera or crop output, reassigned by each temp-file method.
	 */
	private File protraitFile;
	private String protraitPath;
	private Uri origUri;
	private Uri cropUri;
	private String protraitUrl;
	/**
	 * Picture URL last used for sharing and passed on to ShareToDialog_Down: set from each shareTo
	 * response and each upload event; null until then.
	 */
	String localImage = null;
	private View viewShare;

	// 从相册选择 照片照片
	private static final int IntentLauncher_PICK = 2;
	// 拍照
	private static final int IntentLauncher_CAMERA = 1;
	// 图片裁剪
	private static final int IntentLauncher_CROP = 0;
	// 裁剪后的图片大小
	private static final int CROP = 200;
	/** 图片保存的路径 **/
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/joyenglish/"
			+ "Share/";

	/**
	 * Three modes chosen by params[0]: 1 uploads the cropped picture, 2 loads the user's parents,
	 * any other value logs out; this class only runs mode 1.
	 */
	class UserInfoTask extends BusinessTask {
		private LoginApi loginApi = new LoginApi();
		private UserApi userApi = new UserApi();
		private Bitmap protraitBitmap;

		protected UserInfoTask(BaseActivity context,
				TaskProcessListener processListener) {
			super(context, processListener);
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			TaskResult result = null;
			int taskType = (Integer) params[0];
			if (taskType == 1) {
				String proPathStr = (String) params[1];
				File proFile = (File) params[2];
				// Mode 1 expects params[1] a path String and params[2] a File; an empty path or
				// missing file gives a failed result.
				if (!TextUtils.isEmpty(proPathStr) && proFile.exists()) {
					// If decoding returns null, nothing is uploaded but the task still reports
					// success.
					protraitBitmap = ImageUtils.loadImgThumbnail(proPathStr,
							200, 200);
					if (protraitBitmap != null) {
						// 上传服务器
						try {
							// The upload sends protraitFile, the outer field, not the File passed
							// in params.
							this.qiniuUpload(new UpCompletionHandler() {
								@Override
								public void complete(String key,
										ResponseInfo info, JSONObject response) {
									// Logs info.error on every completion, including successful
									// ones.
									LogUtils.w(TAG, "qiniu upload error: "
											+ info.error);
									// Only an OK response changes state: its key becomes
									// protraitUrl and image, so the next share sends the uploaded
									// key with avatarSource "2".
									if (info.isOK()) {
										try {
											ShareToDialog0.this.protraitUrl = response
													.getString("key");
											ShareToDialog0.this.image = ShareToDialog0.this.protraitUrl;
											System.out
													.println("protraitUrl=="
															+ ShareToDialog0.this.protraitUrl);
											// Saving and posting run on a new thread; EventBus
											// then hands the event to onEventMainThread on the
											// main thread, where the picture is shown.
											Thread t = new Thread(
													new Runnable() {
														@Override
														public void run() {

															try {
																// 保存
																ImageUtils
																		.saveImage(
																				context,
																				protraitPath,
																				protraitBitmap);
																// The bitmap is released after saving and the field
																// cleared so it is not reused.
																ImageUtils
																		.releaseBitmap(protraitBitmap);
																protraitBitmap = null;
																
																String imgUrl = ImageLoaderHelper.getSdcardUrl(protraitPath);
																System.out.println("imgUrl=="+imgUrl);
																
																// The event carries a local storage URL for
																// protraitPath, not the uploaded key; it becomes
																// localImage.
																EventBus.getDefault().post(new ShareWorkUpdateImageEvent(imgUrl));
															} catch (Exception he) {
																LogUtils.e(TAG,he.getLocalizedMessage());
															}
														}
													});
											t.start();

										} catch (Exception e) {
											LogUtils.e(TAG,
													e.getLocalizedMessage());
										}
									}
								}
							});
						} catch (Exception e) {
							// If starting the upload throws, the thumbnail is freed and a network
							// failure message is returned.
							ImageUtils.releaseBitmap(protraitBitmap);
							protraitBitmap = null;
							return new FailedTaskResult<Object>("操作失败,请检查网络!");
						}
					}
					// Reported as success whether or not the upload later reports OK.
					result = new SuccessfulTaskResult<Object>(1, "upload");
				} else {
					result = new FailedTaskResult<Object>("图像不存在，上传失败.");
				}
			} else if (taskType == 2) {
				// Mode 2 returns the parent list tagged "getParents".
				ApiListEntity<UserEntity> parents = userApi
						.findMyParent(ShareToDialog0.this.mContext);

				result = new SuccessfulTaskResult<Object>(
						parents.getDataList(), "getParents");
			} else {
				// Other modes stop push, log out, mark the stored login status false and delete
				// auto-login data before reporting "logout".
				JPushHelper.stopPush();
				loginApi.logout(context);
				// 修改登录状态
				SpfUtils.updateUserLoginStatu(ShareToDialog0.this.mContext,
						false);
				//移除自动登录信息
				SpfUtils.deleteAutoLogin(ShareToDialog0.this.mContext);
				result = new SuccessfulTaskResult<Object>(0, "logout");
			}
			return result;
		}

		protected void qiniuUpload(final UpCompletionHandler handler)
				throws AppException {
			// Uploads with an empty extra-parameter map.
			Map undefParams = new HashMap();
			QiniuHelper.upload(protraitFile, handler, undefParams);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore at the start of onCreate.
		outState.putParcelable("origUri", origUri);
		outState.putString("protraitPath", protraitPath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with register in onCreate, so no events reach a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * greenrobot EventBus calls methods named onEventMainThread on the main thread, so view
	 * updates here are allowed; the new local image also becomes localImage for the next share.
	 */
	public void onEventMainThread(ShareWorkUpdateImageEvent event) {
		String imageUrl = event.getUpdateImageUrl();
		this.localImage = imageUrl;
		ImageLoaderHelper.displayImage(iv_avatar, imageUrl);
	}

	@Override
	protected BusinessTask getDataLoadTask(String listType, Integer pageIndex,
			Integer pageSize) {
		// No paged list is loaded on this screen.
		return null;
	}

	@Override
	protected View getPlayButtonFromViewGroup(View viewGroup) {
		// 播放图标
		ImageView imgPlayButton = (ImageView) viewGroup
				.findViewById(R.id.img_adapter_homepage_voice);

		// The base playback code animates this voice icon inside the play layout.
		return imgPlayButton;
	}

	@Override
	protected View getProgressBarFromViewGroup(View viewGroup) {
		// The layout has no progress bar or mask for playback, so these return null.
		return null;
	}

	@Override
	protected View getMaskFromViewGroup(View viewGroup) {
		return null;
	}

	@Override
	protected void startPlayButtonAnimation(View v, int resID) {
		v.setVisibility(View.VISIBLE);
		// Expects v to be the ImageView from getPlayButtonFromViewGroup.
		ImageView av = (ImageView) v;
		// The running animation is cached in the view's tag; a non-null tag means it is already
		// playing, so repeated calls do not restart it.
		AnimationDrawable rocketAnimation = (AnimationDrawable) av.getTag();
		if (rocketAnimation == null) {
			av.setImageResource(R.anim.voice_playing_left);
			rocketAnimation = (AnimationDrawable) av.getDrawable();
			rocketAnimation.start();
			av.setTag(rocketAnimation);
		}
	}

	@Override
	protected void stopPlayButtonAnimation(View v) {
		v.setVisibility(View.VISIBLE);

		// Stops and clears the cached animation, then shows the static frame voice_playing_f3.
		AnimationDrawable rocketAnimation = (AnimationDrawable) v.getTag();
		if (rocketAnimation != null) {
			rocketAnimation.stop();
			v.setTag(null);
		}

		ImageView av = (ImageView) v;
		av.setImageResource(R.drawable.voice_playing_f3);
	}

	@Override
	protected boolean needDefaultMenu() {
		// The default menu is turned off for this dialog-style screen.
		return false;
	}

	@Override
	protected void initContentView(View view) {
		super.initContentView(view);
	}

	/**
	 * Registers a share of the work with the server and returns the ShareEntity used to build the
	 * WeChat share, tagged "shareTo" plus the task type so onSuccess picks friends (1) or Moments
	 * (2).
	 */
	class ShareToThirdTask extends BusinessTask {
		private TeacherApi userApi = new TeacherApi();
		private String workId;
		private String image;
		private String avatarSource;
		String sharedWxId;

		protected ShareToThirdTask(BaseActivity context,
				TaskProcessListener processListener, String workid,
				String image, String avatarSource, String sharedWxId) {
			super(context, processListener);
			this.workId = workid;
			// image and avatarSource are copied at construction, so a later upload does not change
			// a share already started.
			this.image = image;
			this.avatarSource = avatarSource;
			this.sharedWxId = sharedWxId;
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			int taskType = (Integer) params[0];
			ApiDataEntity<ShareEntity> shareEntity = userApi.shareWork(
					ShareToDialog0.this.mContext, this.workId, image,
					avatarSource, sharedWxId);
			return new SuccessfulTaskResult<Object>(shareEntity.getData(),
					"shareTo", taskType);
		}
	}

	/**
	 * Loads the work's share details by id; its result, tagged "share", fills the card in
	 * onSuccess.
	 */
	class ShareTask extends BusinessTask {

		private TeacherApi userApi = new TeacherApi();
		private String workId;

		protected ShareTask(BaseActivity context,
				TaskProcessListener processListener, String workid) {
			super(context, processListener);
			this.workId = workid;
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			ApiDataEntity<ShareEntity> shareEntity = userApi
					.findBookByWorkId(ShareToDialog0.this.mContext, this.workId);
			return new SuccessfulTaskResult<Object>(shareEntity.getData(),
					"share");
		}
	}

}
