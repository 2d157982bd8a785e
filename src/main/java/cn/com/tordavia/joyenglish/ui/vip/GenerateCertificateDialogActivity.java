/*
 * Shows a VIP study certificate in a dialog-sized window, about 90% of the screen width and 80% of
 * its height. The window is filled from the logged-in user and from a CertificateDetailEntity
 * passed as the "entity" extra. Tapping save sets mSavedFlag to 2 and runs
 * GenerateMyCertificateTask. When that task succeeds, the activity opens NotVIPDialog with type 3
 * and closes. The rule link opens Html5Activity with type 2, and the exit icon just finishes.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.CertificateDetailEntity;
import cn.com.tordavia.joyenglish.ui.vip.task.GenerateMyCertificateTask;
import cn.com.tordavia.joyenglish.widget.CircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class GenerateCertificateDialogActivity extends BaseActivity implements
		View.OnClickListener, TaskProcessListener {

	private ImageView iv_exit, iv_sex, iv_average_score;

	private TextView tv_start_body, tv_name, tv_description, tv_score,
			tv_study_duration, tv_pass_num, tv_record_duration,
			tv_no_average_score, tv_rule;

	private CircleImageView iv_avatar;

	private TextView tv_save;

	private BusinessTask task;

	private RelativeLayout rl_bk;


	// 保存证书标识:1，查看证书；2，保存证书
	private int mSavedFlag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generate_certificate_dialog);
		// 调整dialog背景大小
		float wid = 0.9f;
		float hei = 0.8f;
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// For example, a 1080×1920 screen gives a 972×1536 window, because the casts truncate any
		// fractional part.
		p.width = (int) (d.getWidth() * wid); // 宽度设置为屏幕的0.9
		p.height = (int) (d.getHeight() * hei);
		getWindow().setAttributes(p);
		initView();
		UserEntity user = mApp.getLoginUserEntity();
		// A sex value of 0 selects the woman icon, and every other value selects the man icon.
		if (user.getSex() == 0) {
			iv_sex.setBackgroundResource(R.drawable.user_sex_woman);
		} else {
			iv_sex.setBackgroundResource(R.drawable.user_sex_man);
		}
		ImageLoader.getInstance().displayImage(user.getCurAvatar(), iv_avatar);
		tv_name.setText(user.getNickName() + "同学:");
		if (getIntent() != null) {
			// The entity is read from the "entity" extra and passed straight to initData, which
			// reads its fields without checking for null.
			CertificateDetailEntity entity = (CertificateDetailEntity) getIntent().getSerializableExtra("entity");
			initData(entity);
		}
		
	}

	private void initView() {

		iv_exit = (ImageView) findViewById(R.id.iv_exit);
		iv_exit.setOnClickListener(this);

		iv_sex = (ImageView) findViewById(R.id.iv_sex);

		tv_start_body = (TextView) findViewById(R.id.tv_start_body);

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

		rl_bk = (RelativeLayout) findViewById(R.id.rl_bk);

		tv_rule = (TextView) findViewById(R.id.tv_rule);
		tv_rule.setOnClickListener(this);

		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_exit:
			finish();
			break;
		case R.id.tv_save:
			// 保存证书
			mSavedFlag = 2;
			showLoadingDialog();
			task = new GenerateMyCertificateTask(this, this, mSavedFlag);
			task.execute();
			break;

		case R.id.tv_rule:
			// 跳转规则界面
			Intent intent = new Intent(this, Html5Activity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		
		}
	}

	@Override
	public void onComplete(Object... params) throws AppException {
		// onComplete, onFailed and onSuccess each close the loading dialog opened by the save
		// click.
		closeLoadingProgress();
	}

	@Override
	public void onFailed(Object... params) throws AppException {
		closeLoadingProgress();
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		closeLoadingProgress();
		if (params != null) {
			// Nothing happens for flag 1; only the save path reacts to a successful result.
			if (mSavedFlag == 1) {
			}else if (mSavedFlag == 2) {
				// 去开会员限制
				Intent intent = new Intent(this, NotVIPDialog.class);
				int type=3;
				intent.putExtra("type", type);
				startActivity(intent);
				// finish also resets mSavedFlag to 1, so this activity instance does not keep the
				// save state.
				finish();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		mSavedFlag = 1;
	}

	private void initData(CertificateDetailEntity entity){
		tv_start_body.setText(entity.getCertLevel()+"星宝贝");

		tv_score.setText(entity.getScore()+"");
		tv_study_duration.setText(entity.getTotalStudyNum()+"天");
		tv_pass_num.setText(entity.getChallengeSuccessNum()+"关");
		// The recorded duration is treated as milliseconds and shown as whole minutes through
		// integer division, for example 150000 → 150 → 2分钟.
		tv_record_duration.setText(entity.getRecordDuration()/1000/60+"分钟");

		// An average score of 0 means there is no score to rank, so a text label replaces the rank
		// image.
		if(	entity.getAverageScore()==0){
			tv_no_average_score.setVisibility(View.VISIBLE);
			iv_average_score.setVisibility(View.GONE);
		}else{
			tv_no_average_score.setVisibility(View.GONE);
			iv_average_score.setVisibility(View.VISIBLE);
			// EvalHelper maps the average score to the rank image resource.
			int resid = EvalHelper.getInstance().getScoreRankResIdVIP(entity.getAverageScore());
			iv_average_score.setBackgroundResource(resid);

		}
		// Levels 1 to 4 each set a background and a titled description; level 5 sets the level-4
		// background and leaves the description as it was, and any other level changes neither.
		switch (entity.getCertLevel()) {
		case 1:
			rl_bk.setBackground(getResources().getDrawable(R.drawable.vip_dialog_star_1));
			String level_name1="乐语小学民";
			tv_description.setText("在乐英语学习中,乐于学习，荣获 \"" + level_name1 + "\"称号，特此奖励");
			break;
		case 2:
			rl_bk.setBackground(getResources().getDrawable(R.drawable.vip_dialog_star_2));
			String level_name2="乐语小达人";
			tv_description.setText("在乐英语学习中,成绩显著，荣获 \"" + level_name2 + "\"称号，特此奖励");
			break;
		case 3:
			rl_bk.setBackground(getResources().getDrawable(R.drawable.vip_dialog_star_3));
			String level_name3="乐语小学霸";
			tv_description.setText("在乐英语学习中,成绩突出，荣获 \"" + level_name3 + "\"称号，特此奖励");
			break;
		case 4:
			rl_bk.setBackground(getResources().getDrawable(R.drawable.vip_dialog_star_4));
			String level_name4="乐语小神童";
			tv_description.setText("在乐英语学习中,成绩优异，荣获 \"" + level_name4 + "\"称号，特此奖励");
			break;
		case 5:
			rl_bk.setBackground(getResources().getDrawable(R.drawable.vip_dialog_star_4));
			break;

		default:
			break;
		}

	}
	
}
