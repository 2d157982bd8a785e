/*
 * A dictation exercise screen that walks through the inherited item list one record at a time. For
 * each record, beginWrite shows the position counter, the optional image and explanation, and an
 * empty input box. The user submits with the Next button or the keyboard's done action, and
 * finishCurrent scores the answer and stores it on the item context. It then either shows the next
 * record or tells mExerciseHandler the exercise is complete. mLastBeginTime links the two methods:
 * beginWrite sets it and finishCurrent copies it into the result, so each item is timed from
 * display to submission.
 */
package cn.com.tordavia.joyenglish.ui.exercise.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.exercise.BaseItemResult;
import cn.com.tordavia.joyenglish.core.exercise.item.RecordContext;
import cn.com.tordavia.joyenglish.entity.common.eval.RecordEntity;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.com.tordavia.joyenglish.utils.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 单词默写
 */
public class WordWriteFragment extends BaseExerciseFragment implements TextView.OnEditorActionListener {

	/**
	 * Shows the position as index plus one over the item count, so mCurRecIndex 2 of 10 items
	 * reads "3/10".
	 */
	private TextView mTxtSn;

	private TextView mTxtName;

	private ImageView mImg;

	private EditText mEdtText;

	private Button mBtnNext;

	/**
	 * Set in beginWrite each time an item is shown and read in finishCurrent as the result's begin
	 * time.
	 */
	private Date mLastBeginTime;

	/**
	 * Unit course directory; the image path appends "img" directly after it, so any separator must
	 * already be part of this value.
	 */
	protected String mCourseFileDir;
	private TextView tv_title;

	/**
	 * mDescp is the inherited prompt text for this exercise type.
	 */
	public WordWriteFragment() {
		mDescp = "请默写单词";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_exercise_word_write, container, false);

		mTxtSn = (TextView) view.findViewById(R.id.exercise_word_write_sn);

		mTxtName = (TextView) view.findViewById(R.id.exercise_word_write_name);

		mImg = (ImageView) view.findViewById(R.id.exercise_word_write_img);

		mEdtText = (EditText) view.findViewById(R.id.exercise_word_write_text);

		mEdtText.setOnEditorActionListener(this);

		mBtnNext = (Button) view.findViewById(R.id.exercise_word_write_next);

		mBtnNext.setOnClickListener(this);
		
		
		tv_title = (TextView) view.findViewById(R.id.tv_title);
	
		// Any exception while reading the preference leaves title null, which selects the fixed
		// fallback title below.
		String title = null;
		try {
			title = SpfUtils.getString(mContext, "part_name", "spfname_part_name");
		} catch (Exception e) {
		}
		if(title!=null){
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE); 
		}else{
			// On this branch the visibility is not changed, so the view keeps whatever visibility
			// the layout gives it.
			tv_title.setText("单词默写");
		}

		// Must be resolved before beginWrite, because the first item's image path is built from
		// it.
		mCourseFileDir = EvalHelper.getInstance().getCourseFileDirOfUnit(mPart.getUnitId());

		beginWrite();

		// 延迟一秒后弹出软键盘
		Timer timer = new Timer();
		// TimerTask runs on a timer thread after 1000 ms; it toggles the soft input and then asks
		// for it on the answer box.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				inputManager.showSoftInput(mEdtText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 1000);

		return view;

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The base click handling runs first; only the Next button submits the answer.
		if (v.getId() == R.id.exercise_word_write_next) {
			finishCurrent();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (v.getId() == R.id.exercise_word_write_text) {
			// Only the done action submits; returning true consumes it, and any other action
			// returns false for default handling.
			if (actionId == EditorInfo.IME_ACTION_DONE)
			{
			finishCurrent();
			handled = true;
			}
		}
		return handled;
	}

	@Override
	protected void pauseExercise() {
	}

	private void beginWrite() {
		RecordEntity record = getCurItemContext().getRecord();

		mTxtSn.setText((mCurRecIndex + 1) + "/" + mItems.size());
		if (StringUtils.isNotEmpty(record.getImageName())) {
			String file = "file://" + mCourseFileDir + "img" + File.separator
					+ record.getImageName();
			LogUtils.i(TAG, file);
			ImageLoaderHelper.displayImage(mImg, file);
			mImg.setVisibility(View.VISIBLE);
		} else {
			mImg.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(record.getExplain())) {
			mTxtName.setText(record.getExplain());
			mTxtName.setVisibility(View.VISIBLE);
		} else {
			mTxtName.setVisibility(View.GONE);
		}
		// Clears the previous answer and focuses the box so the next word can be typed at once.
		mEdtText.setText("");
		mEdtText.requestFocus();
		
		// The last item gets the finish label; with 10 items, index 9 is the only one that does.
		if (mCurRecIndex < mItems.size() - 1) {
			mBtnNext.setText("下 一 个");
		} else {
			mBtnNext.setText("完 成");
		}
		mLastBeginTime = new Date();
	}

	@Override
	protected RecordContext getCurItemContext() {
		// Assumes every entry in mItems is a RecordContext; any other type throws
		// ClassCastException.
		return (RecordContext) mItems.get(mCurRecIndex);
	}

	private void finishCurrent() {
		RecordContext itemContext = getCurItemContext();
		RecordEntity record = itemContext.getRecord();

		// Input is trimmed, so whitespace-only input counts as empty: the alert is shown and no
		// result is stored, leaving the user on the same item.
		String inputText = mEdtText.getText().toString().trim();
		if (StringUtils.isEmpty(inputText)) {
			alert("请填写单词!");
		} else {
			BaseItemResult itemResult = new BaseItemResult(itemContext.getIndex());
			itemResult.setEndTime(new Date());
			itemResult.setOriginText(record.getName());
			itemResult.setText(inputText);
			// Case-insensitive exact match with the record name: "Apple" against "apple" scores
			// 100, while "aple" scores 0; there are no partial scores.
			itemResult.setScore(inputText.equalsIgnoreCase(record.getName()) ? 100 : 0);
			itemResult.setBeginTime(mLastBeginTime);

			// The result is stored before advancing, so every submitted item carries a result when
			// completion is reported.
			itemContext.setResult(itemResult);

			// When nextItem() returns true the next record is displayed; otherwise the exercise
			// handler is notified that all items are done.
			if (nextItem()) {
				beginWrite();
				InputMethodManager m = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			} else {
				mExerciseHandler.onCompleteExercise();
			}
		}
	}

	/**
	 * Shows a modal message whose only button just dismisses it.
	 */
	private void alert(String content) {
		final AlertDialog.Builder localBuilder = new AlertDialog.Builder(mContext);
		localBuilder.setTitle("提示");
		localBuilder.setMessage(content);
		localBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		}).create();
		localBuilder.show();
	}

}
