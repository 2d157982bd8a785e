/*
 * Once the course download succeeds, opens SelectTextbookExerciseActivity for the downloaded unit,
 * passing its id and version.
 */
package cn.com.tordavia.joyenglish.ui.textbook;

import android.content.Intent;

/**
 * 课本单位（章节）
 *
 */
public class DownloadTextbookUnitActivity extends DownloadCourseActivity {

	@Override
	public void redirectToPage() {
		Intent intent=new Intent(this,SelectTextbookExerciseActivity.class);
		intent.putExtra("id", unitId);
		intent.putExtra("version", version);
		startActivity(intent);
	}
}
