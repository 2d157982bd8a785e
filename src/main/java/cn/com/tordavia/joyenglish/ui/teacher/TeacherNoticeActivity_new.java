/*
 * Notice-composing screen that, besides the required text, can carry a picture and a voice clip to
 * a class. sendContent passes text, picture path, voice path and voice length to
 * SendTeacherNoticeTask, whose callbacks re-enable sending or close the screen. A main-thread
 * Handler owns the attachment previews and the end of voice playback: message 1 shows a picture, 2
 * shows the voice bar, and 3 stops playback and restores the audio routing that audioPlaying
 * saved. A live counter shows how many of 200 characters remain, and onStop saves the text as a
 * draft.
 */
package cn.com.tordavia.joyenglish.ui.teacher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.teacher.task.SendTeacherNoticeTask;
import cn.com.tordavia.joyenglish.entity.common.PartWorkCommentEntity;
import cn.com.tordavia.joyenglish.entity.common.TeacherNoticeEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.com.tordavia.joyenglish.utils.UiUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

import java.math.BigDecimal;

//老师发布公告界面 ...
public class TeacherNoticeActivity_new extends BaseActivity implements View.OnClickListener, TaskProcessListener {
    private int classId;

    private EditText noticeContent;// 编辑框
    private View closeBtn, sendBtn;// 关闭 发送

    // 照片 声音
    private ImageView mNoticeImg;// 添加照片
    private RelativeLayout mImgRl;// 照片外包裹圈，移除图片

    private RelativeLayout mVoiceRl;// 声音外包裹圈，移除声音
    private TextView mVioceLength;// 声音长度
    private ImageView mVioceImg;// 声音
    private ImageView mImgRemove;// 移除添加照片
    private ImageView mVoiceRemove;// 移除添加声音

    /**
     * Paths sent with the notice; removing an attachment nulls these together with the matching
     * selected path.
     */
    private String imageUriPath, voideUriPath;// 随公告发送的图片和音频文件路径
    private String selectedImagePath, selectedVoidePath;// 选中的图片和音频文件路径
    /**
     * Voice duration passed to the task; reset to 0 when the clip is removed.
     */
    private int voideLength;// 音频时长
    private LinearLayout mClearwords;// 清除字数
    private TextView mNumberwords;// 显示字数

    AnimationDrawable playingAnim;
    MediaPlayer mediaPlayer;
    /**
     * True while the audio mode and speakerphone state saved below are overridden and still need
     * restoring.
     */
    private boolean audioRouted;
    private int savedAudioMode;
    private boolean savedSpeakerphoneOn;

    /**
     * Static, so the flag is shared by all instances of this screen; it decides whether a tap on
     * the voice icon starts or stops playback.
     */
    public static boolean isPlaying = false;

    /**
     * Created with the activity on the main thread, so its messages run on the UI thread and may
     * touch views and the player.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1 && msg.obj != null) {
                // Message 1 carries the picture bitmap; showing it also reveals its frame with the
                // remove button.
                mNoticeImg.setImageBitmap((Bitmap) msg.obj);
                mImgRl.setVisibility(View.VISIBLE);
            } else if (msg.what == 2 && msg.obj != null) {
                PartWorkCommentEntity entity = (PartWorkCommentEntity) msg.obj;
                // A length of 0 hides the voice bar instead of showing an empty clip.
                if (entity.getLength() != 0) {
                    mVoiceRl.setVisibility(View.VISIBLE);
                    // Length is in milliseconds, rounded half-up to whole seconds: 1500 gives 1.5,
                    // shown as 2".
                    mVioceLength.setText(String.format("%d\"", new BigDecimal(entity.getLength() / 1000.0).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));
                    // Bar width grows one pixel per 80 ms over a 32 dp base, e.g. 8000 gives 100
                    // px plus 32 dp.
                    mVioceLength.setWidth(entity.getLength() / 80 + UiUtils.dip2px(mContext, 32));
                } else {
                    mVoiceRl.setVisibility(View.GONE);
                }

            } else if (msg.what == 3) {
                // 停止播放并释放播放器
                if (mediaPlayer != null) {
                    // Errors from pausing a player that is idle or already released are swallowed
                    // so the audio restore and flag reset below still run.
                    try {
                        mediaPlayer.pause();
                        mediaPlayer.release();
                    } catch (Exception e) {
                    }
                }
                if (audioRouted) {
                    AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    // Puts back the mode and speakerphone state captured by the first audioPlaying
                    // call, then clears the flag so the next play captures them afresh.
                    am.setMode(savedAudioMode);
                    am.setSpeakerphoneOn(savedSpeakerphoneOn);
                    audioRouted = false;
                }
                // Lets the next tap on the voice icon start playback again.
                isPlaying = false;
                if (playingAnim != null) {
                    playingAnim.stop();
                }
                playingAnim = null;
            }
        }
    };

    // 初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_homepage_notice);
        Intent i = super.getIntent();
        classId = i.getExtras().getInt("classId");
        TextView tv_title = (TextView) super.findViewById(R.id.text_teacher_notice_classname);
        // Requires intent extras; the title names the receiving class.
        tv_title.setText("收件班级:" + i.getExtras().getString("className"));

        initView();
    }

    private void initView() {
        noticeContent = (EditText) super.findViewById(R.id.teacher_notice_content_ed);

        closeBtn = super.findViewById(R.id.notice_message_ib);
        closeBtn.setOnClickListener(this);
        sendBtn = super.findViewById(R.id.notice_message_send_btn);
        sendBtn.setOnClickListener(this);
        mImgRl = (RelativeLayout) super.findViewById(R.id.notice_message_img_fl);
        mImgRemove = (ImageView) super.findViewById(R.id.notice_message_img_remove);
        mImgRemove.setOnClickListener(this);
        mNoticeImg = (ImageView) super.findViewById(R.id.notice_message_img);

        // Both attachment frames start hidden until content is added.
        mImgRl.setVisibility(View.GONE);
        mVoiceRl = (RelativeLayout) super.findViewById(R.id.notice_message_voice_rl);
        mVoiceRemove = (ImageView) super.findViewById(R.id.notice_message_voice_remove);
        mVoiceRemove.setOnClickListener(this);
        mVioceLength = (TextView) super.findViewById(R.id.notice_message_duration);
        mVioceImg = (ImageView) super.findViewById(R.id.img_notice_message_voice);
        mVioceImg.setOnClickListener(this);
        mVoiceRl.setVisibility(View.GONE);
        noticeContent.setOnClickListener(this);

        mClearwords = (LinearLayout) findViewById(R.id.notice_message_clearwords);
        mNumberwords = (TextView) findViewById(R.id.notice_message_numberwords);
        mClearwords.setOnClickListener(this);
        //监听字数 200
        noticeContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows remaining characters of a 200 limit: 15 typed leaves 185.
                mNumberwords.setText(String.valueOf(200 - s.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    //点击
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 关闭主页公告
            case R.id.notice_message_ib:
                finish();
                break;
            // 发送公告
            case R.id.notice_message_send_btn:
                sendContent();
                break;

            // 移除主页公告图片
            case R.id.notice_message_img_remove:
                // Dropping both paths keeps the removed picture out of the next send.
                selectedImagePath = null;
                imageUriPath = null;
                mImgRl.setVisibility(View.GONE);
                break;

            case R.id.img_notice_message_voice:
                if (!isPlaying) {
                    // Swaps in the playing animation and starts it before audio begins;
                    // audioPlaying takes this same drawable as playingAnim so stopping can end it.
                    mVioceImg.setImageResource(R.anim.voice_playing_left);
                    ((AnimationDrawable) mVioceImg.getDrawable()).start();
                    audioPlaying(mVioceImg, selectedVoidePath);
                } else {
                    stopPlaying();
                }

                break;
            // 移除音频
            case R.id.notice_message_voice_remove:
                selectedVoidePath = null;
                voideUriPath = null;
                voideLength = 0;
                // Stops a clip that may still be playing before its bar is hidden.
                stopPlaying();
                mVoiceRl.setVisibility(View.GONE);
                break;
            case R.id.notice_message_clearwords:
                String content = this.getAvailableContent();
                // The confirm dialog appears only when there is text to clear.
                if (StringUtils.isNotEmpty(content)) {
                    showDialog();
                }
                break;
            default:
                break;
        }
    }

    // 清除内容确认对话框
    public void showDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示");
        dialog.setMessage("是否清除当前文本编辑的内容?");
        dialog.setPositiveButton("清除",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        noticeContent.setText("");
                        mNumberwords.setText("200");
                    }
                }).create();
        dialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    // 错误提示对话框
    public void showErr(String cont) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示");
        dialog.setMessage(cont);
        // Its single button just closes the dialog; the text and attachments stay as they were.
        dialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        dialog.show();
    }

    //发送内容 图片 声音 等
    private void sendContent() {
        String content = this.getAvailableContent();
        StringUtils.isNotEmpty(selectedImagePath);
        // Text is mandatory even with a picture or voice clip attached; an empty field gets an
        // error dialog instead of a send.
        if (StringUtils.isEmpty(content)) {
            showErr("请输入公告内容，不允许发布无文字的公告!");
        } else {
            // Only the send button is disabled while the task runs; onFailed enables it again and
            // onSuccess closes the screen.
            sendBtn.setEnabled(false);
            // Argument order is text, picture path, voice path, voice length; absent attachments
            // go as null paths and length 0.
            new SendTeacherNoticeTask(this, this, classId).execute(content, imageUriPath, voideUriPath, voideLength);
        }
    }

    // 获取可用的内容
    private String getAvailableContent() {
        String content = noticeContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            content = null;
        }
        return content;
    }

    @Override
    public void onStop() {
        super.onStop();
        String content = this.getAvailableContent();
        // Even an empty field is saved, as "", into the draft store that TeacherNoticeActivity
        // reads back when it opens.
        if (content == null) {
            content = "";
        }
        saveToDb(content);
    }

    // 保存到数据库
    private void saveToDb(String content) {
        UserDbUtils.saveTeacherNotice(super.getDbHelper(), content);
    }

    @Override
    public void onComplete(Object... args) throws AppException {
    }

    // 发送公告失败回调
    @Override
    public void onFailed(Object... args) throws AppException {
        sendBtn.setEnabled(true);
        Toast.makeText(this, "发布失败", Toast.LENGTH_SHORT).show();
    }

    // 发送公告成功回调
    @Override
    public void onSuccess(Object... args) throws AppException {
        if (args != null) {
            TeacherNoticeEntity result = (TeacherNoticeEntity) args[0];
            Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    //audio
    public void audioPlaying(final ImageView voiceImg, final String audioPath) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Captures the pre-playback mode and speakerphone state only once, so a second play before
        // stopping does not record the in-call setting as the original.
        if (!audioRouted) {
            savedAudioMode = audioManager.getMode();
            savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
            audioRouted = true;
        }

        // Call mode with the speakerphone off sends the clip to the earpiece rather than the
        // loudspeaker.
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(audioPath);
            // Synchronous prepare: the file is loaded on the calling thread before start.
            mediaPlayer.prepare();
            // 设置完成监听
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end of the clip the player is released and the audio state restored
                    // through the handler.
                    stopPlaying();
                }
            });
            isPlaying = true;
            mediaPlayer.start();
            //声音播放动画
            playingAnim = (AnimationDrawable) voiceImg.getDrawable();
            playingAnim.start();
        } catch (Exception e) {
            // Any failure, such as an unreadable path, runs the same cleanup so the saved audio
            // state is restored and the flag cleared.
            stopPlaying();
        }
    }

    /**
     * 停掉声音
     */
    public void stopPlaying() {
        // Posts message 3 from a short-lived thread, so cleanup always happens later on the UI
        // thread rather than inside the caller.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = null;
                handler.sendMessage(msg);
            }
        }.start();
    }
}
