/*
 * Fills a word-pronunciation row with the word, a phonetic line, an explanation and a score rank
 * icon, and makes the row clickable for playback through the base class. The phonetic text comes
 * from the result or, when that is empty, from the RecordEntity at the item's index. Its font,
 * color and framing depend on the result type and on config flags.
 */
package cn.com.tordavia.joyenglish.ui.challenge.fragment;

import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalConstants;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalResult;
import cn.com.tordavia.joyenglish.core.exercise.BaseItemResult;
import cn.com.tordavia.joyenglish.entity.common.eval.RecordEntity;
import cn.com.tordavia.joyenglish.utils.StringUtils;

/**
 * 单词发音
 * 
 */
public class WordReadScoreFragment extends ChallengeScoreFragment {

	@Override
	protected void showExerciseRecord(LinearLayout itemRootView, int index,
			BaseItemResult record) {
		TextView exerciseName = (TextView) itemRootView
				.findViewById(R.id.item_challenge_sl_name);
		TextView exerciseSymbol = (TextView) itemRootView
				.findViewById(R.id.item_challenge_sl_symbol);

		TextView exerciseExplain = (TextView) itemRootView
				.findViewById(R.id.item_challenge_sl_explain);

		ImageView rank = (ImageView) itemRootView
				.findViewById(R.id.item_challenge_sl_rank);

		View bottomLine = (View) itemRootView
				.findViewById(R.id.item_challenge_sl_bottomline);

		RecordEntity recordEntity = challengeResult.getRecords().get(
				record.getIndex());

		boolean hasBottomLine = false;

		// Tagging the row with the record lets the base onClick play its recording.
		itemRootView.setTag(record);
		itemRootView.setOnClickListener(this);
		exerciseName.setText(record.getOriginText());
		String exerciseSymbolText;
		if (StringUtils.isEmpty(record.getText()))
			exerciseSymbolText = recordEntity.getSymbol();
		else
			exerciseSymbolText = record.getText();

		if (StringUtils.isNotEmpty(exerciseSymbolText) ) {

			// The cast requires every record here to be an EvalResult, or it throws. Phone-level
			// results and fallback symbols get the span-marked framing and the font handling
			// below; other results are framed in square brackets.
			if (((EvalResult) record).getResultType() == EvalConstants.EVAL_RESULT_TYPE.phone
					|| StringUtils.isEmpty(record.getText())) {
				// 音标颜色
				if(ConfigHelper.getEvalColorFlag() == 1){
					// Color flag 1 always uses the custom font; flag 2 gives it only to VIP users
					// and gives others the default font in the sub-text color; any other value
					// leaves the view as inflated.
					exerciseSymbol.setTypeface(mCustomFont);
				}else if(ConfigHelper.getEvalColorFlag() == 2){
					if(AppContext.getInstance().getLoginUserEntity().getVipFlag() != null && AppContext.getInstance().getLoginUserEntity().getVipFlag()){//如果是vip
						exerciseSymbol.setTypeface(mCustomFont);
					}else{
						exerciseSymbol.setTypeface(Typeface.DEFAULT);
						exerciseSymbol.setTextColor(getResources().getColor(R.color.panel_text_sub));
					}
				}
				exerciseSymbolText = "<span>2</span> " + exerciseSymbolText
						+ " <span>3</span>";
			} else {
				exerciseSymbolText = "<span>[</span> " + exerciseSymbolText
						+ " <span>]</span>";
			}
			exerciseSymbol.setText(Html.fromHtml(exerciseSymbolText));
			// A shown phonetic line or explanation keeps the bottom divider visible.
			hasBottomLine = true;
		}

		if (!StringUtils.isEmpty(recordEntity.getExplain())) {
			exerciseExplain.setText(recordEntity.getExplain());
			hasBottomLine = true;
		}else{
			exerciseExplain.setText("");
		}
		int rankResid = 0;
		// Rank selection matches ReadScoreFragment; an unmatched flag passes id 0 to
		// setImageResource.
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
		rank.setImageResource(rankResid);

		if (!hasBottomLine) {
			bottomLine.setVisibility(View.GONE);
		}
	}
}
