/*
 * Shows a popup-sized activity for sharing a finished work. It loads the work's share details by
 * id and fills in the name, book, sex icon, duration and score badge, and it plays the recording
 * through the inherited multi-file player. Tapping the Wechat or moments button runs
 * ShareToThirdTask, and onSuccess passes its share entity and target to showShare, which opens the
 * ShareSDK share sheet. Tapping the avatar lets the user pick or shoot a photo; onActivityResult
 * chains this into a crop, then UserInfoTask uploads the crop to Qiniu and posts a
 * ShareWorkUpdateImageEvent that redraws the avatar. The fields image, avatar, localImage and
 * avatarSource are shared across these paths and decide which picture is shared.
 */
package cn.com.tordavia.joyenglish.ui.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShareToDialog0PassSuccess extends MultiFilePlayActivity implements View.OnClickListener,TaskProcessListener {

	private View ll_share;
	private String id;
	private String avatar;
	private TextView tv_wechat;
	private TextView tv_frient;
	private ImageView iv_avatar;
	private UserInfoTask userInfoTask;
	/**
	 * Sent to the server as the avatar source. Starts as "1" and is reset to "5" or "2" on each
	 * share tap, depending on whether image still equals the avatar extra.
	 */
	private String avatarSource = "1";
	private ShareToThirdTask shareToThirdTask;
	private ImageView iv_sex;
	private TextView tv_name;
	private TextView tv_content;
	private View viewShare;
	private ImageView iv_average;
	private TextView text_adapter_homepage_duration;
	private ProgressBar probar_adapter_homepage;
	private ImageView img_adapter_homepage_voice;
	private View layout_adapter_homepage_play;
	/**
	 * Image value sent with a share request. Starts as the avatar extra and becomes the Qiniu key
	 * after an upload gets an OK response.
	 */
	private String image;
	private ShareTask shareTask;
	private String sharedWxId;
	/**
	 * Image URL that showShare prefers. Set to the saved crop's sdcard URL by the update event,
	 * and overwritten by the image URL in each shareTo result.
	 */
	private String localImage = null;
	private ViewGroup ll_guide;
	/**
	 * Width and height in pixels requested from the crop activity.
	 */
	private static final int CROP = 200;
	/**
	 * Directory for camera captures and crop outputs. The temp-file helpers create it on demand
	 * when external storage is mounted.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/joyenglish/Share/";
	/**
	 * Camera output Uri, kept so the capture can be cropped when the camera returns. It is saved
	 * in onSaveInstanceState because the activity may be recreated while the camera runs.
	 */
	private Uri origUri;
	private Uri cropUri;
	private File protraitFile;
	/**
	 * Path of the latest camera or crop file. protraitFile is rebuilt from it after recreation,
	 * and both are passed to the upload.
	 */
	private String protraitPath;
	private String protraitUrl;
	private PartWorkEntity works;
	private ImageView iv_exit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the capture Uri and crop path saved in onSaveInstanceState, so a result that
		// arrives after recreation still finds its files.
		if (savedInstanceState != null) {
			origUri = savedInstanceState.getParcelable("origUri");
			protraitPath = savedInstanceState.getString("protraitPath");
			if (protraitPath != null) {
				protraitFile = new File(protraitPath);
			}
		}
		setContentView(R.layout.activity_shareto0_dialog);
		iniView();
		// Registered here and unregistered in onDestroy, so the upload's ShareWorkUpdateImageEvent
		// reaches onEventMainThread.
		EventBus.getDefault().register(this);
		
		// Sizes the window to 80% of the display in each dimension; a 1080 by 1920 display gives
		// 864 by 1536.
		float wid = (float) 0.8; // 窗口宽度,
		float hei = (float) 0.8; // 窗口高度，
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); 
		WindowManager.LayoutParams p = getWindow().getAttributes(); 
		p.width = (int) (d.getWidth() * wid);
		p.height = (int) (d.getHeight() * hei);
		getWindow().setAttributes(p); 
		
		// Avatar height is the window height divided by 2.5; a window height of 1536 gives 614.
		ViewGroup.LayoutParams para =  iv_avatar.getLayoutParams(); 
		para.height = (int)((int) (d.getHeight() * hei)/2.5);
		iv_avatar.setLayoutParams(para);
		
		if (getIntent() != null) {
			id = getIntent().getStringExtra("id");
			avatar = getIntent().getStringExtra("avatar");
			sharedWxId = getIntent().getStringExtra("sharedWxId");
			// image starts equal to avatar, and the share taps compare the two to pick
			// avatarSource.
			image = avatar;
			ImageLoaderHelper.displayImage(iv_avatar,avatar);
		}
		
		// Loads the share details for this work; onSuccess handles the result under the "share"
		// type.
		shareTask = new ShareTask(this, this, id);
		shareTask.execute();
		
		// The play listener loads the recording through LoadRecordFileTask before handing it to
		// the inherited player.
		myPlayButton.setOnClickListener(new RecordPlayListener(this,player) {
			@Override
			protected LoadAudioFileTask getAudioFileTask(BaseActivity context,
					TaskProcessListener listener) {
				return new LoadRecordFileTask(context, listener);
			}
		});
		// The "id" extra must be a decimal integer string, or parseInt throws and creation fails.
		// The entity is marked single and registered with the base class, so the play button plays
		// this one work.
		works =  new PartWorkEntity();
		works.setId(Integer.parseInt(id));
		works.setSingle(true);
		super.addMyPlaybutton(works,myPlayButton);
		
	}
	
	@Override
	public void onClick(View v) {
		int idv = v.getId();
		if(idv == R.id.iv_exit){
			ShareToDialog0PassSuccess.this.finish();
		}else if (R.id.iv_avatar == idv) {
			// Creates the upload task now so onActivityResult can reuse it after the crop. If the
			// activity was recreated in between, onActivityResult builds a new one.
			userInfoTask = new UserInfoTask(ShareToDialog0PassSuccess.this, this);
			CharSequence[] items = { getString(R.string.img_from_album),
					getString(R.string.img_from_camera) };
			imageChooseItem(items);
		} // 微信
		else if (idv == R.id.tv_wechat) {
			
			// avatarSource is "5" when image still equals the avatar extra and "2" otherwise. If
			// image is null, equals throws and the catch also picks "2".
			try {
				if(image.equals(avatar)){
					avatarSource = "5";
				}else{
					avatarSource = "2";
				}
			} catch (Exception e1) {

				avatarSource = "2";
			}
			
			shareToThirdTask = new ShareToThirdTask(ShareToDialog0PassSuccess.this, this,id, image, avatarSource,sharedWxId);
			// The argument 1 comes back in the result so onSuccess opens the Wechat friends
			// platform; the moments button passes 2.
			shareToThirdTask.execute(1);

		} // 朋友圈
		else if (idv == R.id.tv_friend) {
			try {
				if(image.equals(avatar)){
					avatarSource = "5";
				}else{
					avatarSource = "2";
				}
			} catch (Exception e1) {

				avatarSource = "2";
			}
			
			shareToThirdTask = new ShareToThirdTask(ShareToDialog0PassSuccess.this, this,id, image, avatarSource,sharedWxId);
			shareToThirdTask.execute(2);
			
		}else if(R.id.ll_guide == idv){
			// Stores "1" under a key tied to the logged-in user's wxId, so the guide overlay stays
			// hidden on later visits for that user only.
			SpfUtils.saveString(ShareToDialog0PassSuccess.this, "guide_passsuccess_share","1", "" + mApp.getLoginUserEntity().getWxId());
			ll_guide.setVisibility(View.GONE);
			ll_guide.setOnClickListener(null);
		}else if(idv == ll_share.getId()){
			//上传头像
			Intent intent = new Intent(ShareToDialog0PassSuccess.this, ShareToDialog_Down.class);
			// Hands the current share state to ShareToDialog_Down, including the uploaded image,
			// local image URL and avatar source.
			intent.putExtra("id", id);
			intent.putExtra("image", image);
			intent.putExtra("avatarSource", avatarSource);
			intent.putExtra("sharedWxId", sharedWxId);
			intent.putExtra("localImage", localImage);
			intent.putExtra("avatar", avatar);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, 0);
		}
		
	}

	/**
	 * Binds views and listeners. It must run before onCreate reads iv_avatar's layout params and
	 * before myPlayButton gets its listener.
	 */
	private void iniView() {
		iv_avatar = (ImageView) this.findViewById(R.id.iv_avatar);
		
		iv_exit = (ImageView) findViewById(R.id.iv_exit);
		iv_exit.setOnClickListener(this);
		
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_wechat = (TextView) this.findViewById(R.id.tv_wechat);
		tv_frient = (TextView) this.findViewById(R.id.tv_friend);
		tv_wechat.setOnClickListener(this);
		tv_frient.setOnClickListener(this);
		iv_avatar.setOnClickListener(this);
		viewShare = (View) findViewById(R.id.ll_content);
		iv_average = (ImageView) findViewById(R.id.iv_average);
		text_adapter_homepage_duration = (TextView) findViewById(R.id.text_adapter_homepage_duration);
		probar_adapter_homepage = (ProgressBar) findViewById(R.id.probar_adapter_homepage);
		img_adapter_homepage_voice = (ImageView) findViewById(R.id.img_adapter_homepage_voice);
		
		myPlayButton = (ViewGroup) findViewById(R.id.layout_adapter_homepage_play);
		//新手指导
		ll_guide = (ViewGroup) findViewById(R.id.ll_guide);
		// The guide overlay stays visible until its per-user flag reads "1"; while it is visible,
		// tapping it saves the flag and hides it.
		String guide_share = SpfUtils.getString(ShareToDialog0PassSuccess.this, "guide_passsuccess_share", "" + mApp.getLoginUserEntity().getWxId());
		if ("1".equals(guide_share)) {
			ll_guide.setVisibility(View.GONE);
			ll_guide.setOnClickListener(null);
		} else {
			ll_guide.setVisibility(View.VISIBLE);
			ll_guide.setOnClickListener(this);
		}
		
		ll_share = (View) findViewById(R.id.ll_share);
		ll_share.setOnClickListener(this);
		// The play button background follows the logged-in user's sex code, 2 or 1; any other
		// value keeps the layout's background.
		if (mApp.getLoginUserEntity().getSex() == 2) {
			myPlayButton.setBackgroundResource(R.drawable.vip_voice_girl);
		}else if (mApp.getLoginUserEntity().getSex() == 1) {
			myPlayButton.setBackgroundResource(R.drawable.vip_voice_boy);
    	}
	}

	//更新头像
	class UserInfoTask extends BusinessTask {
		/**
		 * Handles the avatar upload plus two other modes chosen by params[0]. Type 2 fetches the
		 * user's parents, and any other value logs out by stopping push, calling logout and
		 * clearing saved login state.
		 */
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
			int TaskType = (Integer) params[0];
			
			/*上传头像*/
			if (TaskType == 1) {
				// Type 1 expects params[1] to be the crop path and params[2] its File, as passed
				// from onActivityResult.
				String proPathStr = (String) params[1];
				File proFile = (File) params[2];
				if (!TextUtils.isEmpty(proPathStr) && proFile.exists()) { // 上传图像到七牛
					// Loads a thumbnail bounded by 200 by 200 for the local save; the upload
					// itself sends protraitFile.
					protraitBitmap = ImageUtils.loadImgThumbnail(proPathStr,200,200);
					if (protraitBitmap != null) {
						try {
							// The handler acts only on an OK response. It reads the key into
							// image, then on a new thread saves the thumbnail to protraitPath,
							// frees it, and posts the file's sdcard URL as an event for the main
							// thread.
							qiniuUpload(new UpCompletionHandler() {
								@Override
								public void complete(String key,
										ResponseInfo responseInfo,
										JSONObject json) {
									LogUtils.w(TAG, "qiniu upload error: "
											+ responseInfo.error);
									if (responseInfo.isOK()) {
										try {
											protraitUrl = json.getString("key");
											image = protraitUrl;
											System.out.println("protraitUrl=="+protraitUrl);
											
											new Thread(new Runnable() {
												
												@Override
												public void run() {
													try {
														ImageUtils.saveImage(context,protraitPath, protraitBitmap);
														ImageUtils.releaseBitmap(protraitBitmap);
														protraitBitmap = null;
														String imgUrl = ImageLoaderHelper.getSdcardUrl(protraitPath);
														System.out.println("imgUrl=="+imgUrl);
														 //图片
														EventBus.getDefault().post(new ShareWorkUpdateImageEvent(imgUrl));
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
							// If starting the upload throws, the thumbnail is freed and a failed
							// result is returned.
							ImageUtils.releaseBitmap(protraitBitmap);
							protraitBitmap = null;
							return new FailedTaskResult<Integer>("操作失败,请检查网络!");
						}
					}
					// Success is reported whenever the path and file exist, even if the thumbnail
					// could not be loaded. The result does not depend on what the upload handler
					// later receives.
					result = new SuccessfulTaskResult<Integer>(1, "upload");
				} else {
					result = new FailedTaskResult<Integer>("图像不存在，上传失败.");
				}
			} 
			/*家长*/
			else if (TaskType == 2) {
				ApiListEntity<UserEntity> parents = userApi.findMyParent(mContext);
				result = new SuccessfulTaskResult<List<UserEntity>>(parents.getDataList(), "getParents");
			}
			
			/*退出*/
			else {
				JPushHelper.stopPush();
				loginApi.logout(context);
				SpfUtils.updateUserLoginStatu(mContext, false);
				SpfUtils.deleteAutoLogin(mContext);
				result = new SuccessfulTaskResult<Integer>(0, "logout");
			}
			return result;
		}

		/**
		 * 上传自定义头像
		 * 
		 * @param handler
		 * @throws AppException
		 */
		protected void qiniuUpload(UpCompletionHandler handler)throws AppException {
			// Uploads the protraitFile field, not the File passed in params, with an empty
			// extra-parameter map.
			Map<String, Object> params = new HashMap<String, Object>();
			QiniuHelper.upload(protraitFile, handler, params);
		}

	}
	
	/**
	 * Fetches the share entity for a work id; its result type "share" fills in the screen.
	 */
	class ShareTask extends BusinessTask {
		private TeacherApi userApi = new TeacherApi();
		private String workId;

		protected ShareTask(BaseActivity context,TaskProcessListener processListener, String workid) {
			
			super(context, processListener);
			this.workId = workid;
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			ApiDataEntity<ShareEntity> shareEntity = userApi.findBookByWorkId(mContext, workId);
			return new SuccessfulTaskResult<ShareEntity>(shareEntity.getData(), "share");
		}
	}
	
	/**
	 * Asks the server to register a share with the chosen image, avatar source and shared wxId.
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
			this.image = image;
			this.avatarSource = avatarSource;
			this.sharedWxId = sharedWxId;
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			int TaskType = (Integer) params[0];
			ApiDataEntity<ShareEntity> shareEntity = userApi.shareWork(mContext,workId, image, avatarSource, sharedWxId);
			// onSuccess reads the target type back from otherParams[1] to pick the platform.
			return new SuccessfulTaskResult<ShareEntity>(shareEntity.getData(),"shareTo", TaskType);
		}
	}

	public void onComplete(Object... params) throws AppException {
		// Hides the loading progress after any task finishes; onFailed does nothing further.
		super.closeLoadingProgress();
	}

	public void onFailed(Object... params) throws AppException {
	}

	public void onSuccess(Object... params) throws AppException {
		if (params != null) {

			// params[1] holds the result's extra values: index 0 is the type string and, for
			// "shareTo", index 1 is the target type.
			Object[] otherParams = (Object[]) params[1];
			String typeParam = (String) otherParams[0];
			
			if ("share".equalsIgnoreCase(typeParam)) {
				
				ShareEntity entity = (ShareEntity) params[0];
				
				// Prefixing "" shows a null name as the text "null" instead of throwing.
				tv_content.setText(""+entity.getBookName());
				tv_name.setText(""+entity.getName());
				
				// Sex "1" shows the male icon; any other value, null included, shows the female
				// icon.
				if ("1".equals(entity.getSex())) {
					iv_sex.setBackgroundResource(R.drawable.user_sex_man);
				} else {
					iv_sex.setBackgroundResource(R.drawable.user_sex_woman);
				}
				try{
					// Duration is in milliseconds: 75000 gives 1 minute 15 seconds, shown as
					// 1'15", while 9000 shows only 9". A non-numeric duration is skipped and the
					// label keeps its text.
					int recordTime = Integer.parseInt(entity.getDuration());
					int minute = recordTime / (60 * 1000);
					int second = (recordTime - 60 * minute * 1000) / 1000;
					String s = (minute == 0) ? "" : minute + "'";
					text_adapter_homepage_duration.setText(s + second + "\"");
				}catch (Exception e) {
				}
				
				try{
					// Maps the score to a badge drawable; any failure leaves the badge unchanged.
					int scoreID = EvalHelper.getInstance()
							.getStatsScoreRankResIdShareBig(entity.getScore());
					iv_average.setBackgroundResource(scoreID);
				}catch (Exception e) {
				}

			}else if("shareTo".equalsIgnoreCase(typeParam)){//分享到第三方
				ShareEntity shareEntity = (ShareEntity) params[0];
				String imageurl = shareEntity.getImageUrl();
				// The server's image URL replaces localImage, so showShare uses it first.
				localImage = imageurl;
				Integer TaskType = (Integer) otherParams[1];
				//微信好友
				if (TaskType == 1) {
					this.showShare(true, Wechat.NAME, shareEntity);
				}//朋友圈
				else if (TaskType == 2) {
					this.showShare(true, WechatMoments.NAME, shareEntity);
				}
			}
		}
	}

	/************************** 单独封装ShareSDk *************************************/
	private void showShare(boolean silent, String platform, ShareEntity shareEntity) {
		// Builds a one-key share aimed at a single platform, with the title and link from the
		// entity and empty text. The image is localImage, then the avatar if non-empty, then a
		// fixed default image URL.
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(""+shareEntity.getTitle());
		oks.setText("");
		oks.setTitleUrl(shareEntity.getUrl());
		
		if (localImage != null) {
			oks.setImageUrl(localImage);
		} else {
			if (avatar != null && avatar.length() > 0) {
				oks.setImageUrl(avatar);
			} else {
				oks.setImageUrl("http://www.app.example/resoures/img/default_photo.png");
			}
		}
		
		oks.setUrl(shareEntity.getUrl());//作品url
		
		System.out.println("shareEntity.getUrl()"+shareEntity.getUrl());
		
		oks.setSilent(silent);
		oks.disableSSOWhenAuthorize();
		if (platform != null) {
			oks.setPlatform(platform);
			System.out.println("platform="+platform);
		}
		oks.show(this);
	}

	/**
	 * Writes the default avatar drawable as a PNG to a fixed path under /sdcard, replacing any old
	 * file. It returns the path even when writing failed.
	 */
	public String saveBitmap() {
		Log.e(TAG, "保存图片");
		String path = "/sdcard/" + getPackageName() + "logo_share_img.png";
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
		try {
			Bitmap bm = BitmapFactory.decodeResource(this.getResources(),R.drawable.avatar_default);
			FileOutputStream out = new FileOutputStream(f);

			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			Log.i(TAG, "已经保存");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return path;
	}

	public void imageChooseItem(final CharSequence[] items) {
		// The custom layout is set on the dialog's window after show(). Each option starts its own
		// flow and then dismisses the dialog.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_share_uploadavatar);

		TextView tv_photo = (TextView) window.findViewById(R.id.tv_photo);
		tv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startImagePick();
				alertDialog.dismiss();
			}
		});
		TextView tv_photograph = (TextView) window.findViewById(R.id.tv_photograph);
		tv_photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActionCamera();
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * 相册获取
	 */
	private void startImagePick() {
		// Request code 2 sends the picked image to the crop step in onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(Intent.createChooser(intent, "选择图片"),
				2);
	}

	/**
	 * 相机获取
	 */
	private void startActionCamera() {
		// Request code 1. The camera writes to the file from getCameraTempFile, whose Uri is kept
		// in origUri for the crop; if storage is not mounted, the helper shows a toast and the
		// extra is null.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 1);
	}

	/**
	 * 切图
	 * @param uri
	 * @return
	 */
	private Uri getUploadTempFile(Uri uri) {
		// Makes the crop output file in FILE_SAVEPATH, named from the current time and the
		// source's extension. A picked png gives joyenglish_crop_ plus the 14-digit timestamp plus
		// .png, and an unknown extension falls back to jpg. It also sets protraitPath and
		// protraitFile, which the upload reads later.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(ShareToDialog0PassSuccess.this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
			return null;
		}
		// 裁剪后保存到文件中
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		// Tries the non-standard Uri path first and falls back to getAbsoluteImagePath when that
		// is empty.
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
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		return this.cropUri;
	}

	/**
	 * 
	 * 从相机获取图片
	 * @return
	 */
	private Uri getCameraTempFile() {
		// Like getUploadTempFile, but always uses a jpg name with the camera prefix and also
		// stores the Uri in origUri so onActivityResult can crop it.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(ShareToDialog0PassSuccess.this, "无法保存上传的头像，请检查SD卡是否挂载",Toast.LENGTH_SHORT).show();
			return null;
		}
		// 照片命名
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String cropFileName = "joyenglish_camera_" + timeStamp + ".jpg";
		// 裁剪头像的绝对路径
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		this.origUri = this.cropUri;
		return this.cropUri;
	}

	/**
	 * 裁剪图像
	 * 
	 * @param data
	 */
	private void startActionCrop(Uri data) {
		// Asks the system crop activity for a square 200 by 200 output, written to the file from
		// getUploadTempFile. Request code 0 then triggers the upload.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 宽高的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);// 输出图片的宽高均为200
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);// 去黑边
		intent.putExtra("scaleUpIfNeeded", true);// 去黑边
		startActivityForResult(intent, 0);
	}

	/**
	 * Only RESULT_OK is handled, so a cancel at any step ends the flow. Codes 2 (album) and 1
	 * (camera) lead to a crop, and 0 (crop done) uploads protraitPath and protraitFile.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 裁剪完成
			case 0:
				// 上传头像
				if (userInfoTask == null) {
					userInfoTask = new UserInfoTask(ShareToDialog0PassSuccess.this, this);
				}
				userInfoTask.execute(1, protraitPath, protraitFile);
				break;
			// 相册获取
			case 2:
				// 裁剪照片
				startActionCrop(data.getData());
				break;
			case 1:
				// 相机获取
				startActionCrop(this.origUri);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs on the main thread for the event posted after an upload. The sdcard URL becomes
	 * localImage and the new avatar image.
	 */
	public void onEventMainThread(ShareWorkUpdateImageEvent event) {
		String imageUrl = event.getUpdateImageUrl();
		localImage = imageUrl;
		ImageLoaderHelper.displayImage(iv_avatar,imageUrl);
	}

	/**
	 * Saves the capture Uri and crop path that onCreate reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("origUri", origUri);
		outState.putString("protraitPath", protraitPath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Stops the animation cached in the view's tag and clears the tag so the next start builds a
	 * fresh one. It then shows a static frame.
	 */
	@Override
	protected void stopPlayButtonAnimation(View view) {
		view.setVisibility(View.VISIBLE);
		AnimationDrawable animDrawable = (AnimationDrawable) view.getTag();
		if (animDrawable != null) {
			animDrawable.stop();
			view.setTag(null);
		}
		((ImageView) view).setImageResource(R.drawable.voice_playing_f3);

	}

	@Override
	protected View getPlayButtonFromViewGroup(View layout) {
		// Returns the play icon inside the given layout; the animation methods cast the view they
		// receive to ImageView.
		return (ImageView) layout.findViewById(R.id.img_adapter_homepage_voice);
	}

	@Override
	protected BusinessTask getDataLoadTask(String type, Integer pageStart, Integer length) {
		// This screen supplies no data-load task, progress bar or mask view; these hooks return
		// null.
		return null;
	}

	@Override
	protected View getProgressBarFromViewGroup(View layout) {
		return null;
	}

	@Override
	protected View getMaskFromViewGroup(View layout) {
		return null;
	}

	@Override
	protected boolean needDefaultMenu() {
		return false;
	}
	
	@Override
	protected void initContentView(View contentView) {
		super.initContentView(contentView);
	}
	
	/**
	 * Starts the frame animation once and caches it in the tag. Later calls while the tag is set
	 * do nothing, so progress updates do not restart it.
	 */
	@Override
	protected void startPlayButtonAnimation(View view, int progress) {
		//播放动画
		view.setVisibility(View.VISIBLE);
		ImageView imageView = (ImageView) view;
		AnimationDrawable animDrawable = (AnimationDrawable) imageView.getTag();
		if (animDrawable == null) {
			imageView.setImageResource(R.anim.voice_playing_left);

			animDrawable = (AnimationDrawable) imageView.getDrawable();
			animDrawable.start();
			imageView.setTag(animDrawable);
		}
	}
}
