/*
 * Plays the recorded audio files of one playable entity at a time and reports each stage to a
 * handler. readyToReplay posts a loading message and runs a load task supplied by the caller. When
 * that task reports success through onSuccess, the file list goes to a DownloadRecordFileTask and
 * a PlayAmrTask thread is started. The download task and the play thread are both built with the
 * bounded file queue and the one MediaPlayerHelper. state, sum, count and currentEntity describe
 * the current session; stop clears them, and release also drops the helper and the queue.
 */
package cn.com.tordavia.joyenglish.core.partwork;

import android.os.Handler;
import android.os.Message;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.partwork.listener.LoadAudioFileTask;
import cn.com.tordavia.joyenglish.core.partwork.task.DownloadRecordFileTask;
import cn.com.tordavia.joyenglish.core.partwork.task.PlayAmrTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.MultiAudioPlayable;
import cn.com.tordavia.joyenglish.entity.common.RecordFileEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.core.BizConfig;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/***
 * 作业多文件组装播放器
 */
public class MultiFilePlayer implements TaskProcessListener {
    private final static String TAG = MultiFilePlayer.class.getSimpleName();

    /***
     * 下载文件任务
     */
    protected BusinessTask downloadTask;

    /***
     * 文件下载列表
     */
    protected List<RecordFileEntity> fileList;

    /***
     * 文件队列
     */
    protected BlockingQueue<File> queue = null;

    /***
     * 播放器状态，0:停止，1:播放
     */
    protected int state = 0;

    /***
     * 播放器
     */
    protected MediaPlayerHelper mediaPlayerHelper = null;

    /**
     * 子线程
     */
    private Thread playTask = null;

    protected Handler handler;

    private int sum = 0;// 文件总数

    private int count = 0;// 已经开始播放的文件总数

    /***
     * 当前播放实体
     */
    private MultiAudioPlayable currentEntity = null;

    /***
     * 构造函数
     */
    public MultiFilePlayer(Handler handler) {
        // Holds at most three files at a time.
        this.queue = new LinkedBlockingQueue<File>(3);
        this.mediaPlayerHelper = new MediaPlayerHelper(handler, this.queue);
        this.handler = handler;
    }

    public MediaPlayerHelper getMediaPlayerHelper() {
        return this.mediaPlayerHelper;
    }

    /**
     * Builds a fresh download task bound to the current queue and helper. It runs on each
     * readyToReplay, so a queue replaced by stop reaches only tasks built afterwards.
     */
    private void reset(BaseActivity context) {
        this.downloadTask = new DownloadRecordFileTask(context, this.queue, this.mediaPlayerHelper);
        LogUtils.d(TAG, "reset.downloadTask=" + this.downloadTask);
    }

    /**
     * Keeps at most one play thread alive: returns false while an earlier thread has not
     * terminated, or when count has reached sum. Example: after onSuccess with three files, sum is
     * 3 and count is 0. The first call starts a thread and sets count to 1, and a second call made
     * while that thread runs returns false.
     */
    public boolean createPlayTask() {
        boolean ret = false;

        if (this.playTask != null) {
            Thread.State state = this.playTask.getState();
            if (state != Thread.State.TERMINATED) {
                return ret;
            }
        }

        if (this.sum > this.count) {
            this.playTask = new Thread(new PlayAmrTask(this.queue, this.getMediaPlayerHelper()));
            this.playTask.start();
            this.count++;
            ret = true;
        }

        return ret;
    }

    /***
     * 是否处于播放状态
     */
    public boolean isPlaying() {
        // Both checks are needed. state only shows that a session was started and not paused, so
        // this stays false while files are still loading and the helper is silent.
        return (this.state == 1) && this.mediaPlayerHelper.isPlaying();
    }

    /***
     * 是否处于播放状态，并且和指定的实体一致
     */
    public boolean isPlayingWith(MultiAudioPlayable entity) {
        // Calls equals on entity, so entity must not be null.
        return isPlaying() && entity.equals(this.currentEntity);
    }

    /***
     * 暂停播放
     */
    public void pause() {
        LogUtils.d(TAG, "multiFile.pause");
        // The file list, counters, queue and download task are kept; only stop clears those.
        this.state = 0;
        this.mediaPlayerHelper.stop();
    }

    /***
     * 停止播放
     */
    public void stop() {
        // Leaves the player ready for a new readyToReplay and always posts MSG_PARTWORK_STOPPLAY. The play thread
        // is interrupted only in release, not here.
        LogUtils.d(TAG, "multiFile.stop");

        this.pause();

        this.fileList = null;
        this.sum = 0;
        this.count = 0;
        this.currentEntity = null;

        if (this.downloadTask != null) {
            this.downloadTask.cancel(true);
            this.downloadTask = null;
        }

        this.queue.clear();
        // The old queue is emptied and then swapped out, while objects built earlier were handed
        // the old one.
        this.queue = new LinkedBlockingQueue<File>(3);

        this.handler.sendEmptyMessage(BizConfig.MSG_PARTWORK_STOPPLAY);
    }

    /***
     * 释放资源
     */
    public void release() {
        // stop runs first, so the handler still receives MSG_PARTWORK_STOPPLAY. Afterwards mediaPlayerHelper and
        // queue are null.
        LogUtils.d(TAG, "multiFile.release");

        this.stop();

        this.mediaPlayerHelper.release();
        this.mediaPlayerHelper = null;

        this.queue = null;

        if (this.playTask != null) {
            // The play thread is interrupted but not joined, so release returns without waiting
            // for it to end.
            this.playTask.interrupt();
            this.playTask = null;
        }
    }

    /***
     * 准备播放指定实体：启动音频文件加载任务
     */
    public void readyToReplay(BaseActivity context, MultiAudioPlayable entity, LoadAudioFileTask audioGetTask) {
        // Does nothing while anything is playing, or when audioGetTask is null. Otherwise it sets
        // state to 1 before loading starts and makes a new download task. It posts MSG_PARTWORK_STARTLOADING carrying
        // [audioId, isSingle], then runs the load with the entity and handler.
        LogUtils.d(TAG, "multiFile.readyToReplay");
        if (this.isPlaying() || this.mediaPlayerHelper.isPlaying()) {
            return;
        }

        if (audioGetTask != null) {
            // state is set before anything plays, so isPlaying stays false until the helper
            // actually sounds, while a later pause or stop still resets it.
            this.state = 1;

            if (this.downloadTask != null) {
                this.downloadTask.cancel(true);
            }
            // Cleared in place here, unlike stop, which swaps in a new queue; reset then binds the
            // new download task to this same queue.
            this.queue.clear();

            this.reset(context);

            Message msg = new Message();
            msg.what = BizConfig.MSG_PARTWORK_STARTLOADING;
            msg.obj = new Object[]{entity.getAudioId(), entity.isSingle()};

            this.handler.sendMessage(msg);

            audioGetTask.execute(entity, this.handler);

            // Set only after the load has been started, so isPlayingWith matches this entity from
            // then on.
            this.currentEntity = entity;
        }
    }

    @Override
    public void onComplete(Object... params) throws AppException {
        // do nothing
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        // params[0] is cast unchecked to a list of RecordFileEntity, and this cast sits outside
        // the try below.
        if (params == null) {
            return;
        }

        this.fileList = (List<RecordFileEntity>) params[0];

        if (this.fileList == null || this.fileList.isEmpty()) {
            // 没有数据
            return;
        }

        // Skipped when no download task exists, as after stop, or when one is already running.
        if (this.downloadTask != null && !this.downloadTask.isRunning()) {
            try {
                this.downloadTask.execute(this.fileList);

                // sum is set after execute, and createPlayTask compares it with count to decide
                // whether a thread may start.
                this.sum = this.fileList.size();

                // Posts MSG_PARTWORK_STARTPLAY if a play thread was started, MSG_PARTWORK_STOPPLAY otherwise.
                if (this.createPlayTask()) {
                    this.handler.sendEmptyMessage(BizConfig.MSG_PARTWORK_STARTPLAY);
                } else {
                    this.handler.sendEmptyMessage(BizConfig.MSG_PARTWORK_STOPPLAY);
                }
            } catch (Exception e) {
                // Failures here are only logged: no stop message is posted, and state stays 1.
                LogUtils.w(TAG, e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onFailed(Object... params) throws AppException {
        // A failed load ends the session through stop, which posts MSG_PARTWORK_STOPPLAY.
        this.stop();
    }
}
