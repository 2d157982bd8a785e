/*
 * Overrides the course download screen's redirect so it opens the level-reading exercise list,
 * passing the inherited unitId and version as the "id" and "version" extras.
 */
package cn.com.tordavia.joyenglish.ui.advanced;

import android.content.Intent;

import cn.com.tordavia.joyenglish.ui.textbook.DownloadCourseActivity;

public class DownloadLevelReadingUnitActivity extends DownloadCourseActivity {

    @Override
    public void redirectToPage() {
        // 跳转到正文
        Intent intent = new Intent(this, SelectLevelReadingExerciseActivity.class);
        intent.putExtra("id", unitId);
        intent.putExtra("version", version);
        startActivity(intent);
    }

}
