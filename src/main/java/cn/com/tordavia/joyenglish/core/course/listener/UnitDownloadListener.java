/*
 * Turns the download callbacks for a unit package into progress on the owning task, within the 7
 * to 80 range of its 0 to 100 scale. Progress starts at 7, rises with the bytes received, and
 * stops at 80, where the unzip listener carries on from the same value. Failures are only logged
 * here.
 */
package cn.com.tordavia.joyenglish.core.course.listener;

import cn.com.tordavia.joyenglish.core.task.AbstractDownloadTask;
import cn.com.tordavia.joyenglish.net.core.HttpDownloadListener;
import cn.com.tordavia.joyenglish.utils.DoubleUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.io.File;

public class UnitDownloadListener implements HttpDownloadListener {
	private static final String TAG = UnitDownloadListener.class.getSimpleName();
	private AbstractDownloadTask task;
	
	public UnitDownloadListener(AbstractDownloadTask task) {
		super();
		this.task = task;
	}

	@Override
	public void onStart(File file) {
		task.publishTaskProgress(7, "开始下载文件");
	}

	@Override
	public void onDownLoading(long currentPosition, long totalLength) {
		// The received bytes are spread over 72 points above 7. For example, 5,242,880 of
		// 10,485,760 bytes gives 7 + 36 = 43.
		double percentage = 7 + currentPosition * 72d / totalLength;
		// Anything past 79 is reported as 80, the same value that onSuccess and the unzip start
		// use. The message sizes are in megabytes, rounded to one decimal.
		if (percentage > 79) {
			percentage = 80;
			task.publishTaskProgress((int)percentage, "课件下载完成，保存描述文件");
		} else {
			task.publishTaskProgress((int)percentage , "下载课件（"+DoubleUtils.round(currentPosition / 1024d / 1024d, 1)+"M / "+DoubleUtils.round(totalLength / 1024d / 1024d, 1)+"M）");
		}
	}

	@Override
	public void onFailure(Exception e) {
		LogUtils.e(TAG, e);
	}

	@Override
	public void onSuccess(File file) {
		task.publishTaskProgress(80, "下载完成，解压课件包");
	}
}
