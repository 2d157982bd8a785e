/*
 * Shows each question-and-answer item with its HTML-rendered prompt and a right or wrong mark;
 * rows get no click listener, so nothing plays from this screen.
 */
package cn.com.tordavia.joyenglish.ui.challenge.fragment;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.exercise.BaseItemResult;

/**
 * 问答题成绩
 * 
 */
public class QuestionScoreFragment extends ChallengeScoreFragment {
	@Override
	protected void showExerciseRecord(LinearLayout itemRootView, int index,
			BaseItemResult record) {
		TextView exerciseName = (TextView) itemRootView
				.findViewById(R.id.item_challenge_sl_name);

		ImageView rank = (ImageView) itemRootView
				.findViewById(R.id.item_challenge_sl_rank);
		exerciseName.setText(Html.fromHtml(record.getOriginText()));

		TextView answerText = (TextView) itemRootView
				.findViewById(R.id.item_challenge_sl_answer);
		// The given answer is set but kept hidden.
		answerText.setText(record.getText());
		answerText.setVisibility(View.GONE);
		// Only an exact score of 100 counts as right; 99 shows the wrong icon.
		if (record.getScore() == 100)
			rank.setImageResource(R.drawable.ic_answer_right);
		else
			rank.setImageResource(R.drawable.ic_answer_wrong);
	}
}
