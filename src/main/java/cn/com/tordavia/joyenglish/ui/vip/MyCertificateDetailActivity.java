/*
 * Shows one certificate's detail. onCreate reads the "id" extra, starts FindMyCertificateTask and
 * shows a loading dialog. onSuccess inflates the layout, sets up the title-bar button and views,
 * fills in the logged-in user's name, sex and avatar, then initData fills in the certificate
 * fields. The view fields stay null until onSuccess has run. Tapping the title-bar button captures
 * the screen as JPEG bytes and opens ShareToThridPartyActivity with those bytes and the
 * certificate id.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.CertificateDetailEntity;
import cn.com.tordavia.joyenglish.ui.vip.task.FindMyCertificateTask;
import cn.com.tordavia.joyenglish.widget.CircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 我的证书详情页面
 * 
 */
@SuppressLint("SimpleDateFormat")
public class MyCertificateDetailActivity extends ProgressActivity implements
		TaskProcessListener {
	// 截图分享
	private TextView tvRightTitle;
	// 星宝贝等级
	private TextView tv_start_body;
	// 昵称
	private TextView tv_name;
	// 证书描述
	private TextView tv_description;
	// 分数
	private TextView tv_score;
	// 平均分大图标
	private ImageView iv_average_score;
	// 无平均分数
	private TextView tv_no_average_score;
	// 学习天数
	private TextView tv_study_duration;
	// 通过关数
	private TextView tv_pass_num;
	// 录音时长
	private TextView tv_record_duration;
	// 证书id
	private int mCertificateId;

	private CircleImageView iv_avatar;
	private ImageView iv_sex, iv_exit;
	private TextView tv_save;
	private RelativeLayout rl_bg;
	CertificateDetailEntity mCertificateDetailEntity;
	/**
	 * Stays null until a screenshot succeeds; a failed capture leaves the earlier value in place.
	 */
	byte[] bitmapByte = null;

	@Override
	protected void initContentView(View contentView) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (this.getIntent() != null) {
			// getExtras must be non-null; a missing "id" reads as 0.
			mCertificateId = getIntent().getExtras().getInt("id");
			BusinessTask task = new FindMyCertificateTask(
					MyCertificateDetailActivity.this,
					MyCertificateDetailActivity.this, mCertificateId);
			task.execute();
			// Closed again in onComplete, onFailed and onSuccess.
			showLoadingDialog();
		}

	}

	/**
	 * Must run after setContentView in onSuccess, because findViewById searches the layout that
	 * was set there.
	 */
	private void initView() {
		iv_exit = (ImageView) findViewById(R.id.iv_exit);
		iv_exit.setOnClickListener(this);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		tv_start_body = (TextView) this.findViewById(R.id.tv_start_body);
		iv_avatar = (CircleImageView) findViewById(R.id.iv_avatar);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_study_duration = (TextView) findViewById(R.id.tv_study_duration);
		tv_pass_num = (TextView) findViewById(R.id.tv_pass_num);
		tv_record_duration = (TextView) findViewById(R.id.tv_record_duration);
		tv_no_average_score = (TextView) findViewById(R.id.tv_no_average_score);
		iv_average_score = (ImageView) findViewById(R.id.iv_average_score);

		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);
		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
	}

	/**
	 * 创建ActionBar上的标题右边信息
	 */
	private void initRightMenu() {
		tvRightTitle = (TextView) findViewById(R.id.useful_text);
		// The text is cleared so that only the icon shows.
		tvRightTitle.setText("");
		tvRightTitle.setPadding((int) getResources().getDimension(
				R.dimen.interval_tiny),
				(int) getResources().getDimension(R.dimen.interval_tiny),
				(int) getResources().getDimension(R.dimen.interval_tiny),
				(int) getResources().getDimension(R.dimen.interval_tiny));
		tvRightTitle.setVisibility(View.VISIBLE);
		tvRightTitle.setOnClickListener(this);
		Drawable drawable = getResources().getDrawable(R.drawable.vip_more);
		// setCompoundDrawables draws using the drawable's own bounds, so they must be set first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tvRightTitle.setCompoundDrawables(drawable, null, null, null);
		tvRightTitle.setCompoundDrawablePadding(10);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 点击事件绑定
	 */
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.useful_text) {

			Bitmap bitmap;

			try {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date currentTime = new Date();
				String currentTimeStr = format.format(currentTime);
				String filePath = Environment.getExternalStorageDirectory()
						+ "/DCIM/" + currentTimeStr + ".png";
				File myImgFile = new File(filePath);
				bitmap = ScreenShot.takeScreenShot(this);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Quality 10 of 100 keeps the array small, which matters because it travels as an
				// Intent extra.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
				bitmapByte = baos.toByteArray();
			} catch (Exception e) {
			}
			// Runs whether or not the capture succeeded, carrying whatever bitmapByte holds.
			Intent intent = new Intent(this, ShareToThridPartyActivity.class);
			intent.putExtra("bitmap", bitmapByte);
			intent.putExtra("id", mCertificateId);
			startActivity(intent);

		}
	}

	// 初始化标题
	protected int getMenuTitleResId() {
		return R.string.vip_certificate_detail;
	}

	@Override
	public void onComplete(Object... params) throws AppException {
		this.closeLoadingProgress();
	}

	@Override
	public void onFailed(Object... params) throws AppException {
		this.closeLoadingProgress();
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		this.closeLoadingProgress();

		// Only a non-null result builds the screen; otherwise the activity keeps no content view.
		if (params != null) {
			// UI初始化
			this.setContentView(R.layout.activity_my_certificate_detail);
			initRightMenu();
			// 初始化界面
			initView();

			if (this.getIntent() != null) {
				mCertificateId = getIntent().getExtras().getInt("id");
			}
			UserEntity user = mApp.getLoginUserEntity();
			// Sex 0 shows the woman icon; any other value shows the man icon.
			if (user.getSex() == 0) {
				iv_sex.setBackgroundResource(R.drawable.user_sex_woman);
			} else {
				iv_sex.setBackgroundResource(R.drawable.user_sex_man);
			}

			tv_name.setText(user.getNickName() + "同学:");
			ImageLoader.getInstance().displayImage(user.getCurAvatar(),
					iv_avatar);

			mCertificateDetailEntity = (CertificateDetailEntity) params[0];
			initData(mCertificateDetailEntity);
		}
	}

	/**
	 * Replaces any existing file with a PNG of the bitmap. IO errors are printed, not rethrown.
	 */
	private void saveBitmap(Bitmap bitmap, File file) throws IOException {

		if (file.exists()) {
			file.delete();
		}

		try {
			FileOutputStream out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化数据
	 * 
	 * @param entity
	 */
	private void initData(CertificateDetailEntity entity) {
		tv_start_body.setText(entity.getCertLevel() + "星宝贝");
		tv_score.setText(entity.getScore() + "");
		tv_study_duration.setText(entity.getTotalStudyNum() + "天");
		tv_pass_num.setText(entity.getChallengeSuccessNum() + "关");
		// Treats the duration as milliseconds and truncates it to whole minutes: 185000 becomes
		// 185 seconds, then 3.
		tv_record_duration.setText(entity.getRecordDuration().intValue() / 1000 / 60
				+ "分钟");
		// 无平均分数
		if (entity.getAverageScore().floatValue() == 0.0F) {
			tv_no_average_score.setVisibility(View.VISIBLE);
			iv_average_score.setVisibility(View.GONE);
		} else {
			tv_no_average_score.setVisibility(View.GONE);
			iv_average_score.setVisibility(View.VISIBLE);
			int resid = EvalHelper.getInstance().getScoreRankResIdVIP(
					entity.getAverageScore());
			iv_average_score.setBackgroundResource(resid);
		}
		String certificateLevelString = "";
		// Levels 1 to 4 each have their own background and title. Level 5 reuses the level 4
		// background. Any other level leaves the background and description unchanged.
		switch (entity.getCertLevel()) {
		case 1:
			rl_bg.setBackground(getResources().getDrawable(
					R.drawable.vip_detail_star_1));
			certificateLevelString = "乐语小学民";
			tv_description.setText("在乐英语学习中，乐于学习，"
					+ "荣获 " + "\"" + certificateLevelString + "\"" + "称号" + "，"
					+ "特此奖励");
			break;
		case 2:
			rl_bg.setBackground(getResources().getDrawable(
					R.drawable.vip_detail_star_2));
			certificateLevelString = "乐语小达人";
			tv_description.setText("在乐英语学习中，成绩显著，"
					+ "荣获 " + "\"" + certificateLevelString + "\"" + "称号" + "，"
					+ "特此奖励");
			break;
		case 3:
			rl_bg.setBackground(getResources().getDrawable(
					R.drawable.vip_detail_star_3));
			certificateLevelString = "乐语小学霸";
			tv_description.setText("在乐英语学习中，成绩突出，"
					+ "荣获 " + "\"" + certificateLevelString + "\"" + "称号" + "，"
					+ "特此奖励");
			break;
		case 4:
			rl_bg.setBackground(getResources().getDrawable(
					R.drawable.vip_detail_star_4));
			certificateLevelString = "乐语小学神";
			tv_description.setText("在乐英语学习中，成绩优异，"
					+ "荣获 " + "\"" + certificateLevelString + "\"" + "称号" + "，"
					+ "特此奖励");
			break;
		case 5:
			rl_bg.setBackground(getResources().getDrawable(
					R.drawable.vip_detail_star_4));
			certificateLevelString = "V";
			tv_description.setText("在乐英语学习中成绩显著，" + "荣获 " + "\""
					+ certificateLevelString + "\"" + "称号" + "，" + "特此奖励");
			break;
		default:
			break;
		}
	}
}
