package cn.com.tordavia.joyenglish.net.core;

import java.io.File;
import java.util.zip.ZipFile;

public interface UnzipListener {
    void onStart(ZipFile zipFile);

    /**
     * @param name    文件名
     * @param current 当前进度
     * @param total   总长度
     */
    void onUnziping(String name, int current, int total);

    void onSuccess(File file);

    void onFailure(Exception e);
}
