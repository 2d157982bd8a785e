/*
 * Shows progress in a bar and a percentage label, making both visible on each update. A value of
 * 46 sets the bar to 46 and the text to "46%"; the message argument is not used.
 */
package cn.com.tordavia.joyenglish.core.autoupdate;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.core.AbstractProgressHandler;

public class ProgressDialogHandler extends AbstractProgressHandler
{
	private ProgressBar progressBar;
	
	private TextView progressText;
	
	public ProgressDialogHandler(ProgressBar progressBar, TextView progressText)
	{
		this.progressBar = progressBar;
		this.progressText = progressText;
	}
	
	@Override
	public void setProgress(int prog, String msg)
	{
		progressBar.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		progressBar.setProgress(prog);
		progressText.setText(prog + "%");
	}
}
