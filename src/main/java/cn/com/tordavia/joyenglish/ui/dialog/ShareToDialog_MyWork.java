/*
 * Activity shown as a window sized to 80% of the screen that presents one shared work: a summary
 * loaded by ShareTask (name, book, sex, duration, score badge), the work's recording played
 * through the inherited multi-file player, and buttons that share it to WeChat chat or Moments.
 * Sharing runs ShareToThirdTask, whose result comes back through onSuccess tagged "shareTo" with
 * the platform code, and showShare then opens OnekeyShare. Tapping the picture starts a chain of
 * album or camera (request 2 or 1), then crop (request 0), then UserInfoTask uploading the file
 * through QiniuHelper. After the upload, image holds the uploaded key and a
 * ShareWorkUpdateImageEvent sets localImage and the shown picture. EventBus registration in
 * onCreate is paired with unregistering in onDestroy.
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
 * 作业结果展示
 *
 */
public class ShareToDialog_MyWork extends MultiFilePlayActivity implements View.OnClickListener, TaskProcessListener {
	private ImageView iv_avatar, iv_sex, iv_average, img_adapter_homepage_voice, iv_exit;
	private TextView tv_name, tv_content, text_adapter_homepage_duration, tv_wechat, tv_frient;
	private ProgressBar probar_adapter_homepage;
	/**
	 * Work id from the intent extra "id"; onCreate parses it as an int, and it is passed to every
	 * share request.
	 */
	private String id;
	private ViewGroup ll_guide;
	private ShareTask shareTask;
	private ShareToThirdTask shareToThirdTask;
	private View layout_adapter_homepage_play;
	private UserInfoTask userInfoTask;
	/**
	 * origUri is the camera output that request 1 crops, and cropUri is the current crop
	 * destination; both are saved and restored across recreation.
	 */
	private Uri origUri;
	private Uri cropUri;
	/**
	 * Path and file of the picture to upload, set when the crop starts and read by
	 * onActivityResult case 0.
	 */
	private String protraitPath;
	private File protraitFile;
	/**
	 * image is the picture sent with shareWork; it starts equal to avatar and is replaced by the
	 * uploaded key after a successful upload.
	 */
	private String protraitUrl, image;
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/joyenglish/Share/MyWork";

	/**
	 * Width and height in pixels requested from the crop activity, giving a 200x200 square.
	 */
	private static final int CROP = 200;
	/**
	 * "5" while image still equals the intent avatar, "2" once it differs or avatar is null; sent
	 * with shareWork and forwarded to ShareToDialog_Down.
	 */
	private String avatarSource;
	private String avatar;
	private String sharedWxId;
	private View ll_share;
	private View viewShare;
	/**
	 * Preferred share image URL in showShare; null until a "shareTo" result or an upload event
	 * sets it.
	 */
	private String localImage = null;
	/**
	 * Entity registered with the inherited player so the play button loads this work's recording.
	 */
	private PartWorkEntity works;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Camera and crop activities can cause this activity to be recreated before
		// onActivityResult runs, so the crop state is restored here.
		if (savedInstanceState != null) {
			origUri = savedInstanceState.getParcelable("origUri");
			cropUri = savedInstanceState.getParcelable("cropUri");
			protraitPath = savedInstanceState.getString("protraitPath");
			if (protraitPath != null) {
				protraitFile = new File(protraitPath);
			}
		}
		setContentView(R.layout.activity_sharetomywork_dialog);
		iniView();

		// Needed for onEventMainThread to receive upload events; the matching unregister is in
		// onDestroy.
		EventBus.getDefault().register(this);

		float wid = 0.8f;
		float hei = 0.8f;

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * wid); // 宽度设置为屏幕的0.8
		p.height = (int) (d.getHeight() * hei); // 高度设置为屏幕的0.8
		getWindow().setAttributes(p); // 设置生效

		// Picture height is the window height divided by 2.5, e.g. a 1000 px tall window gives a
		// 400 px picture.
		ViewGroup.LayoutParams para = iv_avatar.getLayoutParams();
		para.height = (int) ((p.height) / 2.5);
		iv_avatar.setLayoutParams(para);

		if (getIntent() != null) {
			this.id = getIntent().getStringExtra("id");
			this.avatar = getIntent().getStringExtra("avatar");
			this.sharedWxId = getIntent().getStringExtra("sharedWxId");
			// Starting image equal to avatar makes avatarSource "5" until a new picture is
			// uploaded.
			image = avatar;
			ImageLoaderHelper.displayImage(iv_avatar, avatar);
		}

		// Its result arrives in onSuccess with the tag "share" and fills the summary views.
		shareTask = new ShareTask((BaseActivity) ShareToDialog_MyWork.this, ShareToDialog_MyWork.this, id);
		shareTask.execute();

		// The listener loads the recording with LoadRecordFileTask before the shared player plays
		// it.
		myPlayButton.setOnClickListener(new RecordPlayListener(ShareToDialog_MyWork.this, player) {
			protected LoadAudioFileTask getAudioFileTask(BaseActivity mContext,
					final TaskProcessListener processListener) {
				return new LoadRecordFileTask(mContext, processListener);
			}
		});
		works = new PartWorkEntity();
		// Integer.parseInt throws NumberFormatException if the "id" extra is missing or not
		// numeric, ending onCreate here.
		works.setId(Integer.parseInt(id));
		works.setSingle(true);
		super.addMyPlaybutton(works, myPlayButton);
	}

	@Override
	public void onClick(View v) {
		// This local int shadows the id field, so the work id is read as this.id below.
		int id = v.getId();
		if (id == R.id.iv_exit) {
			finish();
		} else if (R.id.iv_avatar == id) {
			// Created before the chooser so onActivityResult can reuse it; case 0 creates a new
			// one if the activity was recreated.
			userInfoTask = new UserInfoTask((BaseActivity) this, this);
			CharSequence[] items = { getString(R.string.img_from_album), getString(R.string.img_from_camera) };
			imageChooseItem(items);
		} else if (id == R.id.tv_wechat) {
			try {
				// A null avatar throws NullPointerException, which the catch turns into source
				// "2".
				if (avatar.equals(image)) {
					avatarSource = "5";
				} else {
					avatarSource = "2";
				}
			} catch (Exception e) {
				avatarSource = "2";
			}
			shareToThirdTask = new ShareToThirdTask((BaseActivity) this, this, this.id, image, avatarSource, sharedWxId);
			// The argument 1 comes back as the platform code in onSuccess and selects WeChat chat;
			// 2 below selects Moments.
			shareToThirdTask.execute(1);
		} else if (id == R.id.tv_friend) {
			try {
				if (avatar.equals(image)) {
					avatarSource = "5";
				} else {
					avatarSource = "2";
				}
			} catch (Exception e) {
				avatarSource = "2";
			}

			shareToThirdTask = new ShareToThirdTask((BaseActivity) this, this, this.id, image, avatarSource, sharedWxId);
			shareToThirdTask.execute(2);
		} else if (R.id.ll_guide == id) {
			// Stores "1" under "guide_share", keyed by the user's WeChat id, so iniView keeps the
			// guide hidden for this user.
			SpfUtils.saveString(this, "guide_share", "1", mApp.getLoginUserEntity().getWxId() + "");
			ll_guide.setVisibility(View.GONE);
			ll_guide.setOnClickListener(null);
		} else if (id == ll_share.getId()) {
			// Passes the current share state on; avatarSource is still null if neither share
			// button has been tapped yet.
			Intent intent = new Intent(this, cn.com.tordavia.joyenglish.ui.dialog.ShareToDialog_Down.class);
			intent.putExtra("id", this.id);
			intent.putExtra("image", image);
			intent.putExtra("avatarSource", avatarSource);
			intent.putExtra("sharedWxId", sharedWxId);
			intent.putExtra("localImage", localImage);
			intent.putExtra("avatar", avatar);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, 0);
		}
	}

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
		viewShare = (View) findViewById(R.id.ll_content);
		iv_average = (ImageView) findViewById(R.id.iv_average);

		text_adapter_homepage_duration = (TextView) findViewById(R.id.text_adapter_homepage_duration);
		probar_adapter_homepage = (ProgressBar) findViewById(R.id.probar_adapter_homepage);
		img_adapter_homepage_voice = (ImageView) findViewById(R.id.img_adapter_homepage_voice);
		// myPlayButton is the inherited field the player binds to; it must be set before onCreate
		// calls addMyPlaybutton.
		myPlayButton = (ViewGroup) findViewById(R.id.layout_adapter_homepage_play);

		ll_guide = (ViewGroup) findViewById(R.id.ll_guide);
		// The guide stays visible and clickable until the user taps it once.
		String guideShare = SpfUtils.getString(this, "guide_share", mApp.getLoginUserEntity().getWxId() + "");
		if ("1".equals(guideShare)) {
			ll_guide.setVisibility(View.GONE);
			ll_guide.setOnClickListener(null);
		} else {
			ll_guide.setVisibility(View.VISIBLE);
			ll_guide.setOnClickListener(this);
		}

		ll_share = (View) findViewById(R.id.ll_share);
		ll_share.setOnClickListener(this);

		// A parent account uses the current baby's sex, other accounts use the logged-in user's; a
		// sex other than 1 or 2 keeps the layout's default background.
		if (mApp.isParent()) {
			if (AppContext.getCurrentBaby().getSex() == 2) {
				myPlayButton.setBackgroundResource(R.drawable.vip_voice_girl);
			} else if (AppContext.getCurrentBaby().getSex() == 1) {
				myPlayButton.setBackgroundResource(R.drawable.vip_voice_boy);
			}
		} else if (mApp.isStudent()) {
			if (mApp.getLoginUserEntity().getSex() == 2) {
				myPlayButton.setBackgroundResource(R.drawable.vip_voice_girl);
			} else if (mApp.getLoginUserEntity().getSex() == 1) {
				myPlayButton.setBackgroundResource(R.drawable.vip_voice_boy);
			}
		} else {
			if (mApp.getLoginUserEntity().getSex() == 2) {
				myPlayButton.setBackgroundResource(R.drawable.vip_voice_girl);
			} else if (mApp.getLoginUserEntity().getSex() == 1) {
				myPlayButton.setBackgroundResource(R.drawable.vip_voice_boy);
			}
		}
	}

	@Override
	public void onComplete(Object... paramArrayOfObject) throws AppException {
		// Closes the loading progress that the base activity shows while a task runs.
		super.closeLoadingProgress();
	}

	@Override
	public void onFailed(Object... paramArrayOfObject) throws AppException {

	}
	@Override
	public void onSuccess(Object... paramArrayOfObject) throws AppException {
		if (paramArrayOfObject != null) {
			// paramArrayOfObject[0] is the result data and [1] is an array of tags: [type] for
			// "share", [type, platform code] for "shareTo".
			Object[] objs = (Object[]) paramArrayOfObject[1];
			String type = (String) objs[0];
			if ("share".equalsIgnoreCase(type)) {
				ShareEntity entity = (ShareEntity) paramArrayOfObject[0];
				tv_content.setText(entity.getBookName() + "");
				tv_name.setText("" + entity.getName());
				if ("1".equals(entity.getSex())) {
					iv_sex.setBackgroundResource(R.drawable.user_sex_man);
				} else {
					iv_sex.setBackgroundResource(R.drawable.user_sex_woman);
				}
				try {
					// Duration is in milliseconds: 125000 gives m=2, s=5 and the text 2'5"; 45000
					// gives m=0 and just 45". A non-numeric value leaves the text unchanged.
					int durailtime = Integer.parseInt(entity.getDuration());
					int m = durailtime / (1000 * 60);
					int s = (durailtime - m * 60 * 1000) / 1000;
					String string_m = (m == 0) ? "" : m + "'";
					text_adapter_homepage_duration.setText(string_m + s + "\"");
				} catch (Exception e) {

				}
				try {
					// Maps the score to a badge drawable; any failure leaves the badge unset.
					int imageid = EvalHelper.getInstance().getStatsScoreRankResIdShareBig(entity.getScore());
					iv_average.setBackgroundResource(imageid);
				} catch (Exception e) {

				}

			} else if ("shareTo".equalsIgnoreCase(type)) {
				ShareEntity entity = (ShareEntity) paramArrayOfObject[0];
				String imageurl = entity.getImageUrl();
				// Kept so showShare prefers the server image and ShareToDialog_Down receives it.
				localImage = imageurl;
				Integer TaskType = (Integer) objs[1];
				// Only codes 1 and 2 open a share; any other value does nothing.
				if (TaskType == 1) {
					showShare(true, Wechat.NAME, entity);
				} else if (TaskType == 2) {
					showShare(true, WechatMoments.NAME, entity);
				}
			}
		}
	}

	/**
	 * Image priority is localImage, then a non-empty avatar, then a fixed default image URL;
	 * silent mode with SSO disabled shares directly to the given platform.
	 */
	private void showShare(boolean silent, String platform, ShareEntity entity) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("" + entity.getTitle());
		oks.setText("");
		oks.setTitleUrl(entity.getUrl());
		if (localImage != null) {
			oks.setImageUrl(localImage);
		} else {
			if (avatar != null && avatar.length() > 0) {
				oks.setImageUrl(avatar);
			} else {
				oks.setImageUrl("http://www.share-demo.example/resoures/img/default_photo.png");
			}
		}
		Rect r = new Rect();
		oks.setUrl(entity.getUrl());
		oks.setSilent(silent);
		oks.disableSSOWhenAuthorize();

		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.show(this);
	}

	/**
	 * Writes the default avatar drawable as a PNG to a fixed path, deleting any old file first,
	 * and returns the path even if writing failed.
	 */
	public String saveBitmap() {
		Log.e(TAG, "保存图片");
		String path = "/sdcard/" + this.getPackageName() + "logo_share_img.png";
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
		try {

			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default);
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			Log.i(TAG, "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	public void imageChooseItem(CharSequence[] items) {
		// The dialog is shown before setContentView because AlertDialog installs its own layout
		// when first shown, which would replace content set earlier.
		AlertDialog imageDialog = new AlertDialog.Builder(this).create();
		imageDialog.show();
		Window window = imageDialog.getWindow();
		window.setContentView(R.layout.dialog_share_uploadavatar);
		TextView tv_photo = (TextView) window.findViewById(R.id.tv_photo);
		tv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each option starts its activity and then dismisses the chooser.
				startImagePick();
				imageDialog.dismiss();
			}
		});
		TextView tv_photograph = (TextView) window.findViewById(R.id.tv_photograph);
		tv_photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActionCamera();
				imageDialog.dismiss();
			}
		});
	}

	private void startImagePick() {
		// Request code 2 makes onActivityResult crop the picked image's Uri.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Intent wrapperIntent = Intent.createChooser(intent, "选择图片");
		startActivityForResult(wrapperIntent, 2);

	}

	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// getCameraTempFile also stores origUri, which request 1 then crops; if storage is not
		// mounted it returns null and no output Uri is given.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 1);
	}

	private Uri getUploadTempFile(Uri uri) {

		// Returns null after a toast when external storage is not mounted, so the crop gets no
		// output Uri.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
			return null;
		}

		// A second-resolution timestamp keeps file names distinct between runs.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

		// Tries a path from a non-standard Uri first, then a content query; the extension comes
		// from that path, defaulting to jpg, e.g. a .png pick gives
		// joyenglish_crop_<timestamp>.png.
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

		// 如果是标准Uri
		if (TextUtils.isEmpty(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(this, uri);
		}
		String ext = IoUtils.getFileFormat(thePath);
		ext = TextUtils.isEmpty(ext) ? "jpg" : ext;
		// 照片命名
		String cropFileName = "joyenglish_crop_" + timeStamp + "." + ext;
		// 裁剪头像的绝对路径
		protraitPath = FILE_SAVEPATH + cropFileName;
		// Overwrites the path set by getCameraTempFile, so the upload uses the cropped file rather
		// than the raw photo.
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		return cropUri;

	}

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
		// 照片命名
		String cropFileName = "joyenglish_camera_" + timeStamp + ".jpg";
		// 裁剪头像的绝对路径
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		// The camera file becomes the crop source, while the crop writes to a new file from
		// getUploadTempFile.
		origUri = this.cropUri;
		return cropUri;
	}

	private void startActionCrop(Uri data) {
		// Asks the system crop action for a 1:1 crop scaled to CROP by CROP pixels, with the
		// result delivered as request 0.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);

		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelling any step (pick, camera or crop) ends the chain here.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1:
			startActionCrop(origUri);// 拍照后裁剪
			break;
		case 0:
			// Request code 0 is the finished crop. protraitPath and protraitFile were set when the
			// crop was started. userInfoTask is created here if the activity was recreated.
			if (userInfoTask == null) {
				userInfoTask = new UserInfoTask((BaseActivity) this, this);
			}
			userInfoTask.execute(1, protraitPath, protraitFile);
			break;
		case 2:
			// The picked image's Uri comes from the result intent.
			startActionCrop(data.getData());// 选图后裁剪
			break;
		}
	}

	/**
	 * Runs on the main thread, so the view can be updated directly; localImage becomes the sdcard
	 * URL of the saved picture, which showShare then shares.
	 */
	public void onEventMainThread(final ShareWorkUpdateImageEvent event) {
		String imageUrl = event.getUpdateImageUrl();
		localImage = imageUrl;
		ImageLoaderHelper.displayImage(iv_avatar, imageUrl);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// protraitFile is not stored; onCreate rebuilds it from protraitPath.
		outState.putParcelable("origUri", origUri);
		outState.putParcelable("cropUri", cropUri);
		outState.putString("protraitPath", protraitPath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Loads the share summary for one work id; the result is tagged "share" for onSuccess.
	 */
	class ShareTask extends BusinessTask {
		private TeacherApi userApi = new TeacherApi();
		private String workId;

		protected ShareTask(BaseActivity context, TaskProcessListener processListener, String workid) {
			super(context, processListener);
			this.workId = workid;
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			ApiDataEntity<ShareEntity> shareEntity = userApi.findBookByWorkId(ShareToDialog_MyWork.this.mContext, workId);
			return new SuccessfulTaskResult<ShareEntity>(shareEntity.getData(), "share");
		}
	}

	class ShareToThirdTask extends BusinessTask {
		private TeacherApi userApi = new TeacherApi();
		private String workId;
		private String image;
		private String avatarSource;
		String sharedWxId;

		protected ShareToThirdTask(BaseActivity context, TaskProcessListener processListener, String workid,
				String image, String avatarSource, String sharedWxId) {
			super(context, processListener);
			this.workId = workid;
			this.image = image;
			this.avatarSource = avatarSource;
			this.sharedWxId = sharedWxId;
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			// The platform code passes through unchanged as the result's second tag.
			int TaskType = (Integer) params[0];
			// Registers the share on the server with the picture, its source and sharedWxId; the
			// returned entity supplies the title, link and image URL for showShare.
			ApiDataEntity<ShareEntity> shareEntity = userApi.shareWork(ShareToDialog_MyWork.this.mContext, workId, image, avatarSource,
					sharedWxId);
			return new SuccessfulTaskResult<ShareEntity>(shareEntity.getData(), "shareTo", TaskType);
		}
	}

	/**
	 * params[0] selects the mode: 1 uploads the cropped picture, 2 loads the user's parents, any
	 * other value logs out; this activity runs it only with 1.
	 */
	class UserInfoTask extends BusinessTask {
		private LoginApi loginApi = new LoginApi();
		private UserApi userApi = new UserApi();
		private Bitmap protraitBitmap;

		protected UserInfoTask(BaseActivity context, TaskProcessListener processListener) {
			super(context, processListener);
		}

		/**
		 * Uploads the activity's protraitFile field, not the file passed in params, with an empty
		 * parameter map.
		 */
		protected void qiniuUpload(UpCompletionHandler completionHandler) throws AppException {
			Map<String, String> params = new HashMap<String, String>();
			QiniuHelper.upload(protraitFile, completionHandler, params);
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			int TaskType = (Integer) params[0];
			TaskResult result;
			if (TaskType == 1) {

				final String proPathStr = (String) params[1];
				final File proFile = (File) params[2];
				// The path must be non-empty and the file must exist; otherwise the task fails
				// with a message.
				if (!TextUtils.isEmpty(proPathStr) && proFile.exists()) {
					// A 200x200 thumbnail confirms the file decodes and is the bitmap saved after
					// upload.
					protraitBitmap = ImageUtils.loadImgThumbnail(proPathStr, 200, 200);
					if (protraitBitmap != null) {
						// 上传头像到七牛
						try {
							qiniuUpload(new UpCompletionHandler() {

								@Override
								public void complete(String key, ResponseInfo info, JSONObject response) {
									LogUtils.w(TAG, "qiniu upload error: " + info.error);
									if (info.isOK()) {
										try {
											protraitUrl = response.getString("key");
											image = protraitUrl;
											System.out.println("protraitUrl==" + protraitUrl);
											// Saving and releasing the bitmap happen on a separate
											// thread, and the event then reaches the main thread
											// through onEventMainThread.
											new Thread(new Runnable() {
												@Override
												public void run() {
													try {
														ImageUtils.saveImage(context, protraitPath, protraitBitmap);
														ImageUtils.releaseBitmap(protraitBitmap);
														protraitBitmap = null;
														String imgUrl = ImageLoaderHelper.getSdcardUrl(protraitPath);
														System.out.println("imgUrl==" + imgUrl);
														EventBus.getDefault()
																.post(new ShareWorkUpdateImageEvent(imgUrl));
													} catch (Exception e) {
														LogUtils.e(TAG, e.getLocalizedMessage());
													}
												}
											}).start();

										} catch (Exception e) {
											LogUtils.e(TAG, e.getLocalizedMessage());
										}
									}
								}
							});
						} catch (Exception e) {
							// If the upload cannot start, the bitmap is released and a network
							// failure result is returned.
							ImageUtils.releaseBitmap(protraitBitmap);
							protraitBitmap = null;
							return new FailedTaskResult("操作失败,请检查网络!");
						}
					}
					// Success is returned once the upload has started; its outcome arrives later
					// in complete.
					result = new SuccessfulTaskResult<Integer>(1, "upload");
				} else {
					result = new FailedTaskResult("图像不存在，上传失败.");

				}
			} else if (TaskType == 2) {
				// Mode 2 returns the parent list tagged "getParents".
				ApiListEntity<UserEntity> parents = userApi.findMyParent(ShareToDialog_MyWork.this.mContext);
				result = new SuccessfulTaskResult<>(parents.getDataList(), "getParents");
			} else {
				// Logout stops push, calls the server, then clears the login flag and the
				// auto-login data.
				JPushHelper.stopPush();
				loginApi.logout(context);
				SpfUtils.updateUserLoginStatu(ShareToDialog_MyWork.this.mContext, false);
				SpfUtils.deleteAutoLogin(ShareToDialog_MyWork.this.mContext);
				result = new SuccessfulTaskResult<Integer>(0, "logout");
			}
			return result;
		}
	}

	@Override
	protected BusinessTask getDataLoadTask(String nextPage, Integer pageSize, Integer action) {
		return null;
	}

	@Override
	protected boolean needDefaultMenu() {
		return false;
	}

	@Override
	protected View getPlayButtonFromViewGroup(View playButtonLayout) {
		// The player animates the voice image inside the play layout; there is no progress bar or
		// mask view.
		return (ImageView) playButtonLayout.findViewById(R.id.img_adapter_homepage_voice);
	}

	@Override
	protected View getProgressBarFromViewGroup(View playButtonLayout) {
		return null;
	}

	@Override
	protected View getMaskFromViewGroup(View maskLayout) {
		return null;
	}

	@Override
	protected void startPlayButtonAnimation(View pButton, int soundResourceId) {
		pButton.setVisibility(View.VISIBLE);
		ImageView view = (ImageView) pButton;
		// The view's tag holds the running animation, so repeated start calls do not restart it.
		AnimationDrawable animDrawable = (AnimationDrawable) view.getTag();
		if (animDrawable == null) {
			view.setImageResource(R.anim.voice_playing_left);
			animDrawable = (AnimationDrawable) view.getDrawable();
			animDrawable.start();
			view.setTag(animDrawable);
		}
	}

	@Override
	protected void stopPlayButtonAnimation(View pButton) {
		pButton.setVisibility(View.VISIBLE);
		ImageView view = (ImageView) pButton;
		// Stopping clears the tag so the next start builds a new animation, then shows the static
		// voice frame.
		AnimationDrawable animDrawable = (AnimationDrawable) view.getTag();
		if (animDrawable != null) {
			animDrawable.stop();
			view.setTag(null);
		}
		view.setImageResource(R.drawable.voice_playing_f3);
	}

	@Override
	protected void initContentView(View layoutView) {
		super.initContentView(layoutView);
	}
}
