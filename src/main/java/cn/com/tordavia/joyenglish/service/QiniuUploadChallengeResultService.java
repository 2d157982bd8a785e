/*
 * Uploads every file in a temp directory and leaves submitting the result to the completion
 * handlers. On a background thread it first refreshes the upload token on the logged-in user, then
 * gives each file its own PartworkUpCompletionHandler sharing one map, with max set to the file
 * count and seq taken from the file name.
 */
package cn.com.tordavia.joyenglish.service;

import android.app.IntentService;
import android.content.Intent;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.QiniuHelper;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 上传挑战结果音频到七牛
 */
public class QiniuUploadChallengeResultService extends IntentService {

    public static final String TAG = QiniuUploadChallengeResultService.class.getSimpleName();

    public QiniuUploadChallengeResultService() {
        super("QiniuUploadChallengeResultService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Work is handed to another thread, so onHandleIntent returns at once and the intent
        // extras are read later on that thread.
        AppContext.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A token failure is only logged; the uploads still go ahead.
                    String contentToken = new UserApi().getQiniuToken(QiniuUploadChallengeResultService.this);
                    AppContext.getInstance().getLoginUserEntity().setContentToken(contentToken);
                } catch (AppException appe) {
                    LogUtils.e(TAG, appe);
                }
                final String workId = intent.getStringExtra("workId");
                final String tempFileDir = intent.getStringExtra("tempFileDir");
                final String pkId = intent.getStringExtra("pkId");
                try {
                    File tmpDir = new File(tempFileDir);
                    Map<String, String> params = new HashMap<>(0);
                    // max counts every entry in the directory, so it must hold only segment files;
                    // a missing directory makes list() return null and the resulting exception is
                    // logged.
                    int max = tmpDir.list().length;
                    // Concurrent because each upload's handler writes its key here on completion.
                    ConcurrentHashMap<Integer, String> map = new ConcurrentHashMap<>(max);
                    for (File file : tmpDir.listFiles()) {
                        // Names must start with the segment index before the first dot, e.g. 2.tmp
                        // gives seq 2; a non-numeric prefix throws and stops the loop, leaving the
                        // remaining files unsent while earlier uploads carry on.
                        String[] split = file.getName().split("[.]");
                        QiniuHelper.upload(file, new PartworkUpCompletionHandler(workId, pkId, max, Integer.valueOf(split[0]), map), params);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                } finally {
                    StringUtils.isNotEmpty(tempFileDir);
                }
            }
        });

    }

}
