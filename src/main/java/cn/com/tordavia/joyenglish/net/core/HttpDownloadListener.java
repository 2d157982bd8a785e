/*
 * Callbacks for a file download: start, byte progress, success and failure.
 */
package cn.com.tordavia.joyenglish.net.core;

import java.io.File;

/**
 * 下载事件监听
 */
public interface HttpDownloadListener {
    void onStart(File file);

    void onDownLoading(long current, long total);

    void onSuccess(File file);

    void onFailure(Exception e);
}
