/*
 * Maps HTTP download callbacks onto the update task's progress: 3 at start, 3 to 89 while bytes
 * arrive, and 91 on success. Failures are only logged and leave progress unchanged.
 */
package cn.com.tordavia.joyenglish.core.autoupdate;

import cn.com.tordavia.joyenglish.core.task.AbstractDownloadTask;
import cn.com.tordavia.joyenglish.net.core.HttpDownloadListener;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.io.File;

public class ApkDownloadListener implements HttpDownloadListener
{
	private static final String	TAG	= ApkDownloadListener.class.getSimpleName();

	private AbstractDownloadTask task;

	public ApkDownloadListener(AbstractDownloadTask task)
	{
		this.task = task;
	}

	@Override
	public void onStart(File file)
	{
		LogUtils.i(TAG, "startDownload");
		task.publishTaskProgress(3);
	}

	@Override
	public void onDownLoading(long current, long total)
	{
		// Scales the bytes received into 86 points on top of the 3 already shown, so half the file
		// gives 46; anything above 89 is shown as 90.
		double result = 86d * current / total + 3;
		if(result>89)  
			result = 90;
		task.publishTaskProgress((int)result);
	}

	@Override
	public void onFailure(Exception ex)
	{
		LogUtils.e(TAG, ex);
	}

	@Override
	public void onSuccess(File file)
	{
		LogUtils.i(TAG, "successDownload\n"+file);
		task.publishTaskProgress(91);
	}
}
