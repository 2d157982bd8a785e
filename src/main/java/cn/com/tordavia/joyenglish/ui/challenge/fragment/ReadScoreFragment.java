/*
 * Fills a reading row with the sentence text, its explanation and a score rank icon, and makes the
 * row clickable so the base class can play its recording. The row's RecordEntity comes from
 * challengeResult's records at the item's own index, not at the row number.
 */
package cn.com.tordavia.joyenglish.ui.challenge.fragment;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.exercise.BaseItemResult;
import cn.com.tordavia.joyenglish.entity.common.eval.RecordEntity;
import cn.com.tordavia.joyenglish.utils.StringUtils;

/**
 * 朗读类型
 * 
 */
public class ReadScoreFragment extends ChallengeScoreFragment {

	@Override
	protected void showExerciseRecord(LinearLayout itemRootView, int index,
			BaseItemResult record) {
		TextView exerciseName = (TextView) itemRootView
				.findViewById(R.id.item_challenge_sl_name);
		TextView exerciseExplain = (TextView) itemRootView
				.findViewById(R.id.item_challenge_sl_explain);
		ImageView rank = (ImageView) itemRootView
				.findViewById(R.id.item_challenge_sl_rank);
		View bottomLine = (View) itemRootView
				.findViewById(R.id.item_challenge_sl_bottomline);

		RecordEntity recordEntity = challengeResult.getRecords().get(
				record.getIndex());
		boolean hasBottomLine = false;
		// The tag lets onClick identify the row; playback starts only if the record is also an
		// EvalResult.
		itemRootView.setTag(record);
		itemRootView.setOnClickListener(this);
		String exerciseNameText;
		// An empty recognized text falls back to the entity's name.
		if (StringUtils.isEmpty(record.getText()))
			exerciseNameText = recordEntity.getName();
		else
			exerciseNameText = record.getText();

		exerciseName.setText(Html.fromHtml(exerciseNameText));
		if (!StringUtils.isEmpty(recordEntity.getExplain())) {
			exerciseExplain.setText(recordEntity.getExplain());
			// The bottom divider stays visible only when there is an explanation.
			hasBottomLine = true;
		}
		int rankResid = 0;
		// Flag 1 uses one rank set for all users; flag 2 picks the set by VIP status,
		// null-checking the Boolean before unboxing it; any other value leaves id 0, which clears
		// the background.
		if (ConfigHelper.getEvalStartFlag() == 1){
			rankResid = EvalHelper.getInstance().getScoreRankResId(
					record.getScore());
		}else if(ConfigHelper.getEvalStartFlag() == 2){
			if(AppContext.getInstance().getLoginUserEntity().getVipFlag() != null && AppContext.getInstance().getLoginUserEntity().getVipFlag()){//如果是vip
				rankResid = EvalHelper.getInstance().getScoreRankResIdVIP(
						record.getScore());
			}else{
				rankResid = EvalHelper.getInstance().getScoreRankResIdNotVIP(
						record.getScore());
			}
		}
		rank.setBackgroundResource(rankResid);

		if (!hasBottomLine) {
			bottomLine.setVisibility(View.GONE);
		}
	}
}
