/*
 * Plays a local audio file through one MediaPlayer, optionally from a start offset to an end
 * offset, and reports to the caller's Handler. It sends progress ticks while playing, one finished
 * message per play, and an exception message on player errors. play loads and starts the file and
 * arms a CountDownTimer for the requested window; the timer's end and the player's completion
 * share the isFinished flag, so only the first of them sends the finished message. init creates
 * the player with this object as its listener, stop pauses without reporting, and release frees
 * the player and the timer.
 */
package cn.com.tordavia.joyenglish.core.meida;

import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.core.eval.EvalConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 媒体资源工具类
 */
public class MediaPlayerController implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = MediaPlayerController.class
            .getSimpleName();

    private MediaPlayer mMediaPlayer;
    private Handler mHandler;
    private String mCurMp3FilePath;

    private CountDownTimer mCountDownTimer;

    /**
     * Playback window in milliseconds for the current file. A null start means play from 0, and a
     * null on either side means play the whole file.
     */
    private Integer fromMilliseconds;
    private Integer toMilliseconds;

    /**
     * Reset by play; once it is true, ticks stop sending progress.
     */
    private boolean isFinished;

    public MediaPlayerController(Handler handler) {
        this.mHandler = handler;
    }

    public void init() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);// 播放完成时监听
        mMediaPlayer.setOnPreparedListener(this);// 准备完成时监听
        mCurMp3FilePath = null;
        mCountDownTimer = null;
    }

    /**
     * stop only acts while playing, so the timer is cancelled again here for the case where
     * playback had already paused or ended.
     */
    public void release() {
        stop();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * 开始播放 2、5 从第二秒开始播放，5秒结束
     */
    public void play(final String soundFilePath, Integer fromMilliseconds,
                     Integer toMilliseconds) throws AppException {
        // A call while audio is playing is ignored without error, so a new file cannot interrupt
        // the current one; call stop first.
        if (isPlaying()) {
            return;
        }
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }

        if (TextUtils.isEmpty(soundFilePath)) {
            throw AppException.audioFileNotFound(null);
        }
        File mp3File = new File(soundFilePath);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mp3File);
            // reset returns a reused player to its idle state, which setDataSource requires.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(fis.getFD());
            mCurMp3FilePath = soundFilePath;
            this.fromMilliseconds = fromMilliseconds;
            this.toMilliseconds = toMilliseconds;
        } catch (FileNotFoundException e) {
            throw AppException.audioFileNotFound(e);
        } catch (IOException e) {
            throw AppException.io(e);
        } finally {
            // Closing the stream right after setDataSource is allowed, since the player no longer
            // needs the caller's descriptor once that call returns.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        // 准备
        try {
            // prepare blocks until the file is ready, so seeking and starting can follow at once
            // and onPrepared has nothing to do.
            mMediaPlayer.prepare();
            if (this.fromMilliseconds != null) {
                mMediaPlayer.seekTo(this.fromMilliseconds);
            } else {
                mMediaPlayer.seekTo(0);
            }
            mMediaPlayer.start();
            final int duration = mMediaPlayer.getDuration();
            LogUtils.i(TAG, "Audio file, duration:" + duration);
            isFinished = false;
            int temp;
            // The window length is end minus start, e.g. 2000 to 5000 gives 3000 ms. If either
            // bound is null, the timer runs for the whole duration plus 100 ms, e.g. 30000 gives
            // 30100, so the player's own completion normally ends playback first.
            if (this.toMilliseconds != null && this.fromMilliseconds != null) {
                temp = this.toMilliseconds - this.fromMilliseconds;
            } else {
                // interval设置为duration+100
                temp = duration + 100;
            }
            final int interval = temp;
            // A timer left over from an earlier play is cancelled so it cannot end the new one.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
            // Ticks every 10 ms, sending MSG_MEDIA_PLAYING with the window length in arg1 and the
            // remaining ms in arg2.
            mCountDownTimer = new CountDownTimer(interval, 10) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isFinished) {
                        Message msg = mHandler.obtainMessage();
                        // 播放中
                        msg.what = EvalConstants.MSG_MEDIA_PLAYING;
                        msg.arg1 = interval;
                        msg.arg2 = Long.valueOf(millisUntilFinished).intValue();
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFinish() {
                    // isFinished is shared with onCompletion, so MSG_MEDIA_FINISHED is sent once per play, by
                    // whichever ends first.
                    if (!isFinished) {
                        isFinished = true;
                        LogUtils.i(TAG, ">>> onFinish call mMediaPlayer.stop()");
                        mMediaPlayer.pause();
                        // 播放结束
                        mHandler.sendEmptyMessage(EvalConstants.MSG_MEDIA_FINISHED);
                    }
                }
            };
            mCountDownTimer.start();
        } catch (IOException e) {
            throw AppException.io(e);
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
            return;
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        LogUtils.i(TAG, "stop call mMediaPlayer.stop()");
        // stop sends no message and leaves isFinished as it is, so the caller gets no finished
        // notice for a user stop.
        mMediaPlayer.pause();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!isFinished) {
            isFinished = true;
            LogUtils.i(TAG, ">>> onCompletion");
            // 播放结束
            mHandler.sendEmptyMessage(EvalConstants.MSG_MEDIA_FINISHED);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Sends MSG_EXCEPTION with an AppException in obj. Returning false makes MediaPlayer call
        // onCompletion too, which sends MSG_MEDIA_FINISHED unless playback has already finished.
        Message msg = mHandler.obtainMessage();
        // 播放出错
        msg.what = EvalConstants.MSG_EXCEPTION;
        msg.obj = AppException.run(new Exception("mp3播放失败, what:" + what));
        msg.sendToTarget();
        return false;
    }

    private boolean isAmrFile(String soundFilePath) {
        String fileSuffix = soundFilePath.substring(soundFilePath
                .lastIndexOf(".") + 1);
        if (fileSuffix.equalsIgnoreCase("amr")) {
            return true;
        }
        return false;
    }

    public enum STOP_STATE {
        userStop, finished, exception
    }

}
