/*
 * Runs a PK round on top of the challenge screen. It reads the PK id from the intent, keeps only
 * the part's read exercises, and submits results tagged with that id. Pressing Back starts a quit
 * task for the same id.
 */
package cn.com.tordavia.joyenglish.ui.pk;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.challenge.SubmitChallengeResultTask;
import cn.com.tordavia.joyenglish.core.exercise.ExerciseConstants;
import cn.com.tordavia.joyenglish.core.exercise.ExerciseFactory;
import cn.com.tordavia.joyenglish.core.exercise.context.BaseExerciseContext;
import cn.com.tordavia.joyenglish.core.pk.task.QuitPkTask;
import cn.com.tordavia.joyenglish.entity.common.eval.ExerciseEntity;
import cn.com.tordavia.joyenglish.ui.challenge.ChallengeActivity;

public class PKActivity extends ChallengeActivity {
	
	protected int mPkId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPkId = getIntent().getIntExtra("pkId", 0);
		
		// A missing pkId leaves mPkId at 0. The screen only shows a toast and keeps running, so
		// later quit and submit tasks receive 0.
		if(mPkId == 0) {
			Toast.makeText(this, "界面初始化失败，缺少pkId参数", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back still falls through to the superclass handler after the quit task starts, so both
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showLoadingDialog();
			new QuitPkTask(this).execute(mPkId);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected boolean isPk() {
		return true;
	}
	
	@Override
	protected void doSubmitChallengeResult() {
		showLoadingDialog();
		SubmitChallengeResultTask task = new SubmitChallengeResultTask(this, this);
		task.execute(mResult, mPkId);
	}

	@Override
	protected void addExerciseContext() {
		try {
			for (ExerciseEntity exerciseDto : mPart.getExercises()) {
				// Exercises of any non-read type are skipped. If creating a context throws, the
				// loop stops there and the error is shown as a toast.
				if (ExerciseConstants.isReadExercise(exerciseDto.getType())) {
					BaseExerciseContext exerciseContext = ExerciseFactory.createExerciseContext(exerciseDto, mForceRead);
					mExercises.add(exerciseContext);
				}
			}
		} catch (AppException e) {
			e.makeToast(this);
		}
	}
}
