/*
 * Fetches a URI in the background into a file named from that URI, and later decodes the file into
 * a Bitmap. download and getImageFromUri derive the key with the same UrlSafeBase64 call, so a
 * read finds the file only for the exact same URI string, and only after a download has written
 * it.
 */
package cn.com.tordavia.joyenglish.ui.vip.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.tordavia.joyenglish.AppConfig;
import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.net.core.HttpDownloadListener;
import cn.com.tordavia.joyenglish.net.core.HttpHandler;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import com.qiniu.android.utils.UrlSafeBase64;

import java.io.File;
import java.io.FileInputStream;

/**
 * Downloads files into the app's files directory and reads images back. Files are keyed by the URL-safe
 * Base64 of the URI, which avoids '/' and '+' in file names.
 */
public final class FirstPageHelper {
    static final String TAG = FirstPageHelper.class.getSimpleName();

    public static void download(final String uri) {
        // The handler is obtained on the calling thread; only the transfer itself runs on
        // AppContext's executor.
        final HttpHandler handler = HttpHandler.initialize(AppContext.getInstance());
        final String fileKey = UrlSafeBase64.encodeToString(uri);
        LogUtils.e(TAG, "uri=" + uri);
        LogUtils.e(TAG, "fileKey=" + fileKey);
        // Runs off the caller's thread, so download returns before the file exists.
        AppContext.executeThread(new Runnable() {
            @Override
            public void run() {
                handler.download(uri, fileKey, AppContext.getInstance(), new HttpDownloadListener() {
                    @Override
                    public void onStart(File cacheFile) {
                    }

                    @Override
                    public void onDownLoading(long downloadedSize, long totalSize) {
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        LogUtils.e(TAG, exception);
                        // drop the partially downloaded cache file
                        try {
                            // A failure while deleting is swallowed so it does not escape the
                            // failure callback.
                            getCacheFile(fileKey).delete();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onSuccess(File cacheFile) {
                        LogUtils.e("####", "download=" + cacheFile);
                    }
                });
            }
        });
    }

    static File getCacheFile(String fileKey) {
        // HttpHandler.download writes fileKey into the app's files directory
        return new File(AppContext.getInstance().getFilesDir(), fileKey);
    }

    public static Bitmap getImageFromUri(String uri) {
        // Stays null when the file is missing, because FileInputStream throws and the catch only
        // logs it, or when BitmapFactory cannot decode the bytes; callers must check for null.
        Bitmap b = null;
        String fileKey = UrlSafeBase64.encodeToString(uri);
        LogUtils.d(TAG, "uri=" + uri);
        LogUtils.d(TAG, "fileKey=" + fileKey);
        try {
            FileInputStream in = new FileInputStream(getCacheFile(fileKey));
            try {
                b = BitmapFactory.decodeStream(in);
            } finally {
                // Closing in finally releases the stream even if decoding throws.
                in.close();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return b;
    }
}
