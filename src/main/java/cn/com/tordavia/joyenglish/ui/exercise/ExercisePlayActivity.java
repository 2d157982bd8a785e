/*
 * Read-along screen that plays the audio clip of each record of a part in turn, scrolling the text
 * between records. The part arrives as the "part" extra, and the first layout pass calls play()
 * for record 0. When MSG_MEDIA_FINISHED reaches WorkHandler, setNextRecord advances mCurRecIndex
 * and beginScroll starts the text scroll; MSG_SCROLL_OVER then plays the new record. After the
 * last record, the listen state goes to UploadEvalStateService and the screen closes. mCurRecIndex
 * is the shared cursor read by showText, play and beginScroll.
 */
package cn.com.tordavia.joyenglish.ui.exercise;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.meida.MediaPlayerController;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.RecordEntity;
import cn.com.tordavia.joyenglish.service.UploadEvalStateService;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.widget.VerticalScrollTextView;
import cn.com.tordavia.joyenglish.core.eval.EvalConstants;

import java.io.File;
import java.util.List;

/**
 * 
 * @category 快速朗读（跟读）界面
 */
public class ExercisePlayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * A WorkHandler bound to this activity; both the media controller and the scroll view receive
	 * it.
	 */
	private Handler mHandler;

	/** 播放器 */
	private MediaPlayerController mediaPlayerController;

	/** 当前播放题目的物理路径 */
	private String mCourseFileDir;

	/** 显示NAME-ZH语音列表 */
	private VerticalScrollTextView mTxt1;

	/**
	 * Index into mPart's records of the record being played or shown; only setNextRecord
	 * increments it, and never past the last index.
	 */
	private int mCurRecIndex;
	private PartyEntity mPart;

	private View mProgressBackground;
	private View mProgressForeground;
	/**
	 * Full pixel width of the progress bar, re-read on the first layout pass; play() scales the
	 * foreground width from it.
	 */
	private int mProgressWidth;
	private TextView mTxtCurrent;
	private TextView mTxtTotal;

	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_play);

		Intent intent = getIntent();
		mPart = (PartyEntity) intent.getSerializableExtra("part");
		if (mPart == null) {
			// A missing part stops creation at once, since every later step reads it.
			throw new RuntimeException("ExerciseActivity need parameter \"part\" for loading");
		}

		mHandler = new WorkHandler(this);
		mediaPlayerController = new MediaPlayerController(mHandler);
		mediaPlayerController.init();
		mCourseFileDir = EvalHelper.getInstance().getCourseFileDirOfUnit(mPart.getUnitId());

		mTxt1 = (VerticalScrollTextView) findViewById(R.id.item_exercise_play_text1);

		// 设置文字大小
		if (!mPart.isWord()) {
			// Sentence parts use the smaller text size; word parts keep the layout's size.
			float size = getResources().getDimensionPixelSize(R.dimen.text_size_exercise_read_small);
			mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}

		mCurRecIndex = 0;

		// 进度
		mProgressBackground = findViewById(R.id.progress_background);
		mProgressForeground = findViewById(R.id.progress_foreground);
		mProgressBackground.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mProgressWidth = mProgressBackground.getMeasuredWidth();
		mTxtCurrent = (TextView) findViewById(R.id.text_activity_exercise_play_current);
		mTxtTotal = (TextView) findViewById(R.id.text_activity_exercise_play_total);
		mTxtTotal.setText("" + mPart.getRecords().size());

		// showText reads record 0, so a part with no records throws IndexOutOfBoundsException
		// here.
		showText();

		mProgressBackground.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean isFirst = true;

			@Override
			public void onGlobalLayout() {
				// The listener is never removed, so the flag limits it to the first layout, which
				// starts playback once with the measured width.
				if (isFirst) {
					isFirst = false;
					mProgressWidth = mProgressBackground.getMeasuredWidth();
					play();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Releasing the player and dropping queued messages keeps a late MSG_MEDIA_FINISHED or
		// MSG_SCROLL_OVER from advancing or replaying after the screen is gone.
		mediaPlayerController.release();
		mHandler.removeMessages(EvalConstants.MSG_MEDIA_FINISHED);
		mHandler.removeMessages(EvalConstants.MSG_MEDIA_PLAYING);
		mHandler.removeMessages(EvalConstants.MSG_SCROLL_OVER);
		mHandler.removeMessages(EvalConstants.MSG_EXCEPTION);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (mTxt1.isScrolling()) {// 已在播放，先停止滚动，滚动到此页面时再重播
			mTxt1.pause();
		} else {
			mediaPlayerController.stop(); // 停掉背景mp3
		}
		super.onPause();
	}

	private boolean mIsFirstCall = true;

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume is skipped because the first layout pass starts playback. Later resumes
		// after onPause resume the scroll or replay.
		if (!mIsFirstCall) {
			if (mTxt1.isScrolling()) {
				mTxt1.resume();
			} else {
				play();
			}
		}
		mIsFirstCall = false;
	}

	private static class WorkHandler extends Handler {
		private ExercisePlayActivity me;

		public WorkHandler(ExercisePlayActivity me) {
			this.me = me;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// MSG_SCROLL_OVER replays the current record.
			case EvalConstants.MSG_SCROLL_OVER:
				me.play();
				break;
			case EvalConstants.MSG_EXCEPTION:
				AppException e = (AppException) msg.obj;
				e.makeToast(me);
				break;
			case EvalConstants.MSG_MEDIA_PLAYING:
				int total = msg.arg1;
				int finished = msg.arg2;
				break;
			// MSG_MEDIA_FINISHED moves to the next record and scrolls it in. After the last record, the listen
			// state is uploaded and the screen closes.
			case EvalConstants.MSG_MEDIA_FINISHED:
				if (me.setNextRecord()) {
					me.beginScroll();
				} else {
					me.updateListenState();
					me.finish();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
	}

	private void showText() {
		List<RecordEntity> records = mPart.getRecords();
		RecordEntity curRecord = records.get(mCurRecIndex);

		// The next line is empty when the current record is the last; for 3 records at index 2, 3
		// - 1 > 2 is false.
		String txtNext = records.size() - 1 > mCurRecIndex ? records.get(mCurRecIndex + 1).getName() : "";
		mTxt1.init(curRecord.getName(), txtNext, 0, 0xff);
	}

	/**
	 * 根据mCurRecIndex播放特定文字
	 */
	private void play() {
		List<RecordEntity> records = mPart.getRecords();
		RecordEntity curRecord = records.get(mCurRecIndex);

		String mp3Path = new StringBuilder(String.valueOf(mCourseFileDir)).append("sound").append(File.separator).append(curRecord.getSound()).toString();
		try {
			// A failed start is toasted, and the progress bar and counter are still updated below.
			mediaPlayerController.play(mp3Path, curRecord.getFromMilliseconds(), curRecord.getToMilliseconds());
		} catch (AppException e) {
			e.makeToast(this);
		}
		// 进度显示
		ViewGroup.LayoutParams lp = mProgressForeground.getLayoutParams();
		// Integer arithmetic: width 300 at index 1 of 4 records gives 300 * 2 / 4 = 150 px, and
		// the bar is full on the last record.
		lp.width = mProgressWidth * (mCurRecIndex + 1) / records.size();
		mProgressForeground.setLayoutParams(lp);
		mTxtCurrent.setText("" + (mCurRecIndex + 1));
	}

	/**
	 * 设置下一个record对象
	 * 
	 * @return true, 还有下一个
	 */
	private boolean setNextRecord() {
		boolean next = false;
		List<RecordEntity> records = mPart.getRecords();
		// For 4 records, index 3 fails 3 > 3, so the index stays put and false means the part is
		// done.
		if (records.size() - 1 > mCurRecIndex) {
			mCurRecIndex++;
			next = true;
		}
		return next;
	}

	/**
	 * 显示下一行文字，标题类的将在mCurRecIndex已更新过的前提下实现
	 */
	private void beginScroll() {
		List<RecordEntity> records = mPart.getRecords();
		String txtNext = records.size() - 1 > mCurRecIndex ? records.get(mCurRecIndex + 1).getName() : "";
		// The scroll brings up the next line and is given mHandler; the record at the new index
		// plays when MSG_SCROLL_OVER arrives.
		mTxt1.play(txtNext, mHandler);
	}

	/** 设置听一遍的状态 */
	private void updateListenState() {
		Intent intent = new Intent(this, UploadEvalStateService.class);
		// These three extras identify the part whose listen state is uploaded.
		intent.setAction("ACTION_UPLOAD_LISTEN_STATE");
		intent.putExtra("unitId", mPart.getUnitId());
		intent.putExtra("partType", mPart.getType());
		intent.putExtra("partIndex", mPart.getIndex());

		startService(intent);
	}
}
