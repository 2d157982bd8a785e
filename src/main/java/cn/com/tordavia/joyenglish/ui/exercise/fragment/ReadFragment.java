/*
 * Runs a read-aloud exercise one record at a time. The current sentence is shown in a scrolling
 * text view, then recorded and scored through RecordEvalController. The fragment's EvalCallback
 * methods drive the record button and status text during that work. When an evaluation ends, the
 * result is stored on the item and the text scrolls on to the next record. The scroll view is
 * handed mHandler, and a MSG_SCROLL_OVER arriving there starts the next recording. Pausing cancels
 * the evaluation and drops queued messages so that the loop halts.
 */
package cn.com.tordavia.joyenglish.ui.exercise.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.eval.EvalCallback;
import cn.com.tordavia.joyenglish.core.eval.EvalContext;
import cn.com.tordavia.joyenglish.core.eval.EvalContextFactory;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalResult;
import cn.com.tordavia.joyenglish.core.eval.RecordEvalController;
import cn.com.tordavia.joyenglish.core.exercise.item.RecordContext;
import cn.com.tordavia.joyenglish.entity.common.eval.RecordEntity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.com.tordavia.joyenglish.widget.ImageProgressButton;
import cn.com.tordavia.joyenglish.widget.VerticalScrollTextView;
import cn.com.tordavia.joyenglish.core.eval.EvalConstants;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ReadFragment extends BaseExerciseFragment implements EvalCallback {
	protected View mRootView;
	protected ImageProgressButton mProgressBarRecord;
	protected TextView mCurTxtSymbolCorrect;
	protected String mCourseFileDir;
	protected String mAudioFileDir;
	protected String mTempFileDir;
	protected VerticalScrollTextView mTxt1;
	protected Handler mHandler;

	protected int mProgressWidth;
	protected View mProgressBackground;
	protected View mProgressForeground;

	protected TextView mTxtCurrent;
	protected TextView mTxtTotal;
	protected Typeface mCustomFont;
	private TextView tv_title;

	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// If initView throws, a toast is shown and the bare root view is returned, so the progress
		// views, the counters and the first recording are never set up.
		mRootView = inflater.inflate(R.layout.frag_exercise_read, container,
				false);

		try {
			initView(savedInstanceState, mRootView);
		} catch (AppException e) {
			e.makeToast(mContext);
			return mRootView;
		}

		mProgressBackground = mRootView.findViewById(R.id.progress_background);
		mProgressForeground = mRootView.findViewById(R.id.progress_foreground);

		// This measure only gives an early width; the layout listener below replaces it with the
		// measured width after the real layout pass.
		mProgressBackground.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mProgressWidth = mProgressBackground.getMeasuredWidth();

		mTxtCurrent = (TextView) mRootView
				.findViewById(R.id.text_activity_exercise_play_current);
		mTxtTotal = (TextView) mRootView
				.findViewById(R.id.text_activity_exercise_play_total);
		// The total is the number of records in the part; the current-item text is filled in by
		// beginRecord.
		mTxtTotal.setText(mPart.getRecords().size() + "");
		tv_title = (TextView) mRootView.findViewById(R.id.tv_title);
		String part_name = null;
		// Any failure while reading the saved part name counts the same as a missing name, so the
		// default title is used and the view's visibility stays unchanged.
		try {
			part_name = SpfUtils.getString(mContext, "part_name",
					"spfname_part_name");
		} catch (Exception e) {
		}
		if (part_name != null) {
			tv_title.setText(part_name);
			tv_title.setVisibility(View.VISIBLE);
		} else {
			tv_title.setText("阅读");
		}
		showText();
		// The listener fires on every layout pass but is never removed, so isFirst limits the
		// width capture and the automatic first recording to the first pass.
		mProgressBackground.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean isFirst = true;

					@Override
					public void onGlobalLayout() {
						if (isFirst) {
							isFirst = false;
							mProgressWidth = mProgressBackground
									.getMeasuredWidth();
							// A fragment created paused does not record here; recording waits for
							// resumeExercise.
							if (!getArguments().getBoolean("isPaused")) {
								beginRecord();
							}
						}
					}
				});
		Boolean isPaused = getArguments().getBoolean("isPaused");
		if (isPaused != null && isPaused) {
			pause();
		}
		return mRootView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Tapping the record button ends the recording early, and the evaluation still finishes
		// through the callbacks.
		case R.id.progressBarRecord:
			stopRecord();
			break;
		}
	}

	/**
	 * While text is scrolling, only the scroll is paused. Otherwise a recording may be running, so
	 * its progress and status are reset. The evaluation is then cancelled and queued messages are
	 * dropped, including MSG_SCROLL_OVER, so nothing starts recording while paused.
	 */
	protected void pauseExercise() {
		super.pauseExercise();
		if (mTxt1.isScrolling()) {
			mTxt1.pause();
		} else {
			mProgressBarRecord.setProgress(0);
			mCurTxtSymbolCorrect.setText("");
		}

		RecordEvalController.cancelEval();
		clearMessage(true);
	}

	/**
	 * Resuming continues the scroll if one was paused; otherwise the current item is recorded
	 * again from the start.
	 */
	protected void resumeExercise() {
		super.resumeExercise();

		if (mTxt1.isScrolling()) {
			mTxt1.resume();
		} else {
			beginRecord();
		}
	}

	protected void initView(Bundle savedInstanceState, View rootView)
			throws AppException {
		super.initView(savedInstanceState, rootView);
		// The no-argument Handler binds to the looper of the thread running initView, so
		// handleMessage runs on that same thread.
		mHandler = new WorkHandler();

		mCourseFileDir = EvalHelper.getInstance().getCourseFileDirOfUnit(
				mPart.getUnitId());
		mAudioFileDir = EvalHelper.getInstance().getAudioFileDirOfUnit(
				mPart.getUnitId());
		mTempFileDir = ((Bundle) getArguments()).getString("tempFileDir");

		mCustomFont = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/HUMANPHONE_EXTC.TTF");

		String partTypeName = EvalHelper.getInstance().getPartyTypeName(
				mPart.getType());

		String datFileName = String.format("%s_%d.dat", partTypeName,
				mPart.getIndex());
		String datFilePath = mCourseFileDir + "rec" + File.separator
				+ datFileName;


		mTxt1 = (VerticalScrollTextView) mRootView
				.findViewById(R.id.item_exercise_play_text1);
		// Non-word parts use the smaller text size, because their sentences are longer.
		if (!mPart.isWord()) {
			float size1 = (float) getResources().getDimensionPixelSize(
					R.dimen.text_size_exercise_read_small);
			mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
		}

		mProgressBarRecord = (ImageProgressButton) mRootView
				.findViewById(R.id.progressBarRecord);
		mProgressBarRecord.setOnClickListener(this);

		mCurTxtSymbolCorrect = (TextView) mRootView
				.findViewById(R.id.item_exercise_play_text);
		mCurRecIndex = 0;

		mProgressBarRecord = (ImageProgressButton) mRootView
				.findViewById(R.id.progressBarRecord);
		mProgressBarRecord.setOnClickListener(this);
	}

	private void showText() {
		List<RecordEntity> records = mPart.getRecords();
		// mCurRecIndex must be a valid index into the records.
		RecordEntity record = records.get(mCurRecIndex);

		// The next record's text is previewed under the current one; it is empty on the last
		// record.
		String nextTxt = (records.size() - 1) > mCurRecIndex ? records.get(
				mCurRecIndex + 1).getName() : "";

		mTxt1.init(record.getName(), nextTxt, 0, 0xFF);
	}

	protected void beginRecord() {

		String recordFilePath = getCurRecordAudioFilePath();

		RecordContext item = getCurItemContext();
		RecordEntity record = item.getRecord();
		
		// The score ratio defaults to 1.5. A positive configured ratio replaces it, and any
		// exception while reading the configuration leaves 1.5 in place.
		float scoreAdjues=1.5f;
		try {
			if(AppContext.getInstance().getVipConfig().getEvaluateRatio().getRatio()>0)
			{
				scoreAdjues=AppContext.getInstance().getVipConfig().getEvaluateRatio().getRatio();
				System.out.println("scoreAdjues=="+scoreAdjues);
			}
		} catch (Exception ex) {
		}
		System.out.println("1.5");

		EvalContext context = EvalContextFactory.createContext(record.getName(),
				mCurRecIndex, record.getRecId(), record.getRecTime() * 1000, 
				recordFilePath, mPart.isWord(),scoreAdjues, this);

		RecordEvalController.submitEval(mContext, context);
        
        
		mProgressBarRecord.setVisibility(View.VISIBLE);

		ViewGroup.LayoutParams lp = mProgressForeground.getLayoutParams();
		// The width is multiplied before dividing, so integer division does not round it to zero.
		// For example, a width of 300, index 1 and 4 records gives 300*2/4 = 150.
		lp.width = (mProgressWidth * (mCurRecIndex + 1) / mPart.getRecords()
				.size());
		mProgressForeground.setLayoutParams(lp);
		mTxtCurrent.setText("" + (mCurRecIndex + 1));
	}

	private void stopRecord() {
		RecordEvalController.stopEval();
	}

	/**
	 * The handler receives messages posted by the scroll view and the evaluation, so all UI
	 * changes it makes happen on its looper thread.
	 */
	private class WorkHandler extends Handler {
		public WorkHandler() {

		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case EvalConstants.MSG_SCROLL_OVER: // start recording the current item
				beginRecord();
				break;
			case EvalConstants.MSG_EXCEPTION: // error to show to the user
				AppException error = (AppException) msg.obj;
				error.makeToast(mContext);
				break;
			case EvalConstants.MSG_RECORD_RECORDING: // recording progress
				LogUtils.i(TAG, "MSG_RECORD_RECORDING");
				int bufLen = msg.arg1;
				int volume = msg.arg2;

				// Gives the loudness as a percentage of the buffer length. For example, volume 30
				// and bufLen 120 give 25.
				int progress = (int) (100.0 * ((float) volume / bufLen));
				mProgressBarRecord.setProgress(progress);

				break;
			}
			// Handler's default handleMessage does nothing, so this call only keeps the base
			// behaviour.
			super.handleMessage(msg);
		}
	}

	@Override
	protected RecordContext getCurItemContext() {
		return (RecordContext) mItems.get(mCurRecIndex);
	}

	@SuppressLint("DefaultLocale")
	protected String getCurRecordAudioFilePath() {
		// mTempFileDir is joined directly to the file name, so it must end with a separator. For
		// example, a directory "/tmp/x/" and index 2 give "/tmp/x/2.mp3".
		String filePath = String.format("%s%d.mp3", mTempFileDir, mCurRecIndex);
		return filePath;
	}

	/**
	 * The button is hidden between items so that it cannot be tapped while no recording is
	 * running. On the last item the pause button is also hidden before completion is reported.
	 */
	protected void nextOrFinish() {
		boolean hasNext = nextItem();
		if (hasNext) {
			mProgressBarRecord.setVisibility(View.INVISIBLE);
			beginScroll();
		} else {
			mProgressBarRecord.setVisibility(View.INVISIBLE);
			mBtnPause.setVisibility(View.INVISIBLE);
			mExerciseHandler.onCompleteExercise();
		}
	}

	private void beginScroll() {
		LogUtils.i(TAG, "beginScroll");

		List<RecordEntity> records = mPart.getRecords();

		// The text after the current record, or empty at the last one, is handed to the scroll so
		// it can show what comes next.
		String nextTxt = (records.size() - 1) > mCurRecIndex ? records.get(
				mCurRecIndex + 1).getName() : "";
		mCurTxtSymbolCorrect.setText("");
		mTxt1.play(nextTxt, mHandler);

	}

	private void showEvalResult(EvalResult result) {

		mProgressBarRecord.setProgress(0);

		// A null result is replaced by an empty EvalResult for this index. This way every item
		// gets a result and the exercise still moves on.
		if (result == null) {
			result = new EvalResult(mCurRecIndex);
		}

		RecordContext item = getCurItemContext();
		item.setResult(result);

		nextOrFinish();

	}

	protected void clearMessage(boolean release) {
		mHandler.removeMessages(EvalConstants.MSG_RECORD_NOVOICE);
		mHandler.removeMessages(EvalConstants.MSG_RECORD_START);
		mHandler.removeMessages(EvalConstants.MSG_RECORD_RECORDING);
		mHandler.removeMessages(EvalConstants.MSG_EVAL_START);
		mHandler.removeMessages(EvalConstants.MSG_EVAL_RESULT);
		mHandler.removeMessages(EvalConstants.MSG_MEDIA_FINISHED);
		mHandler.removeMessages(EvalConstants.MSG_MEDIA_PLAYING);
		mHandler.removeMessages(EvalConstants.MSG_EXCEPTION);
		// Only a release also drops a pending MSG_SCROLL_OVER, so a plain clear still lets the next recording
		// start.
		if (release) {
			mHandler.removeMessages(EvalConstants.MSG_SCROLL_OVER);
		}
	}

	@Override
	public void onEvalEnd(EvalResult result, long evalTime, Date beginTime,
			Date endTime) {
		// The result is stored before its times are set, but it is the same object, so the stored
		// result still gets them. A replacement made for a null result gets no times.
		showEvalResult(result);
		if (result != null) {
			result.setBeginTime(beginTime);
			result.setEndTime(endTime);
		}
		mProgressBarRecord.setEnabled(true);
	}

	@Override
	public void onRecording(long remainTime, long recTime) {
		mProgressBarRecord.setEnabled(true);
		mCurTxtSymbolCorrect.setText("录音中...");
		// Progress is the elapsed share of the recording time. For example, 3000 remaining out of
		// 5000 gives 100 - 60 = 40.
		int progress = (int) (100.0 - (float) remainTime / (float) recTime
				* 100.0);
		mProgressBarRecord.setProgress(progress);
		mProgressBarRecord.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRecordStart() {

	}

	@Override
	public void onRecordFinished() {
		// The button stays disabled while the score is computed, so it cannot stop anything during
		// that time. onEvalEnd or onEvalCancelled enables it again.
		mProgressBarRecord.setEnabled(false);
		mCurTxtSymbolCorrect.setText("评测中...");
		mProgressBarRecord.setProgress(0);

	}

	@Override
	public void onEvalCancelled() {
		mProgressBarRecord.setProgress(0);
		mProgressBarRecord.setEnabled(true);
		mCurTxtSymbolCorrect.setText("     ");
	}
}
