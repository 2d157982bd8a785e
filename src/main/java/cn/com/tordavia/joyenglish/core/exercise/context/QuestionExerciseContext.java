/*
 * Wraps a question exercise: each QuestionEntity from the exercise becomes a QuestionContext in
 * the inherited items list. Its fragment is always a QuestionFragment.
 */
package cn.com.tordavia.joyenglish.core.exercise.context;

import android.os.Bundle;

import cn.com.tordavia.joyenglish.core.exercise.item.QuestionContext;
import cn.com.tordavia.joyenglish.entity.common.eval.ExerciseEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.QuestionEntity;
import cn.com.tordavia.joyenglish.ui.exercise.fragment.BaseExerciseFragment;
import cn.com.tordavia.joyenglish.ui.exercise.fragment.QuestionFragment;

public class QuestionExerciseContext extends BaseExerciseContext {

	public QuestionExerciseContext(ExerciseEntity exercise) {
		super(exercise);

		// Items are numbered 0, 1, 2… in the order getQuestions returns them.
		int index = 0;
		for (QuestionEntity qe : exercise.getQuestions()) {
			items.add(new QuestionContext(qe, index));
			index++;
		}
	}

	@Override
	public BaseExerciseFragment createExerciseFragment(Bundle bundle) {
		BaseExerciseFragment fragment = new QuestionFragment();
		return fragment;
	}
}
