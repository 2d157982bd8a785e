/*
 * Builds a CourseDownloadHandler over plain views and checks what one progress update shows: the
 * percent text, the unit label, the hidden download text, and an animation drawable of three
 * frames on the button. A negative progress is then passed, and the label must keep the earlier
 * unit name.
 */
package cn.com.tordavia.joyenglish.ui.textbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CourseDownloadHandlerTest {

	@Test
	public void progressShowsPercentAndStartsTheAnimationFromResources() {
		Application app = RuntimeEnvironment.getApplication();
		// The horizontal style gives a determinate bar that a percentage can fill.
		ProgressBar bar = new ProgressBar(app, null, android.R.attr.progressBarStyleHorizontal);
		TextView download = new TextView(app);
		TextView percent = new TextView(app);
		TextView label = new TextView(app);
		ImageView button = new ImageView(app);
		CourseDownloadHandler handler = new CourseDownloadHandler(bar, download, percent, label, button);

		handler.setProgress(40, "Unit 1");

		assertEquals("40%", percent.getText().toString());
		assertEquals("Unit 1", label.getText().toString());
		assertEquals(View.GONE, download.getVisibility());
		assertTrue(button.getDrawable() instanceof AnimationDrawable);
		assertEquals(3, ((AnimationDrawable) button.getDrawable()).getNumberOfFrames());

		// A negative value must leave the label alone, so "ignored" never replaces "Unit 1".
		handler.setProgress(-1, "ignored");
		assertEquals("Unit 1", label.getText().toString());
	}
}
