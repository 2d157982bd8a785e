/*
 * Drives a VideoView to play a file from an optional start offset and to stop it at an optional
 * end offset, reporting the end to the caller's Handler. The constructor registers this object as
 * the view's listeners. play starts playback and records the window length, and onPrepared, run
 * once the view has prepared the file, arms a single-shot timer that stops playback when the
 * window elapses. Natural completion also stops playback and reports the end.
 */
package cn.com.tordavia.joyenglish.core.meida;

import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.VideoView;

import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.core.eval.EvalConstants;

public class VideoViewController implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = VideoViewController.class.getSimpleName();

    private VideoView videoView;

    private CountDownTimer mCountDownTimer;

    /**
     * Window length in ms for the current play; set in play and read when onPrepared arms the
     * timer.
     */
    private int interval;

    private Handler mHandler;

    public VideoViewController(VideoView videoView, Handler handler) {
        this.videoView = videoView;
        this.mHandler = handler;
        this.videoView.setOnPreparedListener(this);
        this.videoView.setOnCompletionListener(this);
        this.videoView.setOnErrorListener(this);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * 开始播放 2、5 从第二秒开始播放，5秒结束
     */
    public boolean play(String soundFilePath, Integer fromMilliseconds,
                        Integer toMilliseconds) {
        // Returns false and does nothing while a video is playing.
        if (isPlaying()) {
            return false;
        }

        videoView.setVideoPath(soundFilePath);
        if (fromMilliseconds != null) {
            videoView.seekTo(fromMilliseconds);
        } else {
            videoView.seekTo(0);
        }
        videoView.start();

        // Set only when the end is non-zero and a start is given, e.g. 2000 to 5000 gives 3000.
        // Otherwise it is 0, and onPrepared fills it from the duration.
        interval = 0;
        if (toMilliseconds != null && toMilliseconds != 0
                && fromMilliseconds != null) {
            interval = toMilliseconds - fromMilliseconds;
        }
        return true;
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (!videoView.isPlaying()) {
            return;
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        // stop sends no finished message; it only cancels the timer and ends playback.
        videoView.stopPlayback();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // E.g. a start of 2000 with no end leaves interval at 0, so a 10000 ms video gets a 10100
        // ms timer even though play began at 2000.
        if (interval == 0) {
            interval = videoView.getDuration() + 100;
        }
        LogUtils.i(TAG, "onPrepared interval:" + interval);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Using the window length as the tick interval gives no useful ticks; only onFinish
        // matters.
        mCountDownTimer = new CountDownTimer(interval, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mCountDownTimer = null;
                // This check means no finished message is sent when playback was already stopped
                // or had ended.
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                    // 播放结束
                    mHandler.sendEmptyMessage(EvalConstants.MSG_MEDIA_FINISHED);
                }
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtils.i(TAG, "onCompletion");
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        videoView.stopPlayback();
        // 播放结束
        mHandler.sendEmptyMessage(EvalConstants.MSG_MEDIA_FINISHED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.i(TAG, "onError what:" + what);
        return false;
    }

}
