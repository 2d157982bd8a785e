/*
 * Runs download tasks in an IntentService and relays their progress as broadcasts. startDownload
 * and stopDownload pack id, type, url and task class name into an intent; onHandleIntent creates
 * the named AbstractDownloadTask by reflection, stores it in downloadingMap by id and executes it
 * with the url. Tasks report through publishProgress, which queues one broadcast per id in
 * waitSendMap, and a shared Timer flushes that queue every 200 ms, so within one tick only the
 * latest progress per id goes out. The timer and both maps are static and are torn down by release
 * once no task is running.
 */
package cn.com.tordavia.joyenglish.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.tordavia.joyenglish.AppManager;
import cn.com.tordavia.joyenglish.core.ProgressUpdater;
import cn.com.tordavia.joyenglish.core.task.AbstractDownloadTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.NetworkUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDownloadService extends IntentService implements ProgressUpdater {

    public static final String TAG = HttpDownloadService.class.getSimpleName();

    //待发送的广播集合
    private static Timer sendTimer = null;
    /**
     * Keyed by task id, so a newer broadcast replaces an unsent older one for the same id.
     */
    private final static Map<String, Intent> waitSendMap = new ConcurrentHashMap<String, Intent>();
    /**
     * Tasks in flight by id; a start for an id already here is ignored, and a stop looks up the
     * task to cancel here.
     */
    private final static Map<String, BusinessTask> downloadingMap = new ConcurrentHashMap<String, BusinessTask>();

    public HttpDownloadService() {
        super("DownloadCourseService");
    }

    //发送广播
    public void createTimer() {
        // Repeated starts share one timer while it is non-null; release nulls it so the next start
        // creates a fresh one.
        if (null == sendTimer) {
            // 实例化定时器
            sendTimer = new Timer();
            // 调度…  0.1s后开始执行,后期每0.2s执行一次
            sendTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Every pending broadcast is sent. A failed send is logged and the rest still
                    // go out.
                    // Each is taken out as it is sent, so one queued meanwhile waits for the next tick.
                    Iterator<String> iterator = waitSendMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        Intent intent = waitSendMap.remove(iterator.next());
                        try {
                            sendBroadcast(intent);
                        } catch (Exception e) {
                            LogUtils.e(TAG, e);
                        }
                    }
                }
            }, 100, 200);
        }
    }

    /**
     * The request is dropped silently when the network is down or any of id, url or taskClass is
     * empty. taskClass must be the fully qualified name of an AbstractDownloadTask subclass with a
     * no-arg constructor, since onHandleIntent loads it with Class.forName and newInstance.
     */
    public static void startDownload(Context mContext, String id, String url, String taskClass) {
        //判断网络是否可用
        if (NetworkUtils.isNetworkAvailable(mContext) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(taskClass)) {
            Intent intent = new Intent(mContext, HttpDownloadService.class);
            Bundle b = new Bundle();
            b.putString("id", id);
            b.putString("type", "start");
            b.putString("url", url);
            b.putString("task", taskClass);
            intent.putExtras(b);
            mContext.startService(intent);
        }
    }

    /**
     * No network check here, so a stop always reaches the service; an unknown id only triggers the
     * release check.
     */
    public static void stopDownload(Context mContext, String id) {
        Intent intent = new Intent(mContext, HttpDownloadService.class);
        Bundle b = new Bundle();
        b.putString("id", id);
        b.putString("type", "stop");
        intent.putExtras(b);
        mContext.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle b = intent.getExtras();
        String id = b.getString("id");
        String type = b.getString("type");
        LogUtils.e(TAG, "key=" + id + ";   type=" + type);
        // Any other type, including null, is handled as a stop.
        if ("start".equalsIgnoreCase(type)) {
            createTimer();
            //对该任务是否在执行列表中
            if (!downloadingMap.containsKey(id)) {
                final String url = intent.getExtras().getString("url");
                final String taskName = intent.getExtras().getString("task");
                try {
                    Class<?> taskClass = Class.forName(taskName);
                    // A failure while loading, casting or initialising is logged and the id is
                    // never registered, so a later start for it can try again.
                    AbstractDownloadTask task = (AbstractDownloadTask) taskClass.newInstance();
                    task.init(AppManager.getAppManager().getActivityBackCurrent(), AppManager.getAppManager().currentActivity(), HttpDownloadService.this, id);
                    downloadingMap.put(id, task);
                    task.execute(url);
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                }
            }
        } else {
            try {
                // Removed before cancelling so the id can be started again; cancel(true) is only
                // asked of a task that is still running.
                AbstractDownloadTask task = (AbstractDownloadTask) downloadingMap.remove(id);
                if (null != task && task.isRunning()) {
                    task.cancel(true);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            } finally {
                // Runs even if cancel throws, so shared state is torn down once nothing is left
                // running.
                release();
            }
        }
    }

    /**
     * Stops the timer and empties both maps only when no registered task is running; broadcasts
     * still queued at that point are dropped rather than sent.
     */
    private void release() {
        if (checkAllTaskStop()) {
            if (null != sendTimer) {
                sendTimer.cancel();
                sendTimer = null;
            }
            if (null != waitSendMap) {
                waitSendMap.clear();
            }
            if (null != downloadingMap) {
                downloadingMap.clear();
            }
        }
    }

    /**
     * True when every task in downloadingMap reports not running, and also when the map is empty.
     */
    private boolean checkAllTaskStop() {
        boolean allTaskStop = true;
        for (BusinessTask task : downloadingMap.values()) {
            if (task.isRunning()) {
                return false;
            } else {
                continue;
            }
        }
        return allTaskStop;
    }

    /**
     * Builds a DOWNLOAD_PROGRESS_RECEIVER broadcast with id, progress and msg and queues it
     * instead of sending it, so the timer thread paces delivery.
     */
    @Override
    public void publishProgress(String key, int progress, String msg) {
        Intent broadcast = new Intent("DOWNLOAD_PROGRESS_RECEIVER");
        broadcast.putExtra("id", key);
        broadcast.putExtra("progress", progress);
        broadcast.putExtra("msg", msg);
        // Progress of 100 or more, or below 0, ends the task: e.g. progress 100 for id a removes a
        // from downloadingMap so a can be started again, while its final broadcast still waits in
        // waitSendMap for the next tick.
        if (progress >= 100 || progress < 0) {
            downloadingMap.remove(key);
        }
        waitSendMap.put(key, broadcast);
    }

}
