/*
 * Shows a baby's weekly study report in a window sized to part of the screen, and lets the user
 * share it to WeChat friends or Moments. onCreate reads wxId and date from the intent and starts
 * LoadWeekReportShareTask, with this activity as the listener. onSuccess tells results apart by a
 * type tag. A "shareData" result fills the report views and then starts ShareToTask, and its
 * "shareTo" result stores the ShareEntity. The share buttons act only once that entity is stored,
 * and showShare builds a OnekeyShare from it and the current baby's avatar.
 */
package cn.com.tordavia.joyenglish.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.homepage.task.LoadWeekReportShareTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.BabyEntity;
import cn.com.tordavia.joyenglish.entity.common.BabyReportEntity;
import cn.com.tordavia.joyenglish.entity.common.ShareEntity;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.net.ParentsApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ShareToDialog extends BaseActivity implements View.OnClickListener,
		TaskProcessListener {
	private UserEntity user;
	private ImageView iv_exit;
	private TextView tv_date;
	private TextView tv_score;
	private TextView tv_beans;
	private TextView tv_pass;
	private TextView tv_checkpoints;
	private TextView tv_wordnum;
	private TextView tv_record;
	private ImageView iv_average;
	private ImageView iv_avatar;
	private ImageView iv_star;
	private TextView tv_wechat;
	private TextView tv_friend;
	private TextView tv_nodata;
	/**
	 * Report from the "shareData" result; its id is sent with the share request.
	 */
	private BabyReportEntity entity;
	private Date date;
	private View viewShare;
	private ImageView iv_sex;
	private TextView tv_name;
	private TextView tv_pk;
	private TextView tv_point;
	private TextView tv_up_down;
	private TextView tv_ranking;

	/**
	 * Stays null until a "shareTo" result arrives; onClick ignores both share buttons while it is
	 * null.
	 */
	private ShareEntity shareEntity = null;
	/**
	 * Taken from the "wxId" extra; used for the report load and, as a string, for the share
	 * request.
	 */
	private int wxId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shareto1_dialog);
		initView();
		user = mApp.getLoginUserEntity();
		float wid = 0.8f; // 定义宽度为全屏的80%
		float hei = 0.7f; // 定义高度为全屏的70%
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// Sizes come from the display in pixels, truncated to int; a 1080 by 1920 screen gives an
		// 864 by 1344 window.
		p.width = (int) (d.getWidth() * wid); // 宽度设置为屏幕的0.8
		p.height = (int) (d.getHeight() * hei); // 高度设置为屏幕的0.7
		getWindow().setAttributes(p); // 设置生效

		if (getIntent() != null) {
			// getInt returns 0 when the extra is absent; the "date" extra must hold a Date or the
			// cast throws.
			wxId = getIntent().getExtras().getInt("wxId");
			date = (Date) getIntent().getExtras().getSerializable("date");
			new LoadWeekReportShareTask(this, this, date).execute(wxId);
		}

		// The header is filled from the current baby, separately from the report task; any
		// exception here is swallowed so the dialog still opens.
		BabyEntity babyEntity = AppContext.getCurrentBaby();
		try {
			if (babyEntity != null) {
				ImageLoaderHelper.displayImage(iv_avatar,
						babyEntity.getAvatar());
				int babySex = babyEntity.getSex();
				// Sex 1 picks the male icon; every other value picks the female icon.
				if (babySex == 1) {
					iv_sex.setBackgroundResource(R.drawable.user_sex_man);
				} else {
					iv_sex.setBackgroundResource(R.drawable.user_sex_woman);
				}
				tv_name.setText(babyEntity.getName() + "");
			}
		} catch (Exception e) {

		}

	}

	private void initView() {
		iv_exit = (ImageView) findViewById(R.id.iv_exit);
		iv_exit.setOnClickListener(this);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_beans = (TextView) findViewById(R.id.tv_beans);
		tv_pass = (TextView) findViewById(R.id.tv_pass);
		tv_checkpoints = (TextView) findViewById(R.id.tv_checkpoints);
		tv_wordnum = (TextView) findViewById(R.id.tv_wordnum);
		tv_record = (TextView) findViewById(R.id.tv_record);
		iv_average = (ImageView) findViewById(R.id.iv_average);
		tv_ranking = (TextView) findViewById(R.id.tv_ranking);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		iv_star = (ImageView) findViewById(R.id.iv_star);
		tv_wechat = (TextView) findViewById(R.id.tv_wechat);
		tv_friend = (TextView) findViewById(R.id.tv_friend);
		tv_wechat.setOnClickListener(this);
		tv_friend.setOnClickListener(this);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		viewShare = findViewById(R.id.ll_content);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_up_down = (TextView) findViewById(R.id.tv_up_down);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Exit closes the dialog without setting a result.
		if (id == R.id.iv_exit) {
			finish();
			return;
		}

		// Moments uses the four-argument overload, which puts the description in the title;
		// friends use the three-argument one, with separate title and text.
		if (R.id.tv_friend == id) { // 朋友圈
			if (shareEntity != null) {
				showShare(true, WechatMoments.NAME, shareEntity, 0);
			}
		} else if (R.id.tv_wechat == id) { // 微信好友
			if (shareEntity != null) {
				showShare(true, Wechat.NAME, shareEntity);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onComplete(Object... params) throws AppException {

	}

	@Override
	public void onFailed(Object... params) throws AppException {
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		if (params != null) {
			// params[0] holds the result and params[1] an array whose first element is the type
			// tag; a params array without a second element throws here.
			Object[] otherParams = (Object[]) params[1];
			String typeParam = (String) otherParams[0];
			if ("shareData".equalsIgnoreCase(typeParam)) {
				entity = (BabyReportEntity) params[0];
				// A report without an id counts as no data: only the placeholder shows and no
				// share request is made, so the share buttons stay inactive.
				if (entity != null && entity.getId() != null) {
					tv_nodata.setVisibility(View.GONE);
					tv_date.setText(entity.getStatDate());
					tv_score.setText(entity.getPoints() + "");
					tv_beans.setText(entity.getMoney() + "");
					tv_pass.setText(entity.getChallengeSuccessNum() + "");
					tv_checkpoints.setText(entity.getPassNum() + "");
					tv_wordnum.setText(entity.getReadingNum() + "");
					float recordTime = entity.getReadingSeconds() / (60 * 1000);
					tv_record.setText(recordTime + "");
					try {
						float avageScore = entity.getAvageScore();
						int imgID = 0;
						// The rank image depends on the evaluation flag. 1 uses the general table.
						// 2 picks the VIP or non-VIP table from the login user's flag, where a
						// null flag counts as non-VIP. Any other flag leaves imgID at 0, which
						// clears the background.
						if (ConfigHelper.getEvalStartFlag() == 1) {
							imgID = EvalHelper.getInstance()
									.getScoreRankResId(entity.getAvageScore());
						} else if (ConfigHelper.getEvalStartFlag() == 2) {
							if (AppContext.getInstance().getLoginUserEntity()
									.getVipFlag() != null
									&& AppContext.getInstance()
											.getLoginUserEntity().getVipFlag()) {
								imgID = EvalHelper.getInstance()
										.getScoreRankResIdVIP(
												entity.getAvageScore());
							} else {
								imgID = EvalHelper.getInstance()
										.getScoreRankResIdNotVIP(
												entity.getAvageScore());
							}
						}
						iv_average.setBackgroundResource(imgID);
					} catch (Exception e) {

					}

					// A negative offset shows as a fall with its absolute value, so -3 gives 下降
					// and 3; zero and positive values show as a rise, so 0 gives 上升 and 0.
					if (entity.getRankOffset() < 0) {
						tv_up_down.setText("下降");
						tv_ranking.setText(Math.abs(entity.getRankOffset())
								+ "");
					} else if (entity.getRankOffset() >= 0) {
						tv_up_down.setText("上升");
						tv_ranking.setText(entity.getRankOffset() + "");
					}

					// A failure with the star image is caught on its own, so it cannot stop the
					// share request below.
					try {
						float avageScore = entity.getAvageScore();
						int imgID = EvalHelper.getInstance()
								.getStatsScoreRankResIdShareBigNew(avageScore);
						iv_star.setImageResource(imgID);
					} catch (Exception e) {

					}

					// Started only after the report is shown; its "shareTo" result comes back into
					// onSuccess and enables sharing.
					ShareToTask shareToTask = new ShareToTask(
							ShareToDialog.this, this, entity.getId() + "",
							date, wxId + "");
					shareToTask.execute();
				} else {
					tv_nodata.setVisibility(View.VISIBLE);
				}
			} else if ("shareTo".equalsIgnoreCase(typeParam)) {
				shareEntity = (ShareEntity) params[0];

			}
		}
	}

	/**
	 * Fetches the share content for one report, identified by report id, week date and wxId, and
	 * wraps it with the "shareTo" tag that onSuccess matches.
	 */
	class ShareToTask extends BusinessTask {

		/**
		 * BusinessTask(BaseActivity context, TaskProcessListener
		 * processListener)
		 * 
		 * @param context
		 *            (继承了BaseActivity的上下文)
		 * @param processListener
		 *            (事务处理接口监听器)
		 */
		public ShareToTask(BaseActivity context,
				TaskProcessListener processListener, String workId, Date date,
				String sharedWxId) {
			super(context, processListener);
			this.workId = workId;
			this.date = date;
			this.sharedWxId = sharedWxId;
		}

		private String workId;
		private Date date;
		private String sharedWxId;
		/**
		 * Formats the date as year-month-day with hyphens, the form passed to shareWeekReport.
		 */
		private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		private ParentsApi httpApi = new ParentsApi();

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			// The date must be non-null here, since Calendar.setTime throws on null.
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			ApiDataEntity<ShareEntity> result = httpApi.shareWeekReport(
					ShareToDialog.this.mContext, workId, sdf.format(cal.getTime()),
					sharedWxId);
			// If the response data is null, shareEntity is set to null and the buttons stay
			// inactive.
			return new SuccessfulTaskResult<ShareEntity>(result.getData(),
					"shareTo");
		}
	}

	/**
	 * 微信
	 * 
	 * @param shareEntity
	 */
	private void showShare(boolean silent, String platform,
			ShareEntity shareEntity) {
		// Friend share: the title comes from the entity title and the text from its description,
		// and the title URL and the link both use the entity URL. The image is the current baby's
		// avatar when it is non-empty, otherwise a fixed default image.
		OnekeyShare oks = new OnekeyShare();

		oks.setTitle(shareEntity.getTitle() + "");
		oks.setText(shareEntity.getDescp() + "");
		oks.setTitleUrl(shareEntity.getUrl());

		if (AppContext.getCurrentBaby() != null
				&& AppContext.getCurrentBaby().getAvatar() != null
				&& AppContext.getCurrentBaby().getAvatar().length() > 0) {
			oks.setImageUrl(AppContext.getCurrentBaby().getAvatar());
		} else {
			oks.setImageUrl("http://www.app-host.example/resoures/img/default_photo.png");
		}
		Rect rect = new Rect();

		oks.setUrl(shareEntity.getUrl());
		oks.setSilent(silent);
		oks.disableSSOWhenAuthorize();
		// A non-null platform is set as the share target; with null, no platform is set.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(this);
	}

	/**
	 * 朋友圈
	 * 
	 * @param shareEntity
	 */
	private void showShare(boolean silent, String platform,
			ShareEntity shareEntity, int tag) {
		// Moments variant: the description becomes the title and no separate text is set; the int
		// argument only selects this overload.
		OnekeyShare oks = new OnekeyShare();

		oks.setTitle(shareEntity.getDescp() + "");
		oks.setTitleUrl(shareEntity.getUrl());
		if (AppContext.getCurrentBaby() != null
				&& AppContext.getCurrentBaby().getAvatar() != null
				&& AppContext.getCurrentBaby().getAvatar().length() > 0) {
			oks.setImageUrl(AppContext.getCurrentBaby().getAvatar());
		} else {
			oks.setImageUrl("http://www.app-host.example/resoures/img/default_photo.png");
		}
		Rect rect = new Rect();

		oks.setUrl(shareEntity.getUrl());
		oks.setSilent(silent);
		oks.disableSSOWhenAuthorize();
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(this);
	}
}
