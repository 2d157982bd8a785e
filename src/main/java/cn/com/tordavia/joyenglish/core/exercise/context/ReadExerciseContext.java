/*
 * Wraps a reading exercise: every RecordEntity of the exercise's party becomes a RecordContext in
 * the inherited items list, numbered from 0 in list order. It is also the base that
 * DialogExerciseContext extends.
 */
package cn.com.tordavia.joyenglish.core.exercise.context;

import android.os.Bundle;

import cn.com.tordavia.joyenglish.core.exercise.item.RecordContext;
import cn.com.tordavia.joyenglish.entity.common.eval.ExerciseEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.RecordEntity;
import cn.com.tordavia.joyenglish.ui.exercise.fragment.BaseExerciseFragment;
import cn.com.tordavia.joyenglish.ui.exercise.fragment.ReadFragment;

public class ReadExerciseContext extends BaseExerciseContext {

	public ReadExerciseContext(ExerciseEntity exercise) {
		super(exercise);
		int index = 0;
		for (RecordEntity re : this.exercise.getParty().getRecords()) {
			items.add(new RecordContext(re, index));
			index++;
		}
	}

	@Override
	public BaseExerciseFragment createExerciseFragment(Bundle bundle) {
		BaseExerciseFragment fragment = new ReadFragment();
		return fragment;
	}
}
