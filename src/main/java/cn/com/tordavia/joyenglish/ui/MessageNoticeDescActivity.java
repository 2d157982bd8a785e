/*
 * Shows the detail of a notice with an optional image and an optional voice clip, and plays the
 * clip when its icon is tapped. onCreate hides the image and voice rows when their values are
 * empty, and otherwise fills them from msgExtEntity. onClick starts playback through audioPlaying
 * or stops it through stopPlaying, depending on the static isPlaying flag. Every stop goes through
 * stopPlaying, which hands message 1 to handler. The handler releases the player, clears
 * isPlaying, restores normal audio mode and stops the animation.
 */
package cn.com.tordavia.joyenglish.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.entity.common.MessageExtContentEntity;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.utils.StringUtils;

import java.math.BigDecimal;

public class MessageNoticeDescActivity extends ProgressActivity implements
		View.OnClickListener {

	private TextView mNoticeContent;
	private ImageView mNoticeImg;
	private RelativeLayout mVoiceRl;
	private TextView mVioceLength;
	private ImageView mVioceImg;
	private String selectedVoidePath;
	
	private MessageExtContentEntity msgExtEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_message_notice_desc);
		super.getIntent();
		
		
		if (msgExtEntity == null) {
			msgExtEntity = new MessageExtContentEntity();
		}
		
		mNoticeContent = (TextView) super
				.findViewById(R.id.message_notice_content_tv);
		mNoticeImg = (ImageView) super.findViewById(R.id.message_notice_img);
		mVoiceRl = (RelativeLayout) super
				.findViewById(R.id.message_notice_voice_rl);
		mVioceLength = (TextView) super
				.findViewById(R.id.message_notice_duration);
		mVioceImg = (ImageView) super
				.findViewById(R.id.img_message_notice_voice);
		mVioceImg.setOnClickListener(this);
		if (StringUtils.isEmpty(msgExtEntity.getImage())) {
			mNoticeImg.setVisibility(View.GONE);
		} else {
			ImageLoaderHelper.displayImage(mNoticeImg, msgExtEntity.getImage());
		}
		if (StringUtils.isEmpty(msgExtEntity.getSound())) {
			mVoiceRl.setVisibility(View.GONE);
		} else {
			// Length is in milliseconds and is rounded half up to whole seconds, e.g. 2500 gives
			// 2.5 and shows 3", while 1499 gives 1.499 and shows 1".
			mVioceLength.setText(String.format(
					"%d\"",
					new BigDecimal(msgExtEntity.getLength() / 1000.0).setScale(
							0, BigDecimal.ROUND_HALF_UP).intValue()));
			selectedVoidePath = msgExtEntity.getSound();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_message_notice_voice:
			// isPlaying is static, so the toggle state is shared by every instance of this
			// activity, and it stays true until the handler has run.
			if (!isPlaying) {
				// Loading the animation resource into the ImageView makes getDrawable return an
				// AnimationDrawable; audioPlaying reads that same drawable to keep a handle for
				// stopping it.
				mVioceImg.setImageResource(R.anim.voice_playing_left);
				((AnimationDrawable) mVioceImg.getDrawable()).start();
				audioPlaying(mVioceImg, selectedVoidePath);
			} else {
				stopPlaying();
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void renderPage() {
	
	}

	@Override
	protected int getMenuTitleResId() {
		return 0;
	}

	@Override
	protected void initContentView(View contentView) {

	}

	MediaPlayer mediaPlayer;
	public static boolean isPlaying = false;

	/**
	 * 播放声音
	 * 
	 * @param audioPath
	 */
	public void audioPlaying(final ImageView voiceImg, String audioPath) {
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Turns the speakerphone off and sets in-call mode for playback; the handler switches back
		// to MODE_NORMAL when playback ends.
		audioManager.setSpeakerphoneOn(false);
		audioManager.setMode(AudioManager.MODE_IN_CALL);
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(audioPath);
			// prepare is synchronous, so a bad path or unreadable file throws here, and the catch
			// block resets the flag and animation through stopPlaying.
			mediaPlayer.prepare();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							stopPlaying();
						}
					});
			isPlaying = true;
			mediaPlayer.start();
			// only animate when audio-visual rendering has started
			playingAnim = (AnimationDrawable) voiceImg.getDrawable();
			playingAnim.start();
		} catch (Exception e) {
			e.printStackTrace();
			stopPlaying();
		}
	}

	AnimationDrawable playingAnim;
	/**
	 * The Handler is built while the activity is constructed, so handleMessage runs on that
	 * thread's looper. Only what == 1 is acted on.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (mediaPlayer != null) {
					try {
						// Errors from pause or release are swallowed so that the flag, audio mode
						// and animation reset below still happen.
						mediaPlayer.pause();
						mediaPlayer.release();
					} catch (Exception e) {
					}
				}
				isPlaying = false;
				((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE))
						.setMode(AudioManager.MODE_NORMAL);
				if (playingAnim != null) {
					playingAnim.stop();
				}
				playingAnim = null;
			}
		};
	};

	/**
	 * Called from onClick, from the completion listener and from the failure path; the reset
	 * happens later on the handler's thread, not before this returns.
	 */
	public void stopPlaying() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = null;
				handler.sendMessage(msg);
			}
		}.start();

	}

}
