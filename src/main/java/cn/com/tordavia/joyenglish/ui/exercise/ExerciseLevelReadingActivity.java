/*
 * Level-reading exercise screen on BaseExerciseActivity, with the same word and sentence layouts
 * per part type as the course screen and the data type "levelreading". A single record either
 * opens ExerciseVideoActivity when isVideo is set or plays its audio clip by time range. Play-all
 * always opens ExerciseVideoActivity with every record of the part, whatever isVideo is.
 */
package cn.com.tordavia.joyenglish.ui.exercise;

import android.content.Intent;
import android.view.View;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.entity.common.eval.RecordEntity;

import java.io.File;
import java.util.ArrayList;

public class ExerciseLevelReadingActivity extends BaseExerciseActivity implements View.OnClickListener {

	public final static int[] PARTY_TYPE_LEVELREADING_PANELS = new int[] { 0, R.layout.item_record_word, R.layout.item_record_sentence, R.layout.item_record_sentence,
			R.layout.item_record_sentence };

	/**
	 * Empty, so nothing is stopped through this hook on this screen.
	 */
	protected void stop() {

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
			// The path is the course directory + "sound" + separator + sound name; playback covers
			// only the record's from-to milliseconds.
			String mp3Path = new StringBuilder(String.valueOf(mCourseFileDir)).append("sound").append(File.separator).append(record.getSound()).toString();
			mMediaPlayerController.play(mp3Path, record.getFromMilliseconds(), record.getToMilliseconds());
		}
		return true;
	}

	protected int getPanelResId(int partType) {
		return ExerciseLevelReadingActivity.PARTY_TYPE_LEVELREADING_PANELS[partType];
	}

	protected String getDataType() {
		return "levelreading";
	}

	protected void beginPlayAll() {
		Intent intent = new Intent(ExerciseLevelReadingActivity.this, ExerciseVideoActivity.class);
		ArrayList<RecordEntity> records = mPart.getRecords();
		intent.putExtra("records", records);
		intent.putExtra("unitId", mPart.getUnitId());
		startActivity(intent);
	}
}
