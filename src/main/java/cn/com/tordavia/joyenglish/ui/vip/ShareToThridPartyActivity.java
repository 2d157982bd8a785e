/*
 * Shows share, export and delete actions for one certificate whose id and image bytes arrive as
 * "id" and "bitmap" extras in the launching intent. Export writes the decoded bitmap as a
 * timestamped PNG under DCIM and asks the media scanner to index it. Delete and the four share
 * buttons start tasks that report back through onSuccess or onFailed, since the activity is their
 * TaskProcessListener. onSuccess reads a type tag from datas[1]: "2" closes this screen and
 * MyCertificateDetailActivity, while "shareto" opens OnekeyShare or the Tencent SDK for the chosen
 * channel. QQ share results come back through onActivityResult to ShareListener.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.AppManager;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.ShareCertificateEntity;
import cn.com.tordavia.joyenglish.ui.vip.task.DeleteMyCertificateTask;
import cn.com.tordavia.joyenglish.ui.vip.task.ShareCertificateTask;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareToThridPartyActivity extends BaseActivity implements
		View.OnClickListener, TaskProcessListener {

	/**
	 * Created in regToQQ during onCreate; qq() uses it without a null check, so regToQQ must run
	 * first.
	 */
	private Tencent mTencent;
	/**
	 * Replaced on every share click, so only the latest task stays referenced.
	 */
	private ShareCertificateTask shareTask;
	/**
	 * Used only to build the export file name, for example "yyyy-MM-dd HH:mm:ss" plus ".png".
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Each tag is passed to ShareCertificateTask.execute and compared again in onSuccess against
	 * datas2[1]. The string values, not the constant names, must match on both paths.
	 */
	private final String SHARE_QQ = "QQ";
	private final String SHARE_WECHAT = "WECHAT";
	private final String SHARE_QQSPACE = "QQSPACE";
	private final String SHARE_FRIENDcIRCLE = "FRIENDCIRLCE";

	private final String Q_APPID = "YOUR_QQ_APP_ID";

	private View llCancel;

	private TextView tvCancel;

	private TextView tvFrientCircle;

	private TextView tvWechat;

	private TextView tvQQ;

	private TextView tvQQSpace;

	private TextView tvDelete;

	private TextView tvExport;

	/**
	 * Stays null when the extra is missing or cannot be decoded, and then export takes the failure
	 * toast branch.
	 */
	private Bitmap mBitmap;

	/**
	 * Sent to both the delete and share tasks as a decimal string, for example 42 becomes "42".
	 */
	private int mCertificateId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_to_thrid_party);

		// Runs before the extras are read, so mTencent exists even if decoding fails.
		this.regToQQ();
		if (getIntent() != null) {
			mCertificateId = getIntent().getExtras().getInt("id");
			// If "bitmap" is absent, data.length throws and the empty catch leaves mBitmap null.
			// Undecodable bytes make decodeByteArray return null instead.
			try {
				byte[] data = getIntent().getByteArrayExtra("bitmap");
				mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (Exception e) {
			}
		}
		initView();
	}

	private void initView() {
		llCancel = findViewById(R.id.ll_cancel);
		llCancel.setOnClickListener(this);

		tvExport = (TextView) findViewById(R.id.tv_export);
		tvExport.setOnClickListener(this);

		tvDelete = (TextView) findViewById(R.id.tv_delete);
		tvDelete.setOnClickListener(this);

		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(this);

		// The four share buttons use the same listener, and onClick tells them apart by view id.
		tvWechat = (TextView) findViewById(R.id.tv_wechat);
		tvFrientCircle = (TextView) findViewById(R.id.tv_frient_circle);
		tvQQ = (TextView) findViewById(R.id.tv_qq);
		tvQQSpace = (TextView) findViewById(R.id.tv_qq_space);

		tvWechat.setOnClickListener(this);
		tvFrientCircle.setOnClickListener(this);
		tvQQ.setOnClickListener(this);
		tvQQSpace.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_cancel:
			finish();
			break;
		case R.id.tv_export:
			Date currentTime = new Date();
			String currentTimeStr = mFormat.format(currentTime);
			// Saving needs both a bitmap and a true result from ScreenShot.save. Otherwise the
			// failure toast shows and the activity stays open.
			String filePath = Environment.getExternalStorageDirectory()
					+ "/DCIM/" + currentTimeStr + ".png";
			File file = new File(filePath);
			if (mBitmap != null && ScreenShot.save(this, file, mBitmap)) {
				// The scan broadcast lets the gallery pick up the new file without a rescan.
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(file);
				intent.setData(uri);
				sendBroadcast(intent);
				Toast.makeText(this, "成功保存到图库", Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(this, "保存到图库失败", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.tv_delete:
			// onSuccess and onFailed close this dialog.
			super.showLoadingDialog();
			new DeleteMyCertificateTask(this, this, mCertificateId + "")
					.execute();
			break;
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_wechat:
			// The channel tag passed to execute comes back in onSuccess and picks the share
			// platform.
			shareTask = new ShareCertificateTask(this, this, mCertificateId
					+ "");
			shareTask.execute(SHARE_WECHAT);
			break;
		case R.id.tv_frient_circle:
			shareTask = new ShareCertificateTask(this, this, mCertificateId
					+ "");
			shareTask.execute(SHARE_FRIENDcIRCLE);
			break;
		case R.id.tv_qq:
			shareTask = new ShareCertificateTask(this, this, mCertificateId
					+ "");
			shareTask.execute(SHARE_QQ);
			break;
		case R.id.tv_qq_space:
			shareTask = new ShareCertificateTask(this, this, mCertificateId
					+ "");
			shareTask.execute(SHARE_QQSPACE);
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// 0 means the activity that is revealed gets no enter animation, and this one leaves with
		// push_up_out.
		overridePendingTransition(0, R.anim.push_up_out);
	}

	@Override
	public void onComplete(Object... datas) throws AppException {

	}

	@Override
	public void onFailed(Object... datas) throws AppException {
		// Hides the dialog opened for delete.
		super.closeLoadingProgress();
	}

	@Override
	public void onSuccess(Object... datas) throws AppException {
		super.closeLoadingProgress();
		if (datas == null) {
			return;
		}
		// Assumes datas[1] is an Object[] holding the type tag at index 0 and, for shares, the
		// channel tag at index 1.
		Object[] datas2 = (Object[]) datas[1];
		String type = (String) datas2[0];
		// Type "2" also closes MyCertificateDetailActivity through AppManager, so the user does
		// not return to that screen.
		if ("2".equals(type)) {
			showToast("删除成功");
			finish();
			AppManager.getAppManager().finishActivity(
					MyCertificateDetailActivity.class);
		} else if ("shareto".equals(type)) {
			ShareCertificateEntity entity = (ShareCertificateEntity) datas[0];
			String whichShare = (String) datas2[1];
			// QQ, WeChat and Moments go through OnekeyShare with a fixed platform, and QQSPACE
			// goes through the Tencent SDK directly.
			switch (whichShare) {
			case SHARE_QQ:
				showShare(true, QQ.NAME, entity);
				break;
			case SHARE_WECHAT:
				showShare(true, Wechat.NAME, entity);
				break;
			case SHARE_FRIENDcIRCLE:
				showShare(true, WechatMoments.NAME, entity);
				break;
			case SHARE_QQSPACE:
				qq(true, entity);
				break;
			}
		}
	}

	private void showShare(boolean silent, String platform,
			ShareCertificateEntity shareEntity) {
		// "" + value turns a null title or description into the text "null" rather than passing
		// null.
		OnekeyShare oks = new OnekeyShare();
		// 标题
		oks.setTitle("" + shareEntity.getTitle());
		// 分享文本
		oks.setText("" + shareEntity.getDesc());
		// 分享网络图片
		oks.setImageUrl((shareEntity.getImage()));
		// The same URL is used both for the title link and for the content link.
		oks.setTitleUrl(shareEntity.getUrl());
		oks.setUrl(shareEntity.getUrl());
		oks.setSilent(silent);
		oks.disableSSOWhenAuthorize();
		if (platform != null) {
			oks.setPlatform(platform);
		}
		// 启动分享GUI
		oks.show(this);
	}

	private void regToQQ() {
		mTencent = Tencent.createInstance(Q_APPID, getApplicationContext());
	}

	private void qq(boolean flag, ShareCertificateEntity entity) {
		// The toast does not stop the method: the params are built and shareToQQ runs in every
		// case.
		if (mTencent.isSessionValid() && mTencent.getOpenId() == null) {
			Toast.makeText(this, "您还未安装QQ", Toast.LENGTH_LONG).show();
		}
		final Bundle params = new Bundle();
		params.putInt("req_type", 6);
		params.putString("title", entity.getTitle());
		params.putString("summary", entity.getDesc());
		params.putString("imageUrl", entity.getImage());
		params.putString("appName", "乐英语");
		params.putString("targetUrl", entity.getUrl());

		// The only caller passes true, so cflag 1 is always set.
		if (flag) {
			params.putInt("cflag", 1);
		}
		// The listener's toasts report the outcome, and results delivered through onActivityResult
		// go to a fresh ShareListener.
		mTencent.shareToQQ(this, params, new ShareListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only requestCode 10104 is forwarded to Tencent.onActivityResultData; other results are
		// ignored and super is not called.
		ShareListener myListener = new ShareListener();
		if (requestCode == 10104) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					myListener);
		}
	}

	/**
	 * Each callback only shows a long toast and changes no state.
	 */
	private class ShareListener implements IUiListener {

		@Override
		public void onCancel() {
			Toast.makeText(ShareToThridPartyActivity.this,
					"分享取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(ShareToThridPartyActivity.this, "分享成功",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(ShareToThridPartyActivity.this, "分享出错",
					Toast.LENGTH_LONG).show();
		}

	}
}
