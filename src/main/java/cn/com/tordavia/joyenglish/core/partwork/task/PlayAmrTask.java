/*
 * Runnable that takes one file from the shared queue and plays it, trying up to three times if
 * playback fails.
 */
package cn.com.tordavia.joyenglish.core.partwork.task;

import android.os.Looper;

import cn.com.tordavia.joyenglish.core.partwork.MediaPlayerHelper;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.io.File;
import java.util.concurrent.BlockingQueue;

public class PlayAmrTask implements Runnable {
	private static final String TAG = PlayAmrTask.class.getSimpleName();

	private MediaPlayerHelper player;

	private BlockingQueue<File> queue;

	public PlayAmrTask(BlockingQueue<File> queue, MediaPlayerHelper player) {
		this.player = player;
		this.queue = queue;
	}

	@Override
	public void run() {
		// Looper.prepare throws if this thread already has a Looper, so each run needs a thread
		// that has not prepared one.
		Looper.prepare();

		// While the player is busy, the run does nothing and leaves the queue untouched.
		if (!player.isPlaying()) {
			File file = null;
			try {
				// Blocks until a file is available. If interrupted, file stays null and nothing
				// plays.
				file = queue.take();
			} catch (InterruptedException e) {

			}

			if (file != null && player != null) {
				boolean flg = false;
				int count = 0;

				// 播放失败时最多尝试3次
				do {
					try {
						flg = player.replay(file);
					} catch (Exception e) {
						LogUtils.e(TAG, e);
					}
					count++;
				} while (!flg && count < 3);
			}
		}
	}
}
