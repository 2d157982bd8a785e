/*
 * Reports unzip progress of a downloaded unit package to the owning task in the 80 to 98 range,
 * continuing from where the download listener stops. The final 99 and 100 are published by the
 * task after it saves the description file.
 */
package cn.com.tordavia.joyenglish.core.course.listener;

import cn.com.tordavia.joyenglish.core.task.AbstractDownloadTask;
import cn.com.tordavia.joyenglish.net.core.UnzipListener;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.io.File;
import java.util.zip.ZipFile;

public class UnitUnzipListener implements UnzipListener {
	private static final String TAG = UnitDownloadListener.class.getSimpleName();
	private AbstractDownloadTask task;
	
	public UnitUnzipListener(AbstractDownloadTask task) {
		super();
		this.task = task;
	}

	@Override
	public void onStart(ZipFile zipFile) {
		task.publishTaskProgress(80);
	}

	@Override
	public void onUnziping(String fileName, int currentCount, int totalCount) {
		// Progress follows the entry count, not bytes. Entry 5 of 10 gives 80 + 9 = 89, and the
		// last entry gives exactly 98, so the over-98 branch only catches counts past the total.
		double percentage = 80 + currentCount * 18d / totalCount;
		if (percentage > 98) {
			task.publishTaskProgress(98, "解压完成");
		} else {
			task.publishTaskProgress((int)percentage , "解压文件（第"+currentCount +"个 / 共"+totalCount+"个）");
		}
	}

	@Override
	public void onFailure(Exception e) {
		LogUtils.e(TAG, e);
	}

	@Override
	public void onSuccess(File zipFile) {
		task.publishTaskProgress(98, "解压完成");
	}

}
