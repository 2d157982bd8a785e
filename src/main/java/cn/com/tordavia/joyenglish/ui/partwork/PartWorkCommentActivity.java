/*
 * Shows one part work's detail page: its own recording with a score badge, its praise count and
 * praiser names, and a pull-to-refresh list of comments that the user can add text or voice
 * comments to. renderPage asks the superclass to load data with the task from getDataLoadTask,
 * which gets this activity as its listener, and onSuccess fills the header, creates the adapter
 * once and hands the comment list to refreshDataComplete. Text comments go straight to
 * SubmitWorkCommentTask, while voice and image files are first uploaded through QiniuHelper and
 * the returned key becomes the comment content. EventBus events update the praise header, remove
 * deleted comments and apply the microphone test result, which a TestRecordingThread produces on
 * every resume.
 */
package cn.com.tordavia.joyenglish.ui.partwork;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.PartWorkCommentAdapter;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.QiniuHelper;
import cn.com.tordavia.joyenglish.core.RecordingStateListener;
import cn.com.tordavia.joyenglish.core.TestRecordingListener;
import cn.com.tordavia.joyenglish.core.TestRecordingThread;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.partwork.listener.LoadAudioFileTask;
import cn.com.tordavia.joyenglish.core.partwork.listener.RecordPlayListener;
import cn.com.tordavia.joyenglish.core.partwork.ranklist.task.PraisePartWorkTask;
import cn.com.tordavia.joyenglish.core.partwork.task.LoadPartWorkCommentVoiceTask;
import cn.com.tordavia.joyenglish.core.partwork.task.LoadPartWorkCommentsTask;
import cn.com.tordavia.joyenglish.core.partwork.task.LoadRecordFileTask;
import cn.com.tordavia.joyenglish.core.partwork.task.SubmitWorkCommentTask;
import cn.com.tordavia.joyenglish.core.partwork.viewbinder.PartWorkCommentsBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.PartWorkCommentEntity;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.PraiseUserEntity;
import cn.com.tordavia.joyenglish.event.CacheAutoupdateEvent;
import cn.com.tordavia.joyenglish.event.CommentUpdateEvent;
import cn.com.tordavia.joyenglish.event.PartWorkEntityEvent;
import cn.com.tordavia.joyenglish.event.VoicePowerChangeEvent;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.widget.MultiInputChatView;

import com.daimajia.androidanimations.library.attention.PulseAnimator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PartWorkCommentActivity extends MultiFilePlayActivity
        implements MultiInputChatView.OnMessageResultListener, MultiInputChatView.OnVoiceRecordListener,
        RecordingStateListener {

    private AnimationDrawable animDrawable;
    private PartWorkEntity myEntity;
    private TextView commentUserName;
    private ImageView zanImg;
    private TextView zanCountText;
    /**
     * Id of the part work whose data was last applied in onSuccess; renderPage compares against it
     * to skip reloading the same work.
     */
    private Integer currentPartWorkId = null;
    private MultiInputChatView multiInputView = null;
    /**
     * Set by getPlayButtonFromViewGroup: true when the looked-up layout is a comment row's voice
     * view, false for the header play button; the start and stop animation methods branch on its
     * latest value.
     */
    private boolean commentVoiceFlag = false;
    /**
     * Created in initContentView and handed to the comment binder in onSuccess, so initContentView
     * must run before the first onSuccess or the binder receives null.
     */
    private RecordPlayListener playListener = null;
    /**
     * Kept so a second praise request is not started while the previous one is still running.
     */
    private BusinessTask zanTask = null;
    /** 是否处于录制语音状态（手指按压录制语音按钮的状态） */
    private boolean isRecording = false;
    /**
     * Microphone test thread started in onResume and interrupted in onDestroy if still alive.
     */
    private Thread checkThread = null;
    /** 录制权限标志 */
    private boolean noVoicePower = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partwork_comment);
        // Needed for the onEventMainThread handlers below; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        // The intent must carry an int extra "id"; getInt gives 0 when that key is absent.
        setRead(getPartWorkId());
        String title = null;
        // Any failure reading the title, such as a missing extras bundle, is swallowed so the
        // default menu title stays.
        try {
            title = (String) getIntent().getExtras().getString("title");
        } catch (Exception e) { }
        if (title != null) {
            menuTitle.setText(title);
        }
    }

    /**
     * 设置相关评论消息为已读
     */
    private void setRead(int bizId) {
        try {
            Set<Integer> set = new HashSet<Integer>(2);
            // 评论相关的消息类型
            set.add(31);
            set.add(32);
            // Marks unread messages with this business id and either listed type as read; errors
            // are only logged so the page still opens.
            super.getDbHelper().getMessageDao().updateUnread(bizId, set);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
        }
    }

    protected int getPartWorkId() {
        Intent intent = super.getIntent();
        return intent.getExtras().getInt("id");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // 录音权限检查线程
        if (checkThread != null && checkThread.isAlive()) {
            checkThread.interrupt();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 停止录音
        if (multiInputView != null) {
            // Ends any recording in progress when the page leaves the foreground.
            multiInputView.stopRecording();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 检查录音权限
        if (multiInputView != null && (checkThread == null || !checkThread.isAlive())) {
            checkThread = new TestRecordingThread(new TestRecordingListener() {

                @Override
                public void onTestError(String error) {
                    LogUtils.e(TAG, error);
                    noVoicePower = true;
                    EventBus.getDefault().post(VoicePowerChangeEvent.instance);
                }

                @Override
                public void onTestSuccess() {
                    noVoicePower = false;
                    EventBus.getDefault().post(VoicePowerChangeEvent.instance);
                }
            });
            checkThread.start();
        }
    }

    @Override
    protected void renderPage() {
        // getPartWorkId returns a primitive int, so the boxed value is never null. Example: first
        // render has currentPartWorkId null, so it loads; after onSuccess stores 15, another
        // renderPage for 15 does nothing.
        Integer partWorkId = getPartWorkId();
        if (partWorkId != null && !partWorkId.equals(currentPartWorkId)) {
            super.newData(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        switch (viewId) {
        case R.id.img_works_comment_zan:
            // 执行点赞任务
            if (zanTask == null || !zanTask.isRunning()) {
                zanTask = new PraisePartWorkTask(this, true);
                zanTask.execute(getPartWorkId(), myEntity.getPraiseFlag());
            }
            break;
        default:
            break;
        }
    }

    public void onEventMainThread(VoicePowerChangeEvent event) {
        // Applies the flag written by the test thread, on the main thread.
        multiInputView.changeVoicePower(noVoicePower);
    }

    public void onEventMainThread(CommentUpdateEvent event) {
        // Every list item is assumed to wrap a PartWorkCommentEntity; the first item whose id
        // matches the event is chosen.
        @SuppressWarnings("unchecked")
        List<WrapDataEntity> wlist = adapter.getListData();
        int deleteIndex = -1;
        for (int i = 0; i < wlist.size(); i++) {
            WrapDataEntity e = wlist.get(i);
            PartWorkCommentEntity c = (PartWorkCommentEntity) e.getData();
            if (c.getId().intValue() == event.getCommentId()) {
                deleteIndex = i;
                break;
            }
        }
        // When no item matches, nothing changes. Otherwise playback is cancelled before the row is
        // removed, and a minimal entity carrying only the id and new comment count is posted so
        // cached copies can update.
        if (deleteIndex > -1) {
            cancelAllAction();
            wlist.remove(deleteIndex);
            adapter.setListData(wlist);
            PartWorkEntity entity = new PartWorkEntity();
            entity.setId(event.getPartWorkId());
            entity.setCommentCount(event.getCommentCount());
            EventBus.getDefault().post(new CacheAutoupdateEvent(entity));
        }
    }

    public void onEventMainThread(PartWorkEntityEvent event) {
        // Updates count, icon and praiser text from the event; the pulse plays only when the work
        // is now praised. Storing the flag in myEntity makes the next click send the new state.
        zanCountText.setText(event.getmPartWorkEntity().getPraiseCount() + "");
        if (Boolean.TRUE.equals(event.getmPartWorkEntity().getPraiseFlag())) {
            zanImg.setImageResource(R.drawable.zan_p);
            PulseAnimator animator = new PulseAnimator(1.2f);
            animator.prepare(zanImg);
            animator.animate(); //点击时闪一闪动画
            commentUserName.setText(event.getmPartWorkEntity().getPraiseUserName());
        } else {
            zanImg.setImageResource(R.drawable.zan);
            commentUserName.setText(event.getmPartWorkEntity().getPraiseUserName());
        }
        myEntity.setPraiseFlag(event.getmPartWorkEntity().getPraiseFlag());
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        // params[0] is the PartWorkEntity and params[1] an Object[] whose first element is the
        // String passed to refreshDataComplete.
        if (params != null) {
            myEntity = (PartWorkEntity) params[0];
            myEntity.setSingle(true);
            myEntity.setId(getPartWorkId());
            // The adapter and binder are built only on the first success; later reloads reuse them
            // with the id and creator id from that first load.
            if (adapter == null) {
                adapter = new PartWorkCommentAdapter(this, new int[] { R.layout.adapter_partwork_comment0,
                        R.layout.adapter_partwork_comment1, R.layout.adapter_partwork_comment2,
                        R.layout.adapter_partwork_comment3 }, R.id.layout_adapter_partwork_comment_voice);
                adapter.setViewBinder(new PartWorkCommentsBinder(this, playListener, myEntity.getId(), myEntity
                        .getCreateUserId()));
                // 将数据列表加载到界面上
                listView.setAdapter(adapter);
            }
            Object[] otherParams = (Object[]) params[1];
            ImageView myScore = (ImageView) findViewById(R.id.img_partwork_comment_my_score);
            // Flag 1 uses the general rank image. Flag 2 uses the VIP image if the logged-in user
            // or the work is VIP, else the non-VIP one. Any other flag leaves resource id 0.
            int scoreRankResId = 0;
            if (ConfigHelper.getEvalStartFlag().intValue() == 1) {
                scoreRankResId = EvalHelper.getInstance().getScoreRankResId(myEntity.getScore());
            } else if (ConfigHelper.getEvalStartFlag().intValue() == 2) {
                if (AppContext.getInstance().getLoginUserEntity().getVipFlag() != null && AppContext.getInstance().getLoginUserEntity().getVipFlag()) {
                    scoreRankResId = EvalHelper.getInstance().getScoreRankResIdVIP(myEntity.getScore());
                } else {
                    if (myEntity.isVipFlag()) {
                        scoreRankResId = EvalHelper.getInstance().getScoreRankResIdVIP(myEntity.getScore());
                    } else {
                        scoreRankResId = EvalHelper.getInstance().getScoreRankResIdNotVIP(myEntity.getScore());
                    }
                }
            }
            myScore.setImageResource(scoreRankResId);
            TextView myBeat = (TextView) findViewById(R.id.text_partwork_comment_my_beat2);
            myBeat.setText(myEntity.getPercent() + "%");
            List<PraiseUserEntity> praiseUserList = myEntity.getPraiseUser();
            // Joins praiser names: all but the last get ", " appended, then the last is added
            // bare. Example A, B, C: size becomes 2, the loop writes "A, B, ", then "C" gives "A,
            // B, C". An empty list leaves the text unchanged; the list itself must not be null.
            StringBuffer sb = new StringBuffer();
            int size = praiseUserList.size();
            if (size > 0) {
                size--;
                for (int i = 0; i < size; i++) {
                    sb.append(praiseUserList.get(i).getName()).append(", ");
                }
                sb.append(praiseUserList.get(size).getName());
                commentUserName.setText(sb.toString());
            }
            if (myEntity.getPraiseCount() == null) {
                zanCountText.setText("0");
            } else {
                zanCountText.setText(myEntity.getPraiseCount() + "");
            }
            // A null flag counts as not praised.
            if (myEntity.getPraiseFlag() != null && myEntity.getPraiseFlag() == true) {
                zanImg.setImageResource(R.drawable.zan_p);
            } else {
                zanImg.setImageResource(R.drawable.zan);
            }
            zanImg.setOnClickListener(this);
            // The header button plays the work's own recording through LoadRecordFileTask, while
            // comment rows use playListener with LoadPartWorkCommentVoiceTask.
            myPlayButton.setOnClickListener(new RecordPlayListener(this, player, this) {

                @Override
                protected LoadAudioFileTask getAudioFileTask(BaseActivity context, TaskProcessListener listener) {
                    return new LoadRecordFileTask(context, listener);
                }
            });
            super.addMyPlaybutton(myEntity, myPlayButton);
            refreshDataComplete(myEntity.getComments(), (String) otherParams[0]);
            // Recorded last so renderPage skips reloading this same work.
            currentPartWorkId = myEntity.getId();
        }
    }

    @Override
    public void onComplete(Object... params) throws AppException {
    }

    @Override
    public void onFailed(Object... params) throws AppException {
        // Ends the pull-to-refresh indicator so the list is not left in its loading state.
        listView.onRefreshComplete();
    }

    @Override
    public void onTextResult(String text) {
        // Text comments are sent as type 0 with length 0.
        sendComment(text, 0, 0);
    }

    private void sendComment(String content, int length, int type) {
        LogUtils.e(TAG, "partWork.content=" + content + "\ntype=" + type);
        // Empty or null content is dropped without a request.
        if (!TextUtils.isEmpty(content)) {
            new SubmitWorkCommentTask(this, adapter, getPartWorkId(), commentUserName).execute(content,
                    length, type);
        }
    }

    /**
     * 文件上传到七牛云存储
     * @param pathName 文件路径
     * @param length 录制音频文件的时长（毫秒数）
     * @param type 评论的类型
     */
    private void uploadFileAndSendComment(String pathName, final int length, final int type) {
        File file = new File(pathName);
        Map<String, String> params = new HashMap<String, String>();
        // Only a successful upload leads to a comment: the "key" field of the response becomes the
        // content, sent with the original length and type. A failed upload or a response without
        // "key" sends nothing; the latter is only logged.
        QiniuHelper.upload(file,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            LogUtils.d(TAG, "qiniu upload success: " + key);
                            try {
                                String content = response.getString("key");
                                sendComment(content, length, type);
                            } catch (JSONException e) {
                                LogUtils.e(TAG, e);
                            }
                        }
                    }
                }, params);
    }

    @Override
    public void onImageResult(String pathName, int length) {
        LogUtils.d(TAG, "onImageResult.path=" + pathName);
        // 图片评论
        uploadFileAndSendComment(pathName, length, 2);
    }

    @Override
    public void onVoiceResult(String pathName, int length) {
        LogUtils.d(TAG, "onVoiceResult.path=" + pathName);
        // 至少1秒的录音，语音评论
        if (length >= 1000) {
            uploadFileAndSendComment(pathName, length, 3);
        }
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The input view gets the key first; if it consumes it, the activity's default handling is
        // skipped.
        return (multiInputView != null && multiInputView.onKeyDown(keyCode, event)) ? true : super.onKeyDown(
                keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (multiInputView != null) {
            // Forwarded before the superclass so the input view sees results of activities it
            // started.
            multiInputView.onAttachActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // *****************************************************************
    // 继承属性
    // *****************************************************************

    @Override
    protected BusinessTask getDataLoadTask(String actionMode, Integer pageStart, Integer pageSize) {
        // The superclass supplies the mode and paging values; this activity is the task's
        // listener, so results arrive in onSuccess or onFailed.
        return new LoadPartWorkCommentsTask(this, this, actionMode, getPartWorkId(), pageStart, pageSize);
    }

    @Override
    protected ImageView getPlayButtonFromViewGroup(View layout) {
        // Only the header layout contains the my-play image; a comment row falls back to its voice
        // image and sets commentVoiceFlag, which later animation calls depend on.
        ImageView tempView = (ImageView) layout.findViewById(R.id.img_partwork_comment_my_play);
        commentVoiceFlag = false;
        if (tempView == null) {
            commentVoiceFlag = true;
            tempView = (ImageView) layout.findViewById(R.id.img_adapter_partwork_comment_voice);
        }
        return tempView;
    }

    @Override
    protected View getProgressBarFromViewGroup(View layout) {
        return layout.findViewById(R.id.probar_partwork_comment_load);
    }

    @Override
    protected View getMaskFromViewGroup(View layout) {
        // Returns the header play image; in a comment row this lookup yields null.
        return (ImageView) layout.findViewById(R.id.img_partwork_comment_my_play);
    }

    @Override
    protected void startPlayButtonAnimation(View view, int progress) {
        // Comment voice rows: the frame animation is created and started once; later calls while
        // animDrawable is set do nothing.
        if (commentVoiceFlag) {
            ImageView imageView = (ImageView) view;
            if (animDrawable == null) {
                imageView.setImageResource(R.anim.voice_playing_left2);
                animDrawable = (AnimationDrawable) imageView.getDrawable();
                animDrawable.start();
            }
        } else {
            // Header button: the play icon is hidden and the progress bar inside myPlayButton is
            // shown.
            view.setVisibility(View.GONE);
            myPlayButton.findViewById(R.id.probar_partwork_comment_my).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void stopPlayButtonAnimation(View view) {
        // Stops and clears the animation so the next start builds a fresh one, then shows the
        // static voice icon.
        if (commentVoiceFlag) {
            if (animDrawable != null) {
                animDrawable.stop();
                animDrawable = null;
            }
            ((ImageView) view).setImageResource(R.drawable.voice_playing_bf3);
        } else {
            view.setVisibility(View.VISIBLE);
            myPlayButton.findViewById(R.id.probar_partwork_comment_my).setVisibility(View.GONE);
        }
    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_partwork_detail;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initContentView(View contentView) {
        // Wires the chat input to this activity's result, record and recording-state callbacks;
        // image input is turned off.
        multiInputView = (MultiInputChatView) contentView.findViewById(R.id.msg_chat_input_view);
        multiInputView.setRecordingContainerView(contentView.findViewById(R.id.msg_chat_recording_container));
        multiInputView.onAttach(this);
        multiInputView.setOnMessageResultListener(this);
        multiInputView.setOnVoiceRecordListener(this);
        multiInputView.disableImageInput();
        listView = (PullToRefreshListView) contentView.findViewById(R.id.list_view_partwork_comment);
        listView.setPullToRefreshOverScrollEnabled(false);
        playListener = new RecordPlayListener(this, player, this) {

            @Override
            protected LoadAudioFileTask getAudioFileTask(BaseActivity context, TaskProcessListener listener) {
                return new LoadPartWorkCommentVoiceTask(context, listener);
            }
        };
        // Pull-down reloads from the start; pull-up loads the next page.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> v) {
                PartWorkCommentActivity.this.newData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> v) {
                PartWorkCommentActivity.this.addData(false);
            }
        });
        myPlayButton = (ViewGroup) contentView.findViewById(R.id.layout_partwork_comment_play);
        commentUserName = (TextView) contentView.findViewById(R.id.text_works_comment_zandesc);
        zanImg = (ImageView) contentView.findViewById(R.id.img_works_comment_zan);
        zanCountText = (TextView) contentView.findViewById(R.id.text_works_comment_zancount);
        // Keeps the soft keyboard hidden when the page opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onActionDown() {
        // Pressing the record button cancels all playback before recording starts.
        isRecording = true;
        super.cancelAllAction();
    }

    @Override
    public void onActionUp() {
        isRecording = false;
    }

    @Override
    public boolean isRecording() {
        // True only between onActionDown and onActionUp.
        return isRecording;
    }

}
