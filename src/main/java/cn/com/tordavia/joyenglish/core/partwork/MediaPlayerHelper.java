/*
 * Plays one audio file at a time through a single MediaPlayer and turns playback into timed
 * handler messages. replay opens the file, loads it synchronously and starts it. It then hands the
 * player, the handler and a new Timer to a MessageTimerTask. That task counts time from the
 * reported duration instead of waiting for a completion callback, and it pauses the player and
 * posts the finish message when its count runs out. stop and release cancel the latest Timer, and
 * release drops the player, which replay recreates through init.
 */
package cn.com.tordavia.joyenglish.core.partwork;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.core.eval.EvalConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;

/**
 * Wraps one MediaPlayer. It plays a file from the start and reports progress to the handler on a
 * Timer until the duration runs out, then pauses and posts MSG_MEDIA_FINISHED.
 */
public class MediaPlayerHelper implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private final static String TAG = MediaPlayerHelper.class.getSimpleName();

    /**Timer,定时向handler发送播放进度消息*/
    private Timer messageTimer;

    private MediaPlayer mMediaPlayer;

    private Handler mHandler;

    public MediaPlayerHelper(Handler handler, BlockingQueue<File> queue) {
        mHandler = handler;
        init();
    }

    /**
     * Registers this object for the error, prepared and completion callbacks, each of which only
     * logs. Called from the constructor and again from replay after release has cleared the
     * player.
     */
    public void init() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
    }

    /**
     * Pauses rather than stops the player and cancels only the Timer from the latest replay. With
     * no player it does nothing, and the Timer is not cancelled.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            if (messageTimer != null) {
                messageTimer.cancel();
            }
        }
    }

    public void release() {
        if (mMediaPlayer != null) {
            stop();
            mMediaPlayer.release();

            mMediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    /**
     * A missing or unreadable file ends in AppException; otherwise it returns true once playback
     * has started. reset first lets a player that has already played take a new data source.
     */
    public boolean replay(File file) throws AppException {
        FileInputStream inputStream = null;
        try {
            LogUtils.e(TAG, "%%%%%%%%%%%%  play.file=" + file);

            inputStream = new FileInputStream(file);

            if (mMediaPlayer == null)
                init();

            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(inputStream.getFD());

        } catch (FileNotFoundException e) {
            throw AppException.io(e);
        } catch (IOException e) {
            throw AppException.io(e);
        } finally {
            // The stream is closed as soon as the data source is set, before prepare runs.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, e);
                }
            }
        }

        try {
            // prepare blocks until the file is loaded, so start follows directly and onPrepared
            // plays no part in it.
            mMediaPlayer.prepare();
            mMediaPlayer.seekTo(0);
            mMediaPlayer.start();

            int duration = mMediaPlayer.getDuration();
            LogUtils.d(TAG, "playerAmr.duration=" + duration);

            // Example: a 3000 ms file gives a total of 3005. With a 300 ms period the count
            // reaches 3300 on the eleventh tick, whose message carries arg2 = 5, and complete then
            // runs.
            duration += 5;// 总时长向后追加

            messageTimer = new Timer();

            long delay = 50;
            int period = 300;
            // The first tick comes after 50 ms and later ones every 300 ms, on the Timer's own
            // thread rather than the handler's.
            messageTimer.scheduleAtFixedRate(new MessageTimerTask(mMediaPlayer, mHandler, messageTimer, duration, period), delay, period);

        } catch (IOException e) {
            throw AppException.io(e);
        }

        return true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.i(TAG, "onError");

        // Returning false reports the error as unhandled, which makes the platform call
        // onCompletion as well.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtils.i(TAG, "onPrepared");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtils.i(TAG, "onCompletion");
    }


    /***
     * 播放进度消息定时任务。
     *
     */
    static class MessageTimerTask extends TimerTask {
        private MediaPlayer mediaPlayer;

        private Handler handler;

        /**
         * Kept so that complete can cancel the Timer that is running this very task.
         */
        private Timer timer;

        //计数器。单位ms
        private int timeCount = 0;

        //总值。单位ms
        private int timeSum;

        //时间间隔
        private int period;

        MessageTimerTask(MediaPlayer mediaPlayer, Handler handler, Timer timer, int timeSum, int period) {
            super();
            this.mediaPlayer = mediaPlayer;
            this.handler = handler;
            this.timer = timer;
            this.timeSum = timeSum;
            this.period = period;
        }

        /**
         * Each tick sends MSG_MEDIA_PLAYING with arg1 = total and arg2 = ms left before this tick is counted.
         * For example, with a total of 3005 the third tick sends 2405.
         */
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            msg.what = EvalConstants.MSG_MEDIA_PLAYING;
            msg.arg1 = timeSum;
            msg.arg2 = timeSum - timeCount;

            handler.sendMessage(msg);

            timeCount += period;

            if (timeCount >= timeSum) {
                complete();
            }
        }

        /**
         * 完成提示任务：暂停播放并发送结束消息。
         */
        private void complete() {
            LogUtils.d(TAG, "onFinish call mMediaPlayer.stop()");
            mediaPlayer.pause();

            // Posts MSG_MEDIA_FINISHED only if one is not already queued, so at most one is ever pending.
            if (!handler.hasMessages(EvalConstants.MSG_MEDIA_FINISHED)) {
                handler.sendEmptyMessage(EvalConstants.MSG_MEDIA_FINISHED);
            }
            // Cancelling from inside the task lets the current run finish and stops every later
            // tick.
            timer.cancel();
        }
    }

}
