/*
 * Fills a letter-writing row with the written text, the RecordEntity's phonetic symbol and
 * explanation, and a right or wrong mark. Rows get no click listener, so no recording plays from
 * this screen.
 */
package cn.com.tordavia.joyenglish.ui.challenge.fragment;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.exercise.BaseItemResult;
import cn.com.tordavia.joyenglish.entity.common.eval.RecordEntity;
import cn.com.tordavia.joyenglish.utils.StringUtils;

/**
 * 基本字母书写
 * 
 */
public class WordWriteScoreFragment extends ChallengeScoreFragment {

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
		exerciseName.setText(record.getText());
		// Only the entity's symbol is used here; when it is empty the symbol view is left
		// untouched and does not count toward the bottom divider.
		if (StringUtils.isNotEmpty(recordEntity.getSymbol()) ) {
			// 音标颜色
			if (ConfigHelper.getEvalColorFlag() == 1) {
				// Flag 1 always uses the custom font; flag 2 does so only for VIP users and gives
				// others the default font in the sub-text color, null-checking the Boolean before
				// unboxing it.
				exerciseSymbol.setTypeface(mCustomFont);
			} else if (ConfigHelper.getEvalColorFlag() == 2) {
				if (AppContext.getInstance().getLoginUserEntity()
						.getVipFlag() != null
						&& AppContext.getInstance().getLoginUserEntity()
								.getVipFlag()) {// 如果是vip
					exerciseSymbol.setTypeface(mCustomFont);
				} else {
					exerciseSymbol.setTypeface(Typeface.DEFAULT);
					exerciseSymbol
							.setTextColor(getResources().getColor(
									R.color.panel_text_sub));
				}
			}
			// Set as plain text, not HTML, unlike the span markup in WordReadScoreFragment.
			exerciseSymbol.setText("2 " + recordEntity.getSymbol() + " 3");
			hasBottomLine = true;
		}

		if (!StringUtils.isEmpty(recordEntity.getExplain())) {
			exerciseExplain.setText(recordEntity.getExplain());
			hasBottomLine = true;
		}else{
			exerciseExplain.setText("");
		}
		// Exactly 100 shows the right icon; any lower score, e.g. 90, shows the wrong one.
		if (record.getScore() == 100)
			rank.setImageResource(R.drawable.ic_answer_right);
		else
			rank.setImageResource(R.drawable.ic_answer_wrong);
		// The divider is hidden only when neither a symbol nor an explanation was shown.
		if (!hasBottomLine) {
			bottomLine.setVisibility(View.GONE);
		}
	}
}
