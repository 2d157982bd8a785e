/*
 * Callbacks for an upload: start, progress, response text and failure.
 */
package cn.com.tordavia.joyenglish.net.core;

/**
 * 上传监听
 */
public interface HttpUploadListener {
    void onStart();

    void onUpLoading(long current, long total);

    void onSuccess(String responseText);

    void onFailure(Exception e);
}
