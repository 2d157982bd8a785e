/*
 * Shows the outcome of a failed challenge. It reads a serialized ChallengeResult and PartyEntity
 * from the launching Intent, fills up to eight score rows, and offers a retry or a detailed score
 * view. onCreate averages each exercise result's item scores and turns the average into a drawable
 * through EvalHelper, choosing the lookup from ConfigHelper's eval flag and the logged-in user's
 * VIP flag. A Timer thread posts a message to a main-thread Handler to hide the loading GIF.
 * onClick sends the two buttons to again() and list(), and onStop and onDestroy both update a
 * per-user integer in SpfUtils keyed by the user's wxId.
 */
package cn.com.tordavia.joyenglish.ui.challenge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.challenge.ChallengeResult;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.exercise.BaseItemResult;
import cn.com.tordavia.joyenglish.core.exercise.ExerciseConstants;
import cn.com.tordavia.joyenglish.core.exercise.ExerciseResult;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.SpfUtils;

import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

/**
 * 闯关失败 重新学习 查看得分
 * 
 */
public class ChallengeFailedActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Challenge part from the "part" extra; again() passes it back to ChallengeActivity so the
	 * retry uses the same part.
	 */
	protected PartyEntity mPart;
	/**
	 * Result from the "result" extra; it drives every score row, and list() forwards it unchanged
	 * to ScoreDetailActivity.
	 */
	private ChallengeResult mResult;
	/**
	 * Rank images for rows 1 to 8; the suffix matches the exercise type value that fills the row,
	 * with no suffix for type 1.
	 */
	private ImageView iv_averagescore;
	private ImageView iv_averagescore2;
	private ImageView iv_averagescore3;
	private ImageView iv_averagescore4;
	private ImageView iv_averagescore5;
	private ImageView iv_averagescore6;
	private ImageView iv_averagescore7;
	private ImageView iv_averagescore8;
	/**
	 * Row containers, one per exercise type 1 to 8; onCreate only ever makes them visible, and
	 * only for the types present in the result.
	 */
	private View ll_score1;
	private View ll_score2;
	private View ll_score3;
	private View ll_score4;
	private View ll_score5;
	private View ll_score6;
	private View ll_score7;
	private View ll_score8;
	/**
	 * Row labels, each set to its type's entry in ExerciseConstants.EXERCISE_TYPE_NAMES.
	 */
	private TextView tv_name1;
	private TextView tv_name2;
	private TextView tv_name3;
	private TextView tv_name4;
	private TextView tv_name5;
	private TextView tv_name6;
	private TextView tv_name7;
	private TextView tv_name8;
	/**
	 * Bound only when a result is present; the Handler in onCreate hides it.
	 */
	private GifImageView gif_loading;
	/**
	 * Stays null when the "result" extra is missing, which is why onClick checks it before hiding
	 * it.
	 */
	private View ll_fail_guide;

	/**
	 * All view binding happens inside the else branch, so with a missing result only the two
	 * button listeners are set and the score fields remain null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_challenge_failed);
		// Read before the result check, so the retry button still has the part even when the score
		// rows cannot be built.
		mPart = (PartyEntity) this.getIntent().getSerializableExtra("part");

		// Listeners are attached whether or not a result exists, so both buttons also work on the
		// error path.
		findViewById(R.id.include_challenge_result_re)
				.setOnClickListener(this);
		findViewById(R.id.include_challenge_result_chengji).setOnClickListener(
				this);
		mResult = (ChallengeResult) getIntent().getSerializableExtra("result");
		// With no result the screen only shows a short toast and keeps its layout unfilled; it
		// does not finish itself.
		if (null == mResult) {
			Toast.makeText(this, "界面初始化失败，缺少result参数", Toast.LENGTH_SHORT)
					.show();

		} else {

			iv_averagescore = (ImageView) findViewById(R.id.iv_averagescore);
			iv_averagescore2 = (ImageView) findViewById(R.id.iv_averagescore2);
			iv_averagescore3 = (ImageView) findViewById(R.id.iv_averagescore3);
			iv_averagescore4 = (ImageView) findViewById(R.id.iv_averagescore4);
			iv_averagescore5 = (ImageView) findViewById(R.id.iv_averagescore5);
			iv_averagescore6 = (ImageView) findViewById(R.id.iv_averagescore6);
			iv_averagescore7 = (ImageView) findViewById(R.id.iv_averagescore7);
			iv_averagescore8 = (ImageView) findViewById(R.id.iv_averagescore8);

			ll_score1 = findViewById(R.id.ll_score1);
			ll_score2 = findViewById(R.id.ll_score2);
			ll_score3 = findViewById(R.id.ll_score3);
			ll_score4 = findViewById(R.id.ll_score4);
			ll_score5 = findViewById(R.id.ll_score5);
			ll_score6 = findViewById(R.id.ll_score6);
			ll_score7 = findViewById(R.id.ll_score7);
			ll_score8 = findViewById(R.id.ll_score8);
			tv_name1 = (TextView) findViewById(R.id.tv_name1);
			tv_name2 = (TextView) findViewById(R.id.tv_name2);
			tv_name3 = (TextView) findViewById(R.id.tv_name3);
			tv_name4 = (TextView) findViewById(R.id.tv_name4);
			tv_name5 = (TextView) findViewById(R.id.tv_name5);
			tv_name6 = (TextView) findViewById(R.id.tv_name6);
			tv_name7 = (TextView) findViewById(R.id.tv_name7);
			tv_name8 = (TextView) findViewById(R.id.tv_name8);
			ll_fail_guide = (View) findViewById(R.id.ll_fail_guide);
			// The guide is shown every time the screen opens with a result; only tapping the
			// score-detail button hides it.
			ll_fail_guide.setVisibility(View.VISIBLE);
			gif_loading = (GifImageView) findViewById(R.id.gif_loading);
			// hide the loading animation after three seconds
			Handler mHandler = new Handler() {
				// new Handler() with no Looper argument binds to the thread running onCreate, the
				// main thread, so handleMessage may change views.
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// 1001 is the only message code this screen sends, from the TimerTask below.
					if (msg.what == 1001) {
						gif_loading.setVisibility(View.GONE);
					}
				}
			};
			// TimerTask.run executes on the Timer's own background thread, so it posts a message
			// instead of touching the view directly; the delay is 3000 ms.
			Timer mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(1001);
				}
			}, 3000);
			// Each exercise result is placed by its type: types 1 to 8 pick one row each, and any
			// other type matches no case and is not shown. If two results share a type, the later
			// one overwrites that row's label and image.
			for (int i = 0; i < mResult.getExerciseResults().size(); i++) {
				ExerciseResult exerciseResult = mResult.getExerciseResults()
						.get(i);
				switch (exerciseResult.getType()) {
				case 1:
					// The average is totalScore divided by the number of item results, in float;
					// for item scores 80, 90 and 70 the total is 240 and the average 80. An empty
					// list gives 0f / 0, which Java float arithmetic makes NaN.
					float average = 0, score = 0, totalScore = 0;

					int resId = 0;
					// Only totalScore accumulates; score holds just the current item's value.
					for (int j = 0; j < exerciseResult.getResults().size(); j++) {
						score = exerciseResult.getResults().get(j).getScore();
						totalScore += score;
					}
					ll_score1.setVisibility(View.VISIBLE);
					// The label array is indexed by the type value itself, so EXERCISE_TYPE_NAMES
					// needs at least type + 1 entries, with index 1 for type 1.
					String str = ExerciseConstants.EXERCISE_TYPE_NAMES[mResult.getExerciseResults().get(i).getType()];
					tv_name1.setText(str);
					// Flag 1 uses the single rank lookup; flag 2 picks a lookup by membership; any
					// other value leaves resId at 0.
					if (ConfigHelper.getEvalStartFlag() == 1) {
						average = Float.valueOf(totalScore
								/ exerciseResult.getResults().size());
						resId = EvalHelper.getInstance()
								.getScoreRankResId(average);
					} else if (ConfigHelper.getEvalStartFlag() == 2) {
						// getVipFlag returns a Boolean; the null check runs first because unboxing
						// null would throw, and a null flag is treated as non-VIP.
						if(AppContext.getInstance().getLoginUserEntity().getVipFlag() !=null&&
								AppContext.getInstance().getLoginUserEntity().getVipFlag()){
							
							// Both membership lookups receive the same average as flag 1,
							// recomputed inline rather than stored in average.
							resId = EvalHelper
									.getInstance()
									.getScoreRankResIdVIP(
											Float.valueOf(totalScore
													/ exerciseResult.getResults()
															.size()));
						}else{
							resId = EvalHelper
									.getInstance()
									.getScoreRankResIdNotVIP(
											Float.valueOf(totalScore
													/ exerciseResult.getResults()
															.size()));
						}
					}

					// When resId is still 0 because no flag matched, setBackgroundResource(0)
					// removes the background, so the row shows its label without a rank image.
					iv_averagescore.setBackgroundResource(resId);

					break;

				// Types 2 to 8 repeat type 1's steps exactly and differ only in which row, label
				// and rank image they write; a change to the scoring has to be made in all eight
				// cases.
				case 2:
					average = 0;
					score = 0;
					totalScore = 0;

					resId = 0;
					for (int j = 0; j < exerciseResult.getResults().size(); j++) {
						score = exerciseResult.getResults().get(j).getScore();
						totalScore += score;
					}
					ll_score2.setVisibility(View.VISIBLE);
					String str2 = ExerciseConstants.EXERCISE_TYPE_NAMES[mResult.getExerciseResults().get(i).getType()];
					tv_name2.setText(str2);
					if (ConfigHelper.getEvalStartFlag() == 1) {
						average = Float.valueOf(totalScore
								/ exerciseResult.getResults().size());
						resId = EvalHelper.getInstance()
								.getScoreRankResId(average);
					} else if (ConfigHelper.getEvalStartFlag() == 2) {
						if(AppContext.getInstance().getLoginUserEntity().getVipFlag() !=null&&
								AppContext.getInstance().getLoginUserEntity().getVipFlag()){
							resId = EvalHelper
									.getInstance()
									.getScoreRankResIdVIP(
											Float.valueOf(totalScore
													/ exerciseResult.getResults()
															.size()));
						}else{
							resId = EvalHelper
									.getInstance()
									.getScoreRankResIdNotVIP(
											Float.valueOf(totalScore
													/ exerciseResult.getResults()
															.size()));
						}
					}

					iv_averagescore2.setBackgroundResource(resId);

					break;
				case 3:
					average = 0;
					score = 0;
					totalScore = 0;

					resId = 0;
					for (int j = 0; j < exerciseResult.getResults().size(); j++) {
						score = exerciseResult.getResults().get(j).getScore();
						totalScore += score;
					}
					ll_score3.setVisibility(View.VISIBLE);
					 String str3 = ExerciseConstants.EXERCISE_TYPE_NAMES[mResult.getExerciseResults().get(i).getType()];
					 
					tv_name3.setText(str3);
					if (ConfigHelper.getEvalStartFlag() == 1) {
						average = Float.valueOf(totalScore
								/ exerciseResult.getResults().size());
						resId = EvalHelper.getInstance()
								.getScoreRankResId(average);
					} else if (ConfigHelper.getEvalStartFlag() == 2) {
						if(AppContext.getInstance().getLoginUserEntity().getVipFlag() !=null&&
								AppContext.getInstance().getLoginUserEntity().getVipFlag()){
							resId = EvalHelper
									.getInstance()
									.getScoreRankResIdVIP(
											Float.valueOf(totalScore
													/ exerciseResult.getResults()
															.size()));
						}else{
							resId = EvalHelper
									.getInstance()
									.getScoreRankResIdNotVIP(
											Float.valueOf(totalScore
													/ exerciseResult.getResults()
															.size()));
						}
					}

					iv_averagescore3.setBackgroundResource(resId);

					break;
				case 4:
					average = 0;
					score = 0;
					totalScore = 0;

					resId = 0;
					for (int j = 0; j < exerciseResult.getResults().size(); j++) {
						score = exerciseResult.getResults().get(j).getScore();
						totalScore += score;
					}
					ll_score4.setVisibility(View.VISIBLE);
					 String str4 = ExerciseConstants.EXERCISE_TYPE_NAMES[mResult.getExerciseResults().get(i).getType()];
					tv_name4.setText(str4);
					if (ConfigHelper.getEvalStartFlag() == 1) {
						average = Float.valueOf(totalScore
								/ exerciseResult.getResults().size());
						resId = EvalHelper.getInstance()
								.getScoreRankResId(average);
					} else if (ConfigHelper.getEvalStartFlag() == 2) {
						if(AppContext.getInstance().getLoginUserEntity().getVipFlag() !=null&&
								AppContext.getInstance().getLoginUserEntity().getVipFlag()){
							resId = EvalHelper
									.getInstance()
									.getScoreRankResIdVIP(
											Float.valueOf(totalScore
													/ exerciseResult.getResults()
															.size()));
						}else{
							resId = EvalHelper
									.getInstance()
									.getScoreRankResIdNotVIP(
											Float.valueOf(totalScore
													/ exerciseResult.getResults()
															.size()));
						}
					}

					iv_averagescore4.setBackgroundResource(resId);

					break;
				case 5:
					average = 0;
					score = 0;
					totalScore = 0;

					resId = 0;
					for (int j = 0; j < exerciseResult.getResults().size(); j++) {
						score = exerciseResult.getResults().get(j).getScore();
						totalScore += score;
					}
					ll_score5.setVisibility(View.VISIBLE);
					 String str5 = ExerciseConstants.EXERCISE_TYPE_NAMES[mResult.getExerciseResults().get(i).getType()];
					tv_name5.setText(str5);
					if (ConfigHelper.getEvalStartFlag() == 1) {
						average = Float.valueOf(totalScore
								/ exerciseResult.getResults().size());
						resId = EvalHelper.getInstance()
								.getScoreRankResId(average);
					} else if (ConfigHelper.getEvalStartFlag() == 2) {
						if(AppContext.getInstance().getLoginUserEntity().getVipFlag() !=null&&
								AppContext.getInstance().getLoginUserEntity().getVipFlag()){
							resId = EvalHelper
									.getInstance()
									.getScoreRankResIdVIP(
											Float.valueOf(totalScore
													/ exerciseResult.getResults()
															.size()));
						}else{
							resId = EvalHelper
									.getInstance()
									.getScoreRankResIdNotVIP(
											Float.valueOf(totalScore
													/ exerciseResult.getResults()
															.size()));
						}
					}

					iv_averagescore5.setBackgroundResource(resId);

					break;
				case 6:
					average = 0;
					score = 0;
					totalScore = 0;

					resId = 0;
					for (int j = 0; j < exerciseResult.getResults().size(); j++) {
						score = exerciseResult.getResults().get(j).getScore();
						totalScore += score;
					}
					ll_score6.setVisibility(View.VISIBLE);
					 String str6 = ExerciseConstants.EXERCISE_TYPE_NAMES[mResult.getExerciseResults().get(i).getType()];
					tv_name6.setText(str6);
					if (ConfigHelper.getEvalStartFlag() == 1) {
						average = Float.valueOf(totalScore
								/ exerciseResult.getResults().size());
						resId = EvalHelper.getInstance()
								.getScoreRankResId(average);
					} else if (ConfigHelper.getEvalStartFlag() == 2) {
						if(AppContext.getInstance().getLoginUserEntity().getVipFlag() !=null&&
								AppContext.getInstance().getLoginUserEntity().getVipFlag()){
							resId = EvalHelper
									.getInstance()
									.getScoreRankResIdVIP(
											Float.valueOf(totalScore
													/ exerciseResult.getResults()
															.size()));
						}else{
							resId = EvalHelper
									.getInstance()
									.getScoreRankResIdNotVIP(
											Float.valueOf(totalScore
													/ exerciseResult.getResults()
															.size()));
						}
					}

					iv_averagescore6.setBackgroundResource(resId);

					break;
				case 7:
					average = 0;
					score = 0;
					totalScore = 0;

					resId = 0;
					for (int j = 0; j < exerciseResult.getResults().size(); j++) {
						score = exerciseResult.getResults().get(j).getScore();
						totalScore += score;
					}
					ll_score7.setVisibility(View.VISIBLE);
					 String str7 = ExerciseConstants.EXERCISE_TYPE_NAMES[mResult.getExerciseResults().get(i).getType()];
					tv_name7.setText(str7);
					if (ConfigHelper.getEvalStartFlag() == 1) {
						average = Float.valueOf(totalScore
								/ exerciseResult.getResults().size());
						resId = EvalHelper.getInstance()
								.getScoreRankResId(average);
					} else if (ConfigHelper.getEvalStartFlag() == 2) {
						if(AppContext.getInstance().getLoginUserEntity().getVipFlag() !=null&&
								AppContext.getInstance().getLoginUserEntity().getVipFlag()){
							resId = EvalHelper
									.getInstance()
									.getScoreRankResIdVIP(
											Float.valueOf(totalScore
													/ exerciseResult.getResults()
															.size()));
						}else{
							resId = EvalHelper
									.getInstance()
									.getScoreRankResIdNotVIP(
											Float.valueOf(totalScore
													/ exerciseResult.getResults()
															.size()));
						}
					}

					iv_averagescore7.setBackgroundResource(resId);

					break;
				case 8:
					average = 0;
					score = 0;
					totalScore = 0;

					resId = 0;
					for (int j = 0; j < exerciseResult.getResults().size(); j++) {
						score = exerciseResult.getResults().get(j).getScore();
						totalScore += score;
					}
					ll_score8.setVisibility(View.VISIBLE);
					 String str8 = ExerciseConstants.EXERCISE_TYPE_NAMES[mResult.getExerciseResults().get(i).getType()];
					tv_name8.setText(str8);
					if (ConfigHelper.getEvalStartFlag() == 1) {
						average = Float.valueOf(totalScore
								/ exerciseResult.getResults().size());
						resId = EvalHelper.getInstance()
								.getScoreRankResId(average);
					} else if (ConfigHelper.getEvalStartFlag() == 2) {
						if(AppContext.getInstance().getLoginUserEntity().getVipFlag() !=null&&
								AppContext.getInstance().getLoginUserEntity().getVipFlag()){
							resId = EvalHelper
									.getInstance()
									.getScoreRankResIdVIP(
											Float.valueOf(totalScore
													/ exerciseResult.getResults()
															.size()));
						}else{
							resId = EvalHelper
									.getInstance()
									.getScoreRankResIdNotVIP(
											Float.valueOf(totalScore
													/ exerciseResult.getResults()
															.size()));
						}
					}

					iv_averagescore8.setBackgroundResource(resId);

					break;

				}
			}

		}
	}

	/**
	 * Only delegates to the superclass; nothing on the screen is refreshed when it returns to the
	 * foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Both button ids were registered in onCreate; any other view id is ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.include_challenge_result_re) {
			again();

		} else if (v.getId() == R.id.include_challenge_result_chengji) {
			// Score-detail button: opens the score list, records that the failure guide has been
			// seen for this user, then hides the guide overlay.
			list();
			// The value "1" is stored under key "fail_guide", with the user's wxId, turned into a
			// string by concatenating "", passed as the fourth argument.
			SpfUtils.saveString(this, "fail_guide", "1",
					mApp.getLoginUserEntity().getWxId() + "");
			if (ll_fail_guide != null)
				ll_fail_guide.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts a fresh ChallengeActivity for the same part and finishes this screen, so going Back
	 * from the new challenge does not return here.
	 */
	private void again() {
		Intent intent = new Intent(this, ChallengeActivity.class);
		intent.putExtra("part", mPart);
		startActivity(intent);
		finish();
	}

	/**
	 * Does not finish, so this screen stays on the back stack and returning from
	 * ScoreDetailActivity lands here again.
	 */
	private void list() {
		Intent intent = new Intent(this, ScoreDetailActivity.class);
		intent.putExtra("result", mResult);
		startActivity(intent);
	}

	/**
	 * Reads the integer stored under the user's wxId string and adds 100 unless it is exactly 100:
	 * 0 becomes 100, 100 stays 100, 5 becomes 105.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		int ii = SpfUtils.getInt(this,
				mApp.getLoginUserEntity().getWxId() + "");
		if (ii != 100)
			SpfUtils.saveInt(this, mApp.getLoginUserEntity().getWxId() + "",
					ii + 100);

	}

	/**
	 * Same update as onStop, which normally runs first: a stored 0 becomes 100 there and is left
	 * alone here, while a stored 5 becomes 105 in onStop and 205 here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		int ii = SpfUtils.getInt(this,
				mApp.getLoginUserEntity().getWxId() + "");
		if (ii != 100)
			SpfUtils.saveInt(this, mApp.getLoginUserEntity().getWxId() + "",
					ii + 100);

	}
}
