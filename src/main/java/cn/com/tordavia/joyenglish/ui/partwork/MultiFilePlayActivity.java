/*
 * Keeps the play button of one list row in step with a MultiFilePlayer that plays audio. The
 * player posts messages to WorkHandler, which records the current audio id (playingId) and whether
 * it is a single item, then switches that row between loading, playing and stopped looks. Rows are
 * found either in myPlayArray, filled by addMyPlaybutton, or through the adapter. Subclasses
 * supply the button, progress bar, mask and animation. Pausing, reloads, failed loads and results
 * stop playback and drop pending messages, and onDestroy releases the player.
 */
package cn.com.tordavia.joyenglish.ui.partwork;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.adapter.ViewBindEntityListAdapter;
import cn.com.tordavia.joyenglish.core.partwork.MultiFilePlayer;
import cn.com.tordavia.joyenglish.core.partwork.listener.LoadAudioFileTask;
import cn.com.tordavia.joyenglish.core.partwork.listener.RecordPlayListener;
import cn.com.tordavia.joyenglish.core.partwork.task.LoadRecordFileTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.MultiAudioPlayable;
import cn.com.tordavia.joyenglish.ui.AbstractListActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.core.BizConfig;
import cn.com.tordavia.joyenglish.core.eval.EvalConstants;

import java.util.concurrent.ConcurrentHashMap;

public abstract class MultiFilePlayActivity extends AbstractListActivity {

    /**
     * Runs on the thread that created the activity and turns player messages into button changes;
     * every case acts on the row for the current playingId.
     */
    static class WorkHandler extends Handler {

        private MultiFilePlayActivity me;

        public WorkHandler(MultiFilePlayActivity me) {
            this.me = me;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BizConfig.MSG_PARTWORK_STOPPLAY:
                    me.stopPlayButton(me.playingId);
                    break;
                case BizConfig.MSG_PARTWORK_STARTPLAY:
                    me.startPlayButton(me.playingId, 0);
                    break;
                // STARTLOADING carries an Object[] of {audio id, single flag}. The old row is
                // stopped first, while playingId still names it. Then the new id and flag are
                // stored, so later messages reach the new row.
                case BizConfig.MSG_PARTWORK_STARTLOADING:
                    me.stopPlayButton(me.playingId);
                    Object[] objs = (Object[]) msg.obj;
                    me.playingId = (String) objs[0];
                    me.playingSingle = (Boolean) objs[1];
                    break;
                case EvalConstants.MSG_MEDIA_PLAYING:
                    me.continuePlayButton(me.playingId, 0);
                    break;
                // When one file finishes, the player is asked to queue the next; a false result
                // means nothing is left, so the whole play state is reset.
                case EvalConstants.MSG_MEDIA_FINISHED:
                    if (!me.player.createPlayTask()) {
                        me.cancelAllAction();
                    }
                    break;
                case BizConfig.MSG_PARTWORK_LOADING:
                    me.loadingPlayButton(me.playingId);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Must be declared before player, because player's initializer takes this handler and Java
     * runs field initializers in order.
     */
    protected Handler handler = new WorkHandler(this);

    /**
     * 音频播放处理器
     */
    protected MultiFilePlayer player = new MultiFilePlayer(handler);

    /**
     * 播放按钮执行加载动作效果
     */
    protected ViewGroup myPlayButton = null;

    /**
     * Audio id whose row is currently loading or playing; null when nothing plays.
     */
    private String playingId = null;

    /**
     * Together with playingId, decides where the row is looked up and which row tags count as a
     * match in checkSameView.
     */
    private boolean playingSingle = false;

    /**
     * Rows registered through addMyPlaybutton, keyed by audio id; consulted only while
     * playingSingle is true.
     */
    private ConcurrentHashMap<String, View> myPlayArray = new ConcurrentHashMap<String, View>();

    protected RecordPlayListener playListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listener handed to row binders; it loads its audio files with LoadRecordFileTask.
        playListener = new RecordPlayListener(this, player) {

            @Override
            protected LoadAudioFileTask getAudioFileTask(BaseActivity context,
                                                         TaskProcessListener listener) {
                return new LoadRecordFileTask(context, listener);
            }
        }; // 音频播放监听器
    }

    /**
     * 取消所有后台参与动作
     */
    protected void cancelAllAction() {
        // stopPlay must run before playingId is cleared, since it uses playingId to find the row
        // to reset.
        stopPlay(); // 结束会话播放中状态
        if (player != null) {
            player.stop(); // 终止播放器
        }
        playingId = null;
    }

    /**
     * 结束正在播放按钮
     */
    protected void stopPlay() {
        // A null or empty id means there is no row to reset, so only the queued messages are
        // dropped.
        if (!TextUtils.isEmpty(playingId)) {
            stopPlayButton(playingId); // 播放按钮停止状态
        }
        // 清除所有待处理的播放消息
        handler.removeMessages(BizConfig.MSG_PARTWORK_STARTLOADING);
        handler.removeMessages(BizConfig.MSG_PARTWORK_LOADING);
        handler.removeMessages(BizConfig.MSG_PARTWORK_STOPPLAY);
        handler.removeMessages(BizConfig.MSG_PARTWORK_STARTPLAY);
        handler.removeMessages(EvalConstants.MSG_MEDIA_PLAYING);
        handler.removeMessages(EvalConstants.MSG_MEDIA_FINISHED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelAllAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release(); // 释放播放服务
        player = null;
        // Drops queued messages so handleMessage never runs against the released, nulled player.
        handler.removeCallbacksAndMessages(null);
        myPlayArray.clear();
        myPlayArray = null;
        if (dataTask != null) {
            dataTask.cancel(true);
        }
    }

    /**
     * type true shows the playing look: progress bar hidden, mask shown, animation started with
     * progress. false hides bar and mask and stops the animation. Nothing changes if the row's tag
     * belongs to another audio or the play button is missing.
     */
    private final void changePlayButton(View layout, int progress, boolean type) {
        if (layout == null) return;
        MultiAudioPlayable audioEntity = (MultiAudioPlayable) layout.getTag();
        if (checkSameView(audioEntity)) {
            View voice = getPlayButtonFromViewGroup(layout);
            View probar = getProgressBarFromViewGroup(layout);
            View mask = getMaskFromViewGroup(layout);
            if (voice != null) {
                voice.setVisibility(View.VISIBLE);
                if (type) {
                    if (probar != null) probar.setVisibility(View.GONE);
                    if (mask != null) mask.setVisibility(View.VISIBLE);
                    startPlayButtonAnimation(voice, progress);
                } else {
                    if (probar != null) probar.setVisibility(View.GONE);
                    if (mask != null) mask.setVisibility(View.GONE);
                    stopPlayButtonAnimation(voice);
                }
            }
        }
    }

    /**
     * With playingSingle set and the id registered, the stored row is used. Otherwise the row
     * comes from a ViewBindEntityListAdapter by id. Any other adapter, or an empty id, gives null.
     */
    private View getViewFromAdapter(String recordId) {
        View layout = null;
        if (!TextUtils.isEmpty(recordId)) {
            if (playingSingle && myPlayArray.containsKey(recordId)) {
                layout = myPlayArray.get(recordId);
            } else {
                if (adapter != null && adapter instanceof ViewBindEntityListAdapter) {
                    layout = ((ViewBindEntityListAdapter) adapter).getView(recordId);
                }
            }
        }
        return layout;
    }

    protected final void stopPlayButton(String recordId) {
        View layout = getViewFromAdapter(recordId);
        changePlayButton(layout, 0, false);
    }

    protected final void startPlayButton(String recordId, int progress) {
        View layout = getViewFromAdapter(recordId);
        changePlayButton(layout, progress, true);
    }

    /**
     * Same effect as startPlayButton but not final, so subclasses may change how continued
     * playback is shown.
     */
    protected void continuePlayButton(String recordId, int progress) {
        View layout = getViewFromAdapter(recordId);
        changePlayButton(layout, progress, true);
    }

    /**
     * Guards against rows that now show other data: a row with no tag always passes, otherwise its
     * audio id must equal playingId and its single flag must match playingSingle. E.g. playingId
     * "a1" with playingSingle false, against a tag with id "a1" and single true, fails.
     */
    private final boolean checkSameView(MultiAudioPlayable audioEntity) {
        return (audioEntity == null || ((audioEntity.getAudioId()
                .equals(playingId)) && playingSingle == audioEntity
                .isSingle()));
    }

    /**
     * 播放时显示加载状态
     */
    protected final void loadingPlayButton(String recordId) {
        // Shows the progress bar in place of the play button only when the row has a progress bar;
        // the mask, if any, is shown either way.
        View layout = getViewFromAdapter(recordId);
        if (layout == null) return;
        MultiAudioPlayable audioEntity = (MultiAudioPlayable) layout.getTag();
        if (checkSameView(audioEntity)) {
            View voice = getPlayButtonFromViewGroup(layout);
            View probar = getProgressBarFromViewGroup(layout);
            View mask = getMaskFromViewGroup(layout);
            if (probar != null) {
                voice.setVisibility(View.GONE);
                probar.setVisibility(View.VISIBLE);
            }
            if (mask != null) {
                mask.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFailed(Object... params) throws AppException {
        super.onFailed(params);
        // Ends the list's refresh indicator after a failed load.
        if (listView != null) {
            listView.onRefreshComplete();
        }
        cancelAllAction();
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        // 更新列表，结束留言播放状态
        cancelAllAction();
    }

    @Override
    protected void afterNewData() {
        super.afterNewData();
        // 更新列表，结束留言播放状态
        cancelAllAction();
    }

    @Override
    protected void initContentView(View contentView) {
    }

    /**
     * Tags the row with its entity, which checkSameView later reads, and registers it by audio id;
     * a second row with the same id replaces the first.
     */
    protected void addMyPlaybutton(MultiAudioPlayable entity, View layout) {
        layout.setTag(entity);
        myPlayArray.put(entity.getAudioId(), layout);
    }

    /**
     * These hooks let a subclass name the row's widgets and drive its animation; the progress bar
     * and mask may be returned as null and are then skipped.
     */
    protected abstract View getPlayButtonFromViewGroup(View layout);

    protected abstract View getProgressBarFromViewGroup(View layout);

    protected abstract View getMaskFromViewGroup(View layout);

    protected abstract void startPlayButtonAnimation(View view, int progress);

    protected abstract void stopPlayButtonAnimation(View view);
}
