/*
 * Base score screen for one exercise of a challenge. onCreate reads the serialized ChallengeResult
 * and picks the exercise at the given position. onCreateView then inflates one panel per item
 * result into a list container and hands each panel to the subclass's showExerciseRecord. For
 * read-type exercises a MediaPlayerController is built around WorkHandler: tapping a row tagged
 * with an EvalResult attaches a progress bar to that row and plays its recording, and the
 * handler's playback messages update or remove the bar. mCurSelView and mCurSelProgress track the
 * single row being played.
 */
package cn.com.tordavia.joyenglish.ui.challenge.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.challenge.ChallengeResult;
import cn.com.tordavia.joyenglish.core.eval.EvalResult;
import cn.com.tordavia.joyenglish.core.exercise.BaseItemResult;
import cn.com.tordavia.joyenglish.core.exercise.ExerciseConstants;
import cn.com.tordavia.joyenglish.core.exercise.ExerciseResult;
import cn.com.tordavia.joyenglish.core.meida.MediaPlayerController;
import cn.com.tordavia.joyenglish.ui.base.BaseFragment;
import cn.com.tordavia.joyenglish.core.eval.EvalConstants;

public abstract class ChallengeScoreFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * 数据类
	 */
	protected ChallengeResult challengeResult;

	protected ExerciseResult exerciseResult;

	/**
	 * UI
	 */
	protected LinearLayout mCurSelView;

	protected ProgressBar mCurSelProgress;

	protected LayoutInflater mInflater;

	protected MediaPlayerController mMediaPlayerController;

	protected ViewGroup mRootView;

	protected WorkHandler mHandler;

	protected Typeface mCustomFont;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the "result" and "position" arguments must be set before this runs; position
		// indexes the exercise results list, so an out-of-range value throws here.
		challengeResult = (ChallengeResult) getArguments().getSerializable("result");
		int positon = getArguments().getInt("position");
		exerciseResult = challengeResult.getExerciseResults().get(positon);
		mCustomFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/HUMANPHONE_EXTC.TTF");
		mHandler = new WorkHandler();
		// The player exists only for read-type exercises, and playAudio relies on it, so only rows
		// of such exercises should be made clickable.
		if (isReadExercise()) {
			mMediaPlayerController = new MediaPlayerController(mHandler);
			mMediaPlayerController.init();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Null for non-read exercises, hence the check.
		if (mMediaPlayerController != null)
			mMediaPlayerController.release();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View view = inflater.inflate(R.layout.frag_challenge_sd_score,
				container, false);
		// Subclasses can direct the rows into another container by overriding getItemResId.
		mRootView = (ViewGroup) view.findViewById(getItemResId());
		// 显示题目
		showExercise(inflater);
		return view;
	}

	@Override
	public void onClick(View view) {
		// Rows that are untagged or tagged with anything other than an EvalResult are ignored.
		if (view.getTag() != null && view.getTag() instanceof EvalResult) {
			// Only one row shows a progress bar at a time, so the previous one is torn down first.
			if (mCurSelProgress != null)
				removeProgress();


			// 获得此句
			mCurSelView = (LinearLayout) mInflater.inflate(
					R.layout.item_challenge_progress_bar,
					(LinearLayout) view);
			// Inflating with the clicked row as root attaches the bar to it and returns that row,
			// so mCurSelView is the clicked LinearLayout and the bar is looked up inside it.
			mCurSelProgress = (ProgressBar) mCurSelView
					.findViewById(R.id.item_challenge_sl_progress);
			// 显示播放状态
			playAudio((EvalResult) view.getTag());

		}
	}

	/**
	 * 根据不同的题目, 使用不同的列表
	 */
	protected int getItemResId() {
		return R.id.item_challenge_sd_list;
	}


	/**
	 * 移除句子状态
	 */
	private void removeProgress() {
		if (mCurSelProgress != null) {
			// Resetting to 0 before removing, and nulling both fields, lets later clicks and
			// handler messages see that nothing is playing.
			mCurSelProgress.setProgress(0);
			mCurSelView.removeView(mCurSelProgress);
			mCurSelProgress = null;
			mCurSelView = null;

		}
	}

	/**
	 * 播放此句
	 */
	private void playAudio(EvalResult evalResult) {
		try {
			// Stopping first ends any earlier sentence before the new file starts; on failure the
			// error is toasted and the bar dropped so the row does not look stuck.
			mMediaPlayerController.stop();
			mMediaPlayerController.play(evalResult.getMp3FilePath(),
					null, null);
		} catch (AppException e) {
			e.makeToast(mContext);
			removeProgress();
		}
	}

	/**
	 * 显示整个题目
	 */
	private void showExercise(LayoutInflater inflater) {
		// Row numbers passed to subclasses start at 1.
		int index = 1;
		int panelResId = ExerciseConstants
				.getExerciseSocreListResId(exerciseResult.getType());
		for (BaseItemResult record : exerciseResult.getResults()) {
			showRecord(inflater, index, panelResId, record);
			index++;
		}
	}

	private LinearLayout showRecord(LayoutInflater inflater, int index,
			int panelResId, BaseItemResult record) {
		LinearLayout convertView = (LinearLayout) inflater.inflate(panelResId,
				mRootView).findViewById(R.id.item_challenge_sl_panel);
		// inflate attaches to mRootView and returns it, so findViewById finds the first panel with
		// that id; clearing the id after each lookup makes the next lookup hit the newly added
		// panel instead of an earlier one.
		convertView.setId(-1);
		showExerciseRecord(convertView, index, record);
		return convertView;
	}

	protected abstract void showExerciseRecord(LinearLayout itemRootView,
			int index, BaseItemResult record);

	/**
	 * 是否是读类题目
	 */
	private boolean isReadExercise() {
		return ExerciseConstants.isReadExercise(exerciseResult.getType());
	}
	/**
	 * 接受播放器消息的handler
	 *
	 */
	private class WorkHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages come from the MediaPlayerController built with this handler.
			switch (msg.what) {
				case EvalConstants.MSG_MEDIA_FINISHED:
					removeProgress();
					break;
				case EvalConstants.MSG_EXCEPTION:
					AppException error = (AppException) msg.obj;
					error.makeToast(mContext);
					removeProgress();
					break;
				case EvalConstants.MSG_MEDIA_PLAYING:
					if(mCurSelProgress!=null){
						int progress = 0;

						int duration = msg.arg1;
						int currentPosition = msg.arg2;
						// arg1 is the duration and arg2 the current position; the bar shows the
						// share not yet played, e.g. 4000 and 1000 give 100 * 3000 / 4000 = 75,
						// and position 0 gives 100.
						progress = (int) (100.0 * ((float) (duration - currentPosition) / duration));
						// Values above 95 snap to a full bar, e.g. 97 becomes 100.
						if (progress > 95) {
							progress = 100;
						}

						mCurSelProgress.setProgress(progress);
					}
					break;
			}
			super.handleMessage(msg);
		}
	}

	
}
