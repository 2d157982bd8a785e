/*
 * Runs a dialog reading exercise once per role, building on the record items that
 * ReadExerciseContext loads. Each call to createExerciseFragment builds a DialogReadFragment for
 * the current role, and checkResult moves to the next role until the last one is done.
 */
package cn.com.tordavia.joyenglish.core.exercise.context;

import android.os.Bundle;

import cn.com.tordavia.joyenglish.entity.common.eval.ExerciseEntity;
import cn.com.tordavia.joyenglish.ui.exercise.fragment.BaseExerciseFragment;
import cn.com.tordavia.joyenglish.ui.exercise.fragment.DialogReadFragment;

import java.util.ArrayList;

public class DialogExerciseContext extends ReadExerciseContext {
	private ArrayList<String> roles;
	/**
	 * Starts at 0 and only increases, in checkResult.
	 */
	private int curRoleIndex;

	public DialogExerciseContext(ExerciseEntity exercise) {
		super(exercise);
		roles = getExercise().getParty().getRoles();
	}

	@Override
	public BaseExerciseFragment createExerciseFragment(Bundle bundle) {
		// The role name goes into the caller's bundle; with an empty roles list this get throws
		// IndexOutOfBoundsException.
		String role = roles.get(curRoleIndex);
		bundle.putSerializable("roleName", role);
		BaseExerciseFragment fragment = new DialogReadFragment();
		// The first role gets no prompt text; later roles are told which role to play.
		if (curRoleIndex > 0) {
			fragment.setDescp("请扮演角色" + role);
		}
		return fragment;
	}

	@Override
	public boolean checkResult() {
		// With three roles, the first two calls return false and advance to roles 1 and 2, and the
		// third returns true; an empty list returns true at once.
		if (curRoleIndex < roles.size() - 1) {
			curRoleIndex++;
			return false;
		}
		return true;
	}
}
