/*
 * Course exercise screen on BaseExerciseActivity, supplying the row layout for each part type, the
 * data type "course" and playback. With isVideo set, one record or the whole part goes to
 * ExerciseVideoActivity as a record list. Otherwise one record plays its audio clip here, and
 * play-all opens ExercisePlayActivity with the part.
 */
package cn.com.tordavia.joyenglish.ui.exercise;

import android.content.Intent;
import android.view.View;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.entity.common.eval.RecordEntity;

import java.io.File;
import java.util.ArrayList;

public class ExerciseActivity extends BaseExerciseActivity implements View.OnClickListener {

	/**
	 * Indexed by part type: type 1 uses the word row, types 2 to 4 use the sentence row, and index
	 * 0 holds 0.
	 */
	public final static int[] PARTY_TYPE_PANELS = new int[] { 0, R.layout.item_record_word, R.layout.item_record_sentence, R.layout.item_record_sentence,
			R.layout.item_record_sentence };

	protected void stop() {
		mMediaPlayerController.stop();
	};

	/**
	 * 播放某条练习
	 * 
	 * @param record
	 */
	protected boolean play(RecordEntity record) throws AppException {
		if (isVideo) {
			Intent intent = new Intent(this, ExerciseVideoActivity.class);
			ArrayList<RecordEntity> records = new ArrayList<RecordEntity>();
			records.add(record);
			intent.putExtra("records", records);
			intent.putExtra("unitId", mPart.getUnitId());
			startActivity(intent);
		} else {
			// The path is the course directory + "sound" + separator + sound name, so "d/" and
			// "a.mp3" give "d/sound/a.mp3"; only the record's from-to range plays.
			String mp3Path = new StringBuilder(String.valueOf(mCourseFileDir)).append("sound").append(File.separator).append(record.getSound()).toString();
			mMediaPlayerController.play(mp3Path, record.getFromMilliseconds(), record.getToMilliseconds());
		}
		return true;
	}

	protected int getPanelResId(int partType) {
		return ExerciseActivity.PARTY_TYPE_PANELS[partType];
	}

	protected String getDataType() {
		return "course";
	}

	protected void beginPlayAll() {
		if (isVideo) {// 视频列表播放
			Intent intent = new Intent(ExerciseActivity.this, ExerciseVideoActivity.class);
			ArrayList<RecordEntity> records = mPart.getRecords();
			intent.putExtra("records", records);
			intent.putExtra("unitId", mPart.getUnitId());
			startActivity(intent);
		} else {// 朗读模式
			cancelAllAction();
			Intent intent = new Intent(ExerciseActivity.this, ExercisePlayActivity.class);
			intent.putExtra("part", mPart);
			startActivity(intent);
		}
	}
}
