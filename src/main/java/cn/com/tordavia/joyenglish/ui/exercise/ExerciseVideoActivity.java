/*
 * Plays a list of records one after another in a VideoView and closes when all have played. The
 * records and unit id arrive as extras. Every resume calls nextOrFinish, which plays the record at
 * mCurPosition or finishes once the position passes the end. MSG_MEDIA_FINISHED from
 * VideoViewController increments mCurPosition and calls nextOrFinish again, so the chain runs
 * until the list is exhausted.
 */
package cn.com.tordavia.joyenglish.ui.exercise;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.VideoView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.meida.VideoViewController;
import cn.com.tordavia.joyenglish.entity.common.eval.RecordEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.core.eval.EvalConstants;

import java.io.File;
import java.util.ArrayList;

/**
 * 依次播放传入的练习记录，全部播放完后关闭界面
 */
public class ExerciseVideoActivity extends BaseActivity implements View.OnClickListener {

	private ArrayList<RecordEntity> mRecords;
	private int mCurPosition; // 从0开始
	private Handler mHandler;
	private String mCourseFileDir;

	private VideoView mVideoView;
	private LinearLayout mRecordListLayout;
	private VideoViewController mVideoViewController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_video);

		mVideoView = (VideoView) findViewById(R.id.mp4_surfaceview);
		mHandler = new WorkHandler(this);
		mVideoViewController = new VideoViewController(mVideoView, mHandler);
		// This is an unchecked cast of the serialized list; the callers put an ArrayList of
		// RecordEntity under "records".
		mRecords = (ArrayList<RecordEntity>) getIntent().getSerializableExtra("records");
		mCurPosition = 0;
		mCourseFileDir = EvalHelper.getInstance().getCourseFileDirOfUnit(getIntent().getStringExtra("unitId"));

		// Places the video surface above the window.
		mVideoView.setZOrderOnTop(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoViewController.stop();
		// Drop queued messages so a pending MSG_MEDIA_FINISHED does not advance or finish after destroy.
		mHandler.removeMessages(EvalConstants.MSG_MEDIA_FINISHED);
		mHandler.removeMessages(EvalConstants.MSG_MEDIA_PLAYING);
		mHandler.removeMessages(EvalConstants.MSG_EXCEPTION);
	}

	private static class WorkHandler extends Handler {
		private ExerciseVideoActivity me;

		public WorkHandler(ExerciseVideoActivity me) {
			this.me = me;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EvalConstants.MSG_MEDIA_FINISHED:
				// MSG_MEDIA_FINISHED steps to the next record, then plays it or closes the screen.
				me.mCurPosition++;
				me.nextOrFinish();
				break;
			case EvalConstants.MSG_EXCEPTION:
				AppException e = (AppException) msg.obj;
				e.makeToast(me);
				break;
			case EvalConstants.MSG_MEDIA_PLAYING:
				int total = msg.arg1;
				int finished = msg.arg2;
				int percent = (int) (100.0 * ((float) (total - finished) / total));
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume this starts record 0; an empty list finishes the screen at once.
		nextOrFinish();
	}

	private void playOrStopMp3() {
		// If the controller is still playing when this is called, it stops playback instead of
		// starting the current record.
		if (mVideoViewController.isPlaying()) {
			mVideoViewController.stop();
		} else {
			RecordEntity curRecord = getCurRecord();
			// Same path scheme as the other screens: course directory + "sound" + separator +
			// sound file, played between the record's from and to milliseconds.
			String mp3Path = new StringBuilder(String.valueOf(mCourseFileDir)).append("sound").append(File.separator).append(curRecord.getSound()).toString();
			mVideoViewController.play(mp3Path, curRecord.getFromMilliseconds(), curRecord.getToMilliseconds());
		}
	}

	private void nextOrFinish() {
		// Positions 0 to size - 1 play; for 3 records, position 3 fails 3 < 3 and the activity
		// finishes.
		if (mCurPosition < mRecords.size()) {
			playOrStopMp3();
		} else {
			finish();
		}
	}

	private RecordEntity getCurRecord() {
		return mRecords.get(mCurPosition);
	}
}
