/*
 * Maps download progress onto the course download dialog's widgets. For each non-negative percent
 * it shows the bar and the percentage, hides the download hint, shows the progress label, and runs
 * the download button's frame animation until the bar's maximum is reached. DownloadCourseActivity
 * builds it with its own views and passes it to DownloadProgressReceiver.
 */
package cn.com.tordavia.joyenglish.ui.textbook;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.AbstractProgressHandler;

public class CourseDownloadHandler extends AbstractProgressHandler {

    private ProgressBar progressBar;
    private TextView downloadText;
    private TextView progressText;
    private TextView progressLabel;
    private ImageView downloadBtn;

    public CourseDownloadHandler(ProgressBar progressBar, TextView downloadText, TextView progressText,
            TextView progressLabel,
            ImageView downloadBtn) {
        super();
        this.progressBar = progressBar;
        this.downloadText = downloadText;
        this.progressText = progressText;
        this.progressLabel = progressLabel;
        this.downloadBtn = downloadBtn;
    }

    @Override
    public void setProgress(int percent, String msg) {
        // A negative percent is ignored, and the widgets keep their current state.
        if (percent > -1) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(percent);
            downloadText.setVisibility(View.GONE);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(percent + "%");
            progressLabel.setVisibility(View.VISIBLE);
            // 启动动画
            downloadBtn.setImageResource(R.anim.download_course_btn_animation);
            AnimationDrawable tempAnimation = (AnimationDrawable) downloadBtn.getDrawable();
            if (!tempAnimation.isRunning()) {
                tempAnimation.start();
            }
            if (percent >= progressBar.getMax()) {
                tempAnimation.stop();
            }
            // A null message keeps whatever the label already shows.
            if (msg != null) {
                progressLabel.setText(msg);
            }
        }
    }

}
