/*
 * Opens the exercise screen for a tapped exercise part, passing the part and whether it counts as
 * passed. A part is passed once its progress reaches 100, so a progress of 99 opens it as not
 * passed. Long presses return false and start nothing.
 */
package cn.com.tordavia.joyenglish.core.course.textbook.listener;

import android.content.Intent;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.listener.EntityAdapterClickListener;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.ExerciseDetailEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.exercise.ExerciseActivity;

public class UnitExerciseListener extends EntityAdapterClickListener {
	
	public UnitExerciseListener(BaseActivity context) {
		super(context);
	}

	@Override
	protected void redirectToPage(WrapDataEntity wrapEntity) throws AppException {
		ExerciseDetailEntity entity = (ExerciseDetailEntity) wrapEntity.getData();
		Intent intent = new Intent(context, ExerciseActivity.class);
		intent.putExtra("part", entity.getParty());
		intent.putExtra("pass", entity.getProgress() >= 100);
		context.startActivity(intent);
	}

	@Override
	protected boolean ItemLongRedirectToPage(WrapDataEntity wrapEntity) throws AppException {
		return false;
	}
}
