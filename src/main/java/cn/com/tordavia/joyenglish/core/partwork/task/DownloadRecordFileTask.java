/*
 * Makes each recording in a list available as a local .amr file and puts it on a shared blocking
 * queue. A consumer such as PlayAmrTask takes files from that queue. Files are looked up by
 * recording id under the app's files directory, and any that are missing are downloaded first.
 * Files reach the queue in list order. Entries that cannot be obtained are skipped.
 */
package cn.com.tordavia.joyenglish.core.partwork.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.partwork.MediaPlayerHelper;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.RecordFileEntity;
import cn.com.tordavia.joyenglish.net.PartWorkApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * 下载录音文件并放入播放队列
 */
public class DownloadRecordFileTask extends BusinessTask {
    private PartWorkApi httpApi = new PartWorkApi();

    protected MediaPlayerHelper player;

    /**
     * Shared with the consumer. put() blocks this task while the queue has no free space, which
     * throttles downloading to the pace of playback.
     */
    private BlockingQueue<File> queue;

    public DownloadRecordFileTask(BaseActivity context,
            BlockingQueue<File> queue, MediaPlayerHelper player) {
        super(context);

        this.player = player;

        this.queue = queue;
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        @SuppressWarnings("unchecked")
        List<RecordFileEntity> entityList = (List<RecordFileEntity>) params[0];

        for (RecordFileEntity entity : entityList) {
        	LogUtils.e("$$$$$$$$$", entity.getId() + "\n" + entity.getUrl());
            // The local file acts as a cache, so a recording already on disk is never downloaded
            // again.
            File file = getFileFormLocalFS(entity.getId());
            LogUtils.e("$$$$$$$$$", entity.getId() + "\n" + file.exists());
            if (!file.exists()) {
                file = download(entity, player);
            }
            LogUtils.e("$$$$$$$$$", entity.getId() + "\n" + file);
            // A failed download yields null, and that entry is skipped rather than stopping the
            // loop.
            if (file != null && file.exists() && file.isFile()) {
                try {
                	LogUtils.e("$$$$$$$$$", entity.getId() + "\n put to queue");
                    queue.put(file);
                } catch (InterruptedException e) {
                    // If the thread is interrupted while waiting for queue space, AppException is
                    // thrown and the remaining entries are not processed.
                    throw AppException.run(e);
                }
            }
        }

        // Files are delivered only through the queue, so the task result carries nothing.
        return null;
    }

    /**
     * 获取指定录音在Android本地存储空间中的文件
     * 
     * @param id 录音ID
     * 
     * @return 本地录音文件
     */
    private File getFileFormLocalFS(String id) {
    	
        // For example, id "42_1" maps to <filesDir>/amrs/42_1.amr.
        return new File(context.getFilesDir().getPath() + File.separator + "amrs"
                + File.separator + id + ".amr");
    }

    /**
     * 下载录音，成功时返回本地文件，失败时返回null
     */
    private File download(RecordFileEntity entity, MediaPlayerHelper player) {
    	// On success the File is rebuilt from the same id-based path. It therefore exists only if
    	// the download wrote there, which doTask confirms with exists() and isFile().
    	if (httpApi.downloadAmrFile(context, entity.getId(), entity.getUrl(), null)) {
			return getFileFormLocalFS(entity.getId());
		} else {
			return null;
		}
    }
}
