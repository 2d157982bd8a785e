/*
 * Click handler that toggles playback of the entity stored in the clicked view's tag through a
 * shared MultiFilePlayer. Clicks are ignored while the optional recording listener reports that it
 * is recording. Subclasses supply the load task, which is given the player as its
 * TaskProcessListener so that load results reach the player.
 */
package cn.com.tordavia.joyenglish.core.partwork.listener;

import android.view.View;

import cn.com.tordavia.joyenglish.core.RecordingStateListener;
import cn.com.tordavia.joyenglish.core.partwork.MultiFilePlayer;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.MultiAudioPlayable;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public abstract class RecordPlayListener implements View.OnClickListener {
    protected BaseActivity context;

    protected MultiFilePlayer player;

    protected RecordingStateListener recordListener;

    protected Object[] infos = new Object[2];

    public RecordPlayListener(BaseActivity context,
                              MultiFilePlayer player, RecordingStateListener recordListener) {
        super();
        this.context = context;
        this.player = player;
        this.recordListener = recordListener;
    }

    public RecordPlayListener(BaseActivity context,
                              MultiFilePlayer player){
        this(context, player, null);
    }

    @Override
    public void onClick(View v) {
        if (this.recordListener != null) {
            // 判断是否在录音
            if (this.recordListener.isRecording()) {
                return;
            }
        }

        // The view's tag must hold a MultiAudioPlayable, or the cast throws.
        MultiAudioPlayable entity = (MultiAudioPlayable) v.getTag();

        if (player.isPlayingWith(entity)) {// 正在播放当前实体，则停止
            player.stop();
        } else if (this.player.isPlaying()) {// 如果正在播放，停止并切换到新的实体播放
            // stop has to come first because readyToReplay does nothing while the player is
            // playing.
            this.player.stop();

            this.player.readyToReplay(context, entity, this.getAudioFileTask(context, this.player));
        } else {
            // Also reached when the same entity is still loading, since isPlayingWith stays false
            // until audio sounds.
            this.player.readyToReplay(context, entity, this.getAudioFileTask(context, this.player));
        }
    }

    /***
     * 获得加载语音文件的任务
     */
    protected abstract LoadAudioFileTask getAudioFileTask(BaseActivity context, TaskProcessListener listener);
}
