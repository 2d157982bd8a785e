/*
 * Turns exercise data into the matching runtime pieces: an exercise context that drives answering,
 * and a score fragment that shows one exercise's result. Both pick a class by the integer type
 * code from ExerciseConstants. The score fragment gets its input through a Bundle rather than its
 * constructor.
 */
package cn.com.tordavia.joyenglish.core.exercise;

import android.os.Bundle;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.challenge.ChallengeResult;
import cn.com.tordavia.joyenglish.core.exercise.context.BaseExerciseContext;
import cn.com.tordavia.joyenglish.core.exercise.context.DialogExerciseContext;
import cn.com.tordavia.joyenglish.core.exercise.context.QuestionExerciseContext;
import cn.com.tordavia.joyenglish.core.exercise.context.ReadExerciseContext;
import cn.com.tordavia.joyenglish.core.exercise.context.WordSelectExerciseContext;
import cn.com.tordavia.joyenglish.core.exercise.context.WordWriteExerciseContext;
import cn.com.tordavia.joyenglish.entity.common.eval.ExerciseEntity;
import cn.com.tordavia.joyenglish.ui.challenge.fragment.ChallengeScoreFragment;
import cn.com.tordavia.joyenglish.ui.challenge.fragment.QuestionScoreFragment;
import cn.com.tordavia.joyenglish.ui.challenge.fragment.ReadScoreFragment;
import cn.com.tordavia.joyenglish.ui.challenge.fragment.WordReadScoreFragment;
import cn.com.tordavia.joyenglish.ui.challenge.fragment.WordWriteScoreFragment;

public abstract class ExerciseFactory {
	/**
	 * isDailogSentence only matters for dialog exercises, where it picks plain sentence reading
	 * over the role-by-role flow.
	 */
	public static BaseExerciseContext createExerciseContext(ExerciseEntity exercise, boolean isDailogSentence)
			throws AppException {

		BaseExerciseContext exerciseContext;
		// 根据练习类型，创建对应的练习上下文
		switch (exercise.getType()) {
		case ExerciseConstants.EXERCISE_TYPE_WORD_READ:
		case ExerciseConstants.EXERCISE_TYPE_SENTENCE_READ:
		case ExerciseConstants.EXERCISE_TYPE_TEXT_READ:
			exerciseContext = new ReadExerciseContext(exercise);
			break;
		case ExerciseConstants.EXERCISE_TYPE_WORD_WRITE:
			exerciseContext = new WordWriteExerciseContext(exercise);
			break;
		// With isDailogSentence false the exercise runs once per role through
		// DialogExerciseContext; with it true the lines are read once as an ordinary read
		// exercise.
		case ExerciseConstants.EXERCISE_TYPE_DIALGO_READ:
			if (isDailogSentence) {
				exerciseContext = new ReadExerciseContext(exercise);
			} else {
				exerciseContext = new DialogExerciseContext(exercise);
			}
			break;
		case ExerciseConstants.EXERCISE_TYPE_QUESTION:
			exerciseContext = new QuestionExerciseContext(exercise);
			break;
		case ExerciseConstants.EXERCISE_TYPE_SELECT_WORD:
			exerciseContext = new WordSelectExerciseContext(exercise);
			break;
		// Any code without a case, including the comprehension type 6, ends here and raises an
		// AppException naming the type.
		default:
			throw AppException.run(new Exception("无法创建类型为" + exercise.getType() + "的执行器"));
		}
		return exerciseContext;
	}

	/**
	 * index selects the entry in result.getExerciseResults() whose type chooses the fragment
	 * class.
	 */
	public static ChallengeScoreFragment createScoreFragment(ChallengeResult result, int index) {
		ChallengeScoreFragment fragment;
		ExerciseResult exerciseResult = result.getExerciseResults().get(index);
		if (exerciseResult.getType() == ExerciseConstants.EXERCISE_TYPE_WORD_READ) {
			fragment = new WordReadScoreFragment();
		} else if (exerciseResult.getType() == ExerciseConstants.EXERCISE_TYPE_WORD_WRITE
				|| exerciseResult.getType() == ExerciseConstants.EXERCISE_TYPE_SELECT_WORD) {
			// Word writing and word selection share one score screen.
			fragment = new WordWriteScoreFragment();
		} else if (exerciseResult.getType() == ExerciseConstants.EXERCISE_TYPE_QUESTION) {
			fragment = new QuestionScoreFragment();
		} else {
			// Sentence, text and dialog reading and any other type fall through to the general
			// read score screen.
			fragment = new ReadScoreFragment();
		}

		// The whole challenge result goes in with the position, not just the selected entry, under
		// the keys "result" and "position".
		Bundle bundle = new Bundle();
		bundle.putSerializable("result", result);
		bundle.putInt("position", index);
		fragment.setArguments(bundle);
		return fragment;
	}
}
