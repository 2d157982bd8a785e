/*
 * Click listener for the two round story images in a level-reading adapter item. It reads the
 * StoryDetailEntity stored as the clicked view's tag. A disabled story shows the lock message;
 * otherwise the level-reading exercise screen opens with the story's part and a pass flag.
 */
package cn.com.tordavia.joyenglish.core.course.advanced.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.entity.common.levelread.StoryDetailEntity;
import cn.com.tordavia.joyenglish.ui.exercise.ExerciseLevelReadingActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;

public class StoryExerciseListener implements View.OnClickListener {

	private static final String TAG = StoryExerciseListener.class
			.getSimpleName();

	private Activity context;

	public StoryExerciseListener(Activity context) {
		super();
		this.context = context;
	}

	/**
	 * Checks isEnabled again, so a direct call with a locked entity does nothing.
	 */
	protected void redirectToPage(StoryDetailEntity entity) throws AppException {
		if (entity.isEnabled()) {
			Intent intent = new Intent(context,
					ExerciseLevelReadingActivity.class);
			intent.putExtra("part", entity.getParty());
			// pass is true once progress reaches 100. For example, 100 gives true and 99 gives
			// false.
			intent.putExtra("pass", entity.getProgress() >= 100);
			context.startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks on other views are ignored. Both image views must carry a StoryDetailEntity tag,
		// or the cast throws ClassCastException.
		if (v.getId() == R.id.layout_adapter_levelreading_story_roundimg1
				|| v.getId() == R.id.layout_adapter_levelreading_story_roundimg2) {
			StoryDetailEntity entity = (StoryDetailEntity) v.getTag();
			if (!entity.isEnabled()) {
				Toast.makeText(
						context,
						context.getResources().getString(R.string.lock),
						Toast.LENGTH_SHORT).show();
			} else {
				// AppException is only logged, so the user stays on the current screen.
				try {
					redirectToPage(entity);
				} catch (AppException e) {
					LogUtils.e(TAG, e);
				}
			}
		}
	}

}
