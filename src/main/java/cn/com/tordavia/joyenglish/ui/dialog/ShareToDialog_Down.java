package cn.com.tordavia.joyenglish.ui.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.ShareEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.net.TeacherApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Share panel that slides up from the bottom of a work's share dialog (ShareToDialog0,
 * ShareToDialog0PassSuccess, ShareToDialog_MyWork). Extras (all String): id (work id), image (the
 * share image key), avatarSource, sharedWxId, localImage (uploaded or returned image URL, may be
 * null) and avatar. A tap on a platform registers the share with the server and then shares the
 * returned page there; the panel closes with a push-up-out animation.
 */
public class ShareToDialog_Down extends BaseActivity implements View.OnClickListener,
		TaskProcessListener {

	private String id;// 作品id
	private String image;
	private String avatarSource;
	private String sharedWxId; // 被分享者的微信号
	private String localImage;
	private String avatar;

	private ShareToThirdTask shareToThirdTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_down);

		// 窗口贴在屏幕底部，宽度占满
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(p);

		if (getIntent() != null) {
			id = getIntent().getStringExtra("id");
			image = getIntent().getStringExtra("image");
			avatarSource = getIntent().getStringExtra("avatarSource");
			sharedWxId = getIntent().getStringExtra("sharedWxId");
			localImage = getIntent().getStringExtra("localImage");
			avatar = getIntent().getStringExtra("avatar");
		}

		findViewById(R.id.tv_share_down_wechat).setOnClickListener(this);
		findViewById(R.id.tv_share_down_moments).setOnClickListener(this);
		findViewById(R.id.tv_share_down_qq).setOnClickListener(this);
		findViewById(R.id.tv_share_down_cancel).setOnClickListener(this);
		findViewById(R.id.layout_share_down_outside).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int idv = v.getId();
		if (idv == R.id.tv_share_down_cancel || idv == R.id.layout_share_down_outside) {
			finish();
		} else if (idv == R.id.tv_share_down_wechat) {
			share(Wechat.NAME);
		} else if (idv == R.id.tv_share_down_moments) {
			share(WechatMoments.NAME);
		} else if (idv == R.id.tv_share_down_qq) {
			share(QQ.NAME);
		}
	}

	/**
	 * A running share request makes further taps wait for it.
	 */
	private void share(String platform) {
		if (shareToThirdTask != null && shareToThirdTask.isRunning()) {
			return;
		}
		// The opening dialog passes no avatarSource before its own share buttons were used; it is
		// then worked out as they do: "5" while the image is still the avatar, "2" for an uploaded
		// image.
		if (avatarSource == null || avatarSource.length() == 0) {
			if (avatar != null && avatar.equals(image)) { // 默认图像
				avatarSource = "5";
			} else { // 上传的图像
				avatarSource = "2";
			}
		}
		super.showLoadingDialog();
		shareToThirdTask = new ShareToThirdTask(this, this, id, image, avatarSource, sharedWxId);
		shareToThirdTask.execute(platform);
	}

	@Override
	public void onComplete(Object... params) throws AppException {
		super.closeLoadingProgress();
	}

	@Override
	public void onFailed(Object... params) throws AppException {
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		if (params != null) {
			ShareEntity shareEntity = (ShareEntity) params[0];
			Object[] oths = (Object[]) params[1];
			String platform = (String) oths[1];
			if (shareEntity != null) {
				showShare(true, platform, shareEntity);
			}
			finish();
		}
	}

	/**
	 * @param silent
	 *            是否为静默分享
	 * @param platform
	 *            要分享的平台
	 */
	private void showShare(boolean silent, String platform, ShareEntity shareEntity) {
		OnekeyShare oks = new OnekeyShare();
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle("" + shareEntity.getTitle());
		// text是分享文本，所有平台都需要这个字段
		oks.setText("");
		oks.setTitleUrl(shareEntity.getUrl());
		// The picture is the first that is set: localImage, a non-empty avatar, then the default
		// avatar written to a file.
		if (localImage != null) {
			oks.setImageUrl(localImage);
		} else if (avatar != null && avatar.length() > 0) {
			oks.setImageUrl(avatar);
		} else {
			oks.setImagePath(saveBitmap());
		}
		// url在微信（包括好友、朋友圈和收藏）和第三方package中使用
		oks.setUrl(shareEntity.getUrl());
		// 是否直接分享（true则直接分享）
		oks.setSilent(silent);
		// 去除sso授权
		oks.disableSSOWhenAuthorize();
		oks.setPlatform(platform);
		oks.show(this);
	}

	/**
	 * 将默认头像图片保存到缓存目录, returning its path.
	 */
	private String saveBitmap() {
		File f = new File(getCacheDir(), "logo_share_img.png");
		try {
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default);
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			LogUtils.e(TAG, e);
		}
		return f.getAbsolutePath();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.push_up_out);
	}

	/**
	 * Registers the share of a work (works/shareWork.action). Param: the platform name, returned
	 * after the "shareTo" tag.
	 */
	class ShareToThirdTask extends BusinessTask {
		private TeacherApi userApi = new TeacherApi();
		private String workId;
		private String image;
		private String avatarSource;
		private String sharedWxId;

		protected ShareToThirdTask(BaseActivity context, TaskProcessListener processListener,
				String workId, String image, String avatarSource, String sharedWxId) {
			super(context, processListener);
			this.workId = workId;
			this.image = image;
			this.avatarSource = avatarSource;
			this.sharedWxId = sharedWxId;
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			String platform = (String) params[0];
			ApiDataEntity<ShareEntity> shareEntity = userApi.shareWork(context, workId, image,
					avatarSource, sharedWxId);
			return new SuccessfulTaskResult<Object>(shareEntity.getData(), "shareTo", platform);
		}
	}
}
