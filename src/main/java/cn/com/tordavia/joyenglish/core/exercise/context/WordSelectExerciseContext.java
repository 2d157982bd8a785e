/*
 * Wraps a word selection exercise: each RecordEntity of the exercise's party becomes a
 * RecordContext in the inherited items list, numbered from 0 in list order. Its fragment is always
 * a WordSelectFragment.
 */
package cn.com.tordavia.joyenglish.core.exercise.context;

import android.os.Bundle;

import cn.com.tordavia.joyenglish.core.exercise.item.RecordContext;
import cn.com.tordavia.joyenglish.entity.common.eval.ExerciseEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.RecordEntity;
import cn.com.tordavia.joyenglish.ui.exercise.fragment.BaseExerciseFragment;
import cn.com.tordavia.joyenglish.ui.exercise.fragment.WordSelectFragment;

public class WordSelectExerciseContext extends BaseExerciseContext {

	public WordSelectExerciseContext(ExerciseEntity exercise) {
		super(exercise);
		// Item numbers follow the record order, so the third record has index 2.
		int index = 0;
		for (RecordEntity re : this.exercise.getParty().getRecords()) {
			items.add(new RecordContext(re, index));
			index++;
		}
	}

	@Override
	public BaseExerciseFragment createExerciseFragment(Bundle bundle) {
		BaseExerciseFragment fragment = new WordSelectFragment();
		return fragment;
	}

}
