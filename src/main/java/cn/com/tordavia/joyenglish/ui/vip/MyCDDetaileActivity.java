/*
 * Plays the audio entries of one CD and keeps the player screen in step with them. On creation the
 * "id" extra drives FindMyCDTask, which fetches the CD detail and turns each work's
 * semicolon-separated audio URLs into MusicEntity entries (first URL of a work type 10, the rest
 * type 11). It then hands the list to LyricView2, which does the playing and reports back through
 * onPrepared, onPlaying and onCompletion. mCdMusics and mCurrMusicPos are the shared playback
 * state: the buttons, recycle mode, EventBus events from the playlist screen and the
 * recommended-CD list all move or replace them. Most of those changes are saved to SpfUtils as
 * JSON under "data". A lock overlay swallows the back key until the unlock text is held for 3
 * seconds.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.BaseListAdapter;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.entity.net.MusicEntity;
import cn.com.tordavia.joyenglish.event.CdMusicListCloseEvent;
import cn.com.tordavia.joyenglish.event.CdMusicListPlayEvent;
import cn.com.tordavia.joyenglish.event.CdMusicListStopEvent;
import cn.com.tordavia.joyenglish.event.LocalMp3DelEvent;
import cn.com.tordavia.joyenglish.event.PlayedMp3DelEvent;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.net.CdsApi;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.mp3.Mp3CDListActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.CdDetailEntity;
import cn.com.tordavia.joyenglish.ui.vip.entity.LyricView2;
import cn.com.tordavia.joyenglish.ui.vip.entity.WorksListItemEntity;
import cn.com.tordavia.joyenglish.ui.vip.task.VipApi;
import cn.com.tordavia.joyenglish.utils.CroutonUtils;
import cn.com.tordavia.joyenglish.utils.JsonUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.NetworkUtils;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.com.tordavia.joyenglish.utils.UiUtils;
import cn.com.tordavia.joyenglish.widget.HorizontalListView;
import cn.com.tordavia.joyenglish.widget.RoundProgressBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MyCDDetaileActivity extends ProgressActivity implements
		View.OnClickListener, LyricView2.MusicPlayStatuCallBack, AdapterView.OnItemClickListener, TaskProcessListener {
	/**
	 * ALL steps through the list in order. RAND picks a random index. ONE repeats the current
	 * entry only when a track ends by itself; see the isAuto checks in nextMusic and nextBuntton.
	 */
	enum RecycleMode {
		RAND, ONE, ALL
	}

	/**
	 * Set to the current entry's cache path in playMusic and reset to "" whenever a track
	 * completes, with or without error.
	 */
	public static String playingMusicCachePath;
	/**
	 * Zero-length array used only as a monitor for the blocks that step, remove or error-advance
	 * through mCdMusics and mCurrMusicPos.
	 */
	private final byte[] cdLock = new byte[0];
	private ImageView ivPlayerPreSong, ivPlayerPlayStop, ivPlayerNextSong,
			ivPageBack, ivCdPlayModel, ivCdDownload, ivCdCollect,
			ivCdMusicLyric;
	/**
	 * Starts as ALL on every launch; the popup writes each new choice to SpfUtils under
	 * "mp3_recycleMode".
	 */
	private RecycleMode recycleMode = RecycleMode.ALL;
	private TextView tvPlayInterval, tvCdIntro, tvUnlockHandler;
	private LyricView2 lyricView;
	private ImageView ivPageLock;
	private RoundProgressBar pbPlaying;
	private PopupWindow mRecycleModePop;
	private View lockedLayer;
	private HorizontalListView lvRecommendData;

	// cd
	private CdsApi mCdApis = new CdsApi();
	private BaseListAdapter<MusicEntity> mRecommendAdapter;
	private List<MusicEntity> mCdMusics = new ArrayList<MusicEntity>();
	/**
	 * Index into mCdMusics of the entry being played; playMusic wraps it back to 0 if it has run
	 * past the end.
	 */
	private int mCurrMusicPos = 0;
	private MusicEntity mCurrMusic;
	/**
	 * CD chosen from the recommend list or the list screen; CdMusicsTask reads its id, shows its
	 * name and copies its image URL onto every loaded song.
	 */
	private MusicEntity mCurrCd;
	private boolean isPlaying = false;
	/**
	 * isSelectCd gates the previous, play and next buttons; isPrepared is false from playMusic
	 * until onPrepared and also makes the audio-focus listener ignore changes.
	 */
	private boolean isSelectCd = false;
	private boolean isLocked = false;
	private boolean isPrepared = false;
	private AudioManager mAudioManager;

	/**
	 * When false, a track that ends normally stops instead of advancing. It is cleared when the
	 * list screen opens or a CdMusicListPlayEvent arrives, and set again on CdMusicListCloseEvent.
	 */
	private boolean isAutoNext = true;

	private SparseIntArray dlMap = new SparseIntArray();

	/**
	 * Registers for EventBus events, then calls onNewIntent directly so views are bound and the CD
	 * fetch starts. This needs setContentView first, because initView looks up views in that
	 * layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_my_cd_detail);
		onNewIntent(super.getIntent());
		
		if(getIntent() != null){
			// Expects the launching intent to carry extras with a "title" string; getExtras()
			// returning null would throw here.
			String title = getIntent().getExtras().getString("title");
			tvCdIntro.setText(title);
		}else{
			tvCdIntro.setText("我的留声卡");
		}
	}

	@Override
	protected boolean needDefaultMenu() {
		return false;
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

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// initView runs on every new intent, so listeners are re-bound and audio focus is
		// requested again each time.
		initView();
		
		// Bundle.getInt yields 0 when "id" is missing, so the fetch then asks for CD 0.
		new FindMyCDTask(this,intent.getExtras().getInt("id")).execute();
	}

	private void initView() {
		// 顶部用户操作
		ivPageBack = (ImageView) findViewById(R.id.mp3_player_back_lv);
		ivPageBack.setOnClickListener(MyCDDetaileActivity.this);
		tvCdIntro = (TextView) findViewById(R.id.mp3_player_cd_intro);
		tvPlayInterval = (TextView) findViewById(R.id.mp3_player_play_progress_tv);
		lockedLayer = findViewById(R.id.mp3_cd_lock_layer);
		findViewById(R.id.img_mp3_player_more).setOnClickListener(MyCDDetaileActivity.this);
		tvUnlockHandler = (TextView) findViewById(R.id.mp3_cd_unlock_handler_tv);
		tvUnlockHandler.setOnTouchListener(mUnlockListener);

		// 歌词
		lyricView = (LyricView2) findViewById(R.id.mp3_play_show_page);
		lyricView.setMusicPlayCallBack(this);
		pbPlaying = (RoundProgressBar) findViewById(R.id.mp3_player_playing_pb);
		pbPlaying.setStartDegree(270);
		pbPlaying.setProgress(0);

		// 底部用户操作
		ivPlayerPreSong = (ImageView) findViewById(R.id.mp3_player_pre_song_lv);
		ivPlayerPreSong.setOnClickListener(MyCDDetaileActivity.this);
		ivPlayerPlayStop = (ImageView) findViewById(R.id.mp3_player_play_stop_lv);
		ivPlayerPlayStop.setOnClickListener(MyCDDetaileActivity.this);
		ivPlayerNextSong = (ImageView) findViewById(R.id.mp3_player_next_song_lv);
		ivPlayerNextSong.setOnClickListener(MyCDDetaileActivity.this);

		ivCdPlayModel = (ImageView) findViewById(R.id.mp3_player_play_model_lv);
		ivCdPlayModel.setOnClickListener(MyCDDetaileActivity.this);
		ivPageLock = (ImageView) findViewById(R.id.mp3_player_page_lock);
		ivPageLock.setOnClickListener(MyCDDetaileActivity.this);

		ivCdMusicLyric = (ImageView) findViewById(R.id.mp3_player_music_lyric_lv);
		ivCdMusicLyric.setOnClickListener(MyCDDetaileActivity.this);
		lyricView.setLyricHandler(ivCdMusicLyric);
		// 已下载
		ivCdDownload = (ImageView) findViewById(R.id.mp3_player_cd_download_lv);
		ivCdDownload.setOnClickListener(MyCDDetaileActivity.this);
		// 链入,收藏
		ivCdCollect = (ImageView) findViewById(R.id.mp3_player_cd_collect_lv);
		ivCdCollect.setOnClickListener(MyCDDetaileActivity.this);

		lvRecommendData = (HorizontalListView) findViewById(R.id.mp3_cd_recommend_list_lv);
		// Renders each recommended CD as name plus cover, reusing convertView. An empty image URL
		// falls back to the cd_default drawable.
		mRecommendAdapter = new BaseListAdapter<MusicEntity>(this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = View.inflate(mContext,
							R.layout.item_cds_recommend, null);
				TextView tvCdName = (TextView) convertView
						.findViewById(R.id.item_cd_name_tv);
				ImageView ivCdCover = (ImageView) convertView
						.findViewById(R.id.item_cd_cover_iv);
				MusicEntity entity = getItem(position);
				tvCdName.setText(entity.getName());
				if (TextUtils.isEmpty(entity.getImageUrl())) {
					ImageLoaderHelper.displayImage(
							ivCdCover,
							ImageLoaderHelper.getDrawableUri(mContext,
									R.drawable.cd_default));
				} else {
					ImageLoaderHelper.dispayImageWrapHeight(ivCdCover,
							entity.getImageUrl());
				}

				return convertView;
			}
		};
		lvRecommendData.setAdapter(mRecommendAdapter);
		lvRecommendData.setOnItemClickListener(this);

		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Focus is requested on the music stream, handled by amListener, and given up in
		// onDestroy.
		mAudioManager.requestAudioFocus(amListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);

	}

	/**
	 * greenrobot onEvent runs on the posting thread, hence the lock. It removes the first entry
	 * with the event's id, and only while more than one entry exists. Example: ids [5,7,9] at
	 * position 2; deleting 7 gives index 1 < 2, so the position becomes 1 and still points at 9.
	 * Deleting 9 there gives index 2, the new size is 2, so the position becomes 1. An id not
	 * found leaves index equal to size and nothing changes.
	 */
	public void onEvent(PlayedMp3DelEvent event) {
		synchronized (cdLock) {
			if (mCdMusics.size() > 1) {
				int index = 0;
				for (MusicEntity m : mCdMusics) {
					if (m.getId() == event.getId()) {
						break;
					}
					index++;
				}

				if (index < mCdMusics.size()) {
					mCdMusics.remove(index);
					if (index < mCurrMusicPos || mCurrMusicPos >= mCdMusics.size()) {
						mCurrMusicPos--;
					}
					saveCdMusics2SP();
				}
			}

		}

	}

	/**
	 * Handles every click, including the three popup items. Unknown ids fall to the default
	 * branch, which first requires a selected CD and then a prepared track.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mp3_player_back_lv:
			finish();
			break;
		case R.id.img_mp3_player_more:
			// Auto-advance is turned off before the list screen opens; request code 100 is matched
			// again in onActivityResult.
			isAutoNext = false;
			startActivityForResult(new Intent(mContext, Mp3CDListActivity.class),
					100);
			break;
		case R.id.mp3_player_play_model_lv:
			showRecycleModePop();
			break;
		case R.id.mp3_player_page_lock:
			// Locking only shows the overlay and icon; onKeyDown uses isLocked to swallow the back
			// key, and mUnlockListener clears it.
			isLocked = true;
			lockedLayer.setVisibility(View.VISIBLE);
			ivPageLock.setImageResource(R.drawable.ic_player_locked);
			break;
		case R.id.mp3_player_music_lyric_lv:
			lyricView.switchPage();
			break;
		case R.id.pop_recycle_all:
			// Each recycle choice saves the enum name, swaps the mode icon and closes the popup if
			// it exists.
			recycleMode = RecycleMode.ALL;
			SpfUtils.saveString(mContext, "mp3_recycleMode",
					recycleMode.toString());
			ivCdPlayModel.setImageResource(R.drawable.ic_cd_recycle_all);
			if (mRecycleModePop != null) {
				mRecycleModePop.dismiss();
			}
			break;
		case R.id.pop_recycle_rand:
			recycleMode = RecycleMode.RAND;
			SpfUtils.saveString(mContext, "mp3_recycleMode",
					recycleMode.toString());
			ivCdPlayModel.setImageResource(R.drawable.ic_cd_recycle_rand);
			if (mRecycleModePop != null) {
				mRecycleModePop.dismiss();
			}
			break;
		case R.id.pop_recycle_one:
			recycleMode = RecycleMode.ONE;
			SpfUtils.saveString(mContext, "mp3_recycleMode",
					recycleMode.toString());
			ivCdPlayModel.setImageResource(R.drawable.ic_cd_recycle_one);
			if (mRecycleModePop != null) {
				mRecycleModePop.dismiss();
			}
			break;
		default:
			// 先判断是否已经选择CD
			if (!isSelectCd) {
				CroutonUtils.showError(MyCDDetaileActivity.this, "您还未选择播放cd");
			} else {
				switch (v.getId()) {
				case R.id.mp3_player_pre_song_lv:
					if (!isPrepared) {
						CroutonUtils.showError(MyCDDetaileActivity.this,
								"歌曲加载中，请稍候!");
						return;
					}
					// Previous and next both go through nextBuntton with isAuto false, so ONE
					// behaves like ALL for manual presses.
					nextBuntton(false, false);
					break;

				case R.id.mp3_player_play_stop_lv:
					if (!isPrepared) {
						CroutonUtils.showError(MyCDDetaileActivity.this,
								"歌曲加载中，请稍候!");
						return;
					}
					// Toggles playback from isPlaying alone; the icon shows pause while playing
					// and play while paused.
					if (isPlaying) {
						isPlaying = false;
						lyricView.pause();
						ivPlayerPlayStop.setImageResource(R.drawable.mp3_play);

					} else {
						isPlaying = true;
						lyricView.play();
						ivPlayerPlayStop
								.setImageResource(R.drawable.mp3_pause);
					}
					break;
				case R.id.mp3_player_next_song_lv:
					if (!isPrepared) {
						CroutonUtils.showError(MyCDDetaileActivity.this,
								"歌曲加载中，请稍候!");
						return;
					}
					nextBuntton(true, false);
					break;
				default:
					break;
				}
			}
			break;
		}
	}

	/**
	 * Advance used when a track ends by itself; its one caller, onCompletion, passes isNext true
	 * and isAuto true. Example in ALL with 3 entries at index 2: finish() is called and the index
	 * stays 2, but since isAuto is true, playMusic still runs. In ONE with isAuto true neither
	 * branch moves the index, so the same entry replays.
	 */
	private void nextMusic(boolean isNext, boolean isAuto) {
		synchronized (cdLock) {
			int oldPos = mCurrMusicPos;
			if (recycleMode == RecycleMode.ALL
					|| (recycleMode == RecycleMode.ONE && !isAuto)) {
				if (isNext) {
					if (mCurrMusicPos == mCdMusics.size() - 1) {
						finish();
					} else {
						mCurrMusicPos++;

					}
				} else {
					if (mCurrMusicPos == 0) {
						mCurrMusicPos = mCdMusics.size() - 1;
					}
				}
			} else if (recycleMode == RecycleMode.RAND) {
				Random rand = new Random();
				// Random.nextInt(size) returns 0 to size-1 and throws on an empty list, so this
				// needs at least one entry.
				int nextPos = rand.nextInt(mCdMusics.size());
				mCurrMusicPos = nextPos;
			}
			// A manual press that leaves the index unchanged does not restart the track.
			if (isAuto || oldPos != mCurrMusicPos) {
				playMusic();
			}
		}
	}

	/**
	 * 
	 * @param isNext
	 *            是否直接获取下一首歌曲对象
	 * @param isAuto
	 *            是否自动操作
	 */
	public void nextBuntton(boolean isNext, boolean isAuto) {
		// Forward skips every following entry with the same id, passing over the type 11
		// companions of the current work. Example: ids [A,A,B] at 0 moves to 1 (same id), then to
		// 2 (B), and stops at 2. If the rest all share the id, the loop runs off the end and is
		// clamped to the last index. At the last index, forward calls finish().
		synchronized (cdLock) {

			int oldPos = mCurrMusicPos;
			if (recycleMode == RecycleMode.ALL
					|| (recycleMode == RecycleMode.ONE && !isAuto)) {
				if (isNext) {
					if (mCurrMusicPos == mCdMusics.size() - 1) {
						finish();
					} else {
						MusicEntity prevMusic = null;
						MusicEntity curMusic = null;
						try {
							prevMusic = mCdMusics.get(mCurrMusicPos);
							curMusic = mCdMusics.get(mCurrMusicPos);
							while (++mCurrMusicPos <= mCdMusics.size() - 1
									&& prevMusic.getId() == mCdMusics.get(
											mCurrMusicPos).getId()) {
							}
							if (mCurrMusicPos > mCdMusics.size() - 1) {
								mCurrMusicPos = mCdMusics.size() - 1;
							}
						} catch (Exception e) {
						}
					}
				} else {
					if (mCurrMusicPos == 0) {
						mCurrMusicPos = 0;
					} else {
						MusicEntity prevMusic = null;
						MusicEntity curMusic = null;
						try {
							prevMusic = mCdMusics.get(mCurrMusicPos);
							curMusic = mCdMusics.get(mCurrMusicPos);

							// Steps back until it finds an entry with a different id and type 10,
							// the first audio of an earlier work, or reaches index 0. Example:
							// [A10,A11,B10,B11] at 3: index 2 is B, index 1 is A but type 11,
							// index 0 is A10, so it stops at 0.
							while (true) {
								mCurrMusicPos--;
								if (mCurrMusicPos < 0) {
									mCurrMusicPos = 0;
									break;
								}
								prevMusic = mCdMusics.get(mCurrMusicPos);
								if (prevMusic.getId() != curMusic.getId()) {
									if (prevMusic.getType() == 10) {
										break;
									}
								}
								System.out.println("while  type==="
										+ prevMusic.getType());
							}
							System.out.println("while end type==="
									+ prevMusic.getType());
							if (mCurrMusicPos < 0)
								mCurrMusicPos = 0;
						} catch (Exception e) {
						}
					}
				}
			} else if (recycleMode == RecycleMode.RAND) {
				Random rand = new Random();
				int nextPos = rand.nextInt(mCdMusics.size());
				mCurrMusicPos = nextPos;
			}
			if (isAuto || oldPos != mCurrMusicPos) {
				playMusic();
			}
		}
	}

	/**
	 * 
	 * @param isNext
	 *            是否直接获取下一首歌曲对象
	 * @param isAuto
	 *            是否自动操作
	 */
	public void nextItem(boolean isNext, boolean isAuto) {
		// Applies the same stepping rules as nextBuntton, under the same lock.
		synchronized (cdLock) {

			int oldPos = mCurrMusicPos;
			if (recycleMode == RecycleMode.ALL
					|| (recycleMode == RecycleMode.ONE && !isAuto)) {
				if (isNext) {
					if (mCurrMusicPos == mCdMusics.size() - 1) {
						finish();
					} else {
						MusicEntity prevMusic = null;
						MusicEntity curMusic = null;
						try {
							prevMusic = mCdMusics.get(mCurrMusicPos);
							curMusic = mCdMusics.get(mCurrMusicPos);
							while (++mCurrMusicPos <= mCdMusics.size() - 1
									&& prevMusic.getId() == mCdMusics.get(
											mCurrMusicPos).getId()) {
							}
							if (mCurrMusicPos > mCdMusics.size() - 1) {
								mCurrMusicPos = mCdMusics.size() - 1;
							}
						} catch (Exception e) {
						}
					}
				} else {
					if (mCurrMusicPos == 0) {
						mCurrMusicPos = 0;
					} else {
						MusicEntity prevMusic = null;
						MusicEntity curMusic = null;
						try {
							prevMusic = mCdMusics.get(mCurrMusicPos);
							curMusic = mCdMusics.get(mCurrMusicPos);

							while (true) {
								mCurrMusicPos--;
								if (mCurrMusicPos < 0) {
									mCurrMusicPos = 0;
									break;
								}
								prevMusic = mCdMusics.get(mCurrMusicPos);
								if (prevMusic.getId() != curMusic.getId()) {
									if (prevMusic.getType() == 10) {
										break;
									}
								}
								System.out.println("while  type==="
										+ prevMusic.getType());
							}
							System.out.println("while end type==="
									+ prevMusic.getType());
							if (mCurrMusicPos < 0)
								mCurrMusicPos = 0;
						} catch (Exception e) {
						}
					}
				}
			} else if (recycleMode == RecycleMode.RAND) {
				Random rand = new Random();
				int nextPos = rand.nextInt(mCdMusics.size());
				mCurrMusicPos = nextPos;
			}
			if (isAuto || oldPos != mCurrMusicPos) {
				playMusic();
			}
		}
	}

	/**
	 * Needs a non-empty list, since get throws on an empty one. isPrepared is cleared until
	 * LyricView2 calls onPrepared, which blocks the buttons meanwhile. The whole list and mLen go
	 * to the view before the current entry is played.
	 */
	private void playMusic() {
		isPrepared = false;
		if (mCurrMusicPos >= mCdMusics.size()) {
			mCurrMusicPos = 0;
		}
		mCurrMusic = mCdMusics.get(mCurrMusicPos);
		lyricView.setMusicDateList(mCdMusics,mLen);
		playingMusicCachePath = mCurrMusic.getCacheMusicPath();
		pbPlaying.setProgress(0);
		tvPlayInterval.setText("00:00");

		ivPlayerPlayStop.setImageResource(R.drawable.mp3_pause);// 开始播放时就给他设置暂停图片
		ivCdCollect
				.setImageResource(mCurrMusic.getIsFavorate() ? R.drawable.ic_hart_full
						: R.drawable.ic_cd_collect);
		lyricView.setMusicDataAndPlay(mCurrMusic);
		// Download icon shows whether the cache DAO has this entry's id; the collect icon follows
		// its favourite flag.
		ivCdDownload
				.setImageResource(getDbHelper().getMp3CacheDao()
						.isMusicDownloaded(mCurrMusic.getId()) ? R.drawable.ic_ok
						: R.drawable.ic_cd_dl);
		// Listen-count update is posted to a worker so the network call stays off the UI thread;
		// it reads mCurrMusic when the runnable executes.
		AppContext.executeThread(new Runnable() {
			@Override
			public void run() {
				mCdApis.updateMusicListenCount(MyCDDetaileActivity.this,
						mCurrMusic.getId());
			}
		});
	}

	/**
	 * maxDuration is in milliseconds and the bar counts seconds, matching onPlaying. Example:
	 * 185000 gives a max of 185. Under 1000 the previous max is kept. The index saved under
	 * "position" marks the last prepared entry.
	 */
	@Override
	public void onPrepared(int maxDuration) {
		if (maxDuration >= 1000)
			pbPlaying.setMax(maxDuration / 1000);
		pbPlaying.setProgress(0);
		ivPlayerPlayStop.setImageResource(R.drawable.mp3_pause);
		isPlaying = true;
		isPrepared = true;
		// 更新缓存时间
		getDbHelper().getMp3CacheDao().updateCacheTime(mCurrMusic);
		SpfUtils.saveInt(mContext, "position", mCurrMusicPos);
	}

	@Override
	public void onCompletion(boolean withError, String message) {
		playingMusicCachePath = "";
		if (withError) {
			if (!NetworkUtils.isNetworkAvailable(mContext)) {
				CroutonUtils.showError(MyCDDetaileActivity.this,
						getString(R.string.exception_error_network_not_connected));
			} else {
				if (TextUtils.isEmpty(message)) {
					message = String.format(Locale.getDefault(), "《%s》播放失败",
							mCurrMusic.getTitle());

				}

				synchronized (cdLock) {
					if (mCurrMusicPos < mCdMusics.size() - 1) {
						mCurrMusicPos++;
						playMusic();
					}
				}
			}
		} else {
			// A normal end follows recycleMode via nextMusic when auto-advance is on. Otherwise it
			// pauses and posts CdMusicListStopEvent so the list screen can react.
			if (isAutoNext) {
				nextMusic(true, true);
			} else {// 如果不自动播放，停止，并发送停止事件
				EventBus.getDefault()
						.post(new CdMusicListStopEvent(mCurrMusic));
				isPlaying = false;
				lyricView.pause();
				ivPlayerPlayStop.setImageResource(R.drawable.mp3_pause);
			}

		}
	}

	@Override
	public void onPlaying(int duration) {
		int second = duration / 1000;
		int m = second / 60;
		int s = second % 60;
		tvPlayInterval.setText((m < 10 ? "0" : "") + m + (s < 10 ? ":0" : ":")
				+ s);
		pbPlaying.setProgress(second);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// doTask reads the id from mCurrCd, so the string passed to execute is not what drives the
		// fetch.
		showLoadingDialog();
		mCurrCd = mRecommendAdapter.getItem(position);
		new CdMusicsTask(this).execute(String.valueOf(mCurrCd.getId()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground resumes playback, whatever the state was before pausing.
		isPlaying = true;
		lyricView.play();
		ivPlayerPlayStop.setImageResource(R.drawable.mp3_pause);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Both branches pause and show the play icon, so leaving the foreground always stops
		// playback.
		if (isPlaying) {
			isPlaying = false;
			lyricView.pause();
			ivPlayerPlayStop.setImageResource(R.drawable.mp3_play);
		} else {
			isPlaying = false;
			lyricView.pause();
			ivPlayerPlayStop.setImageResource(R.drawable.mp3_play);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (isPlaying) {
			isPlaying = false;
			lyricView.pause();
			ivPlayerPlayStop.setImageResource(R.drawable.mp3_play);
		} else {
			isPlaying = false;
			lyricView.pause();
			ivPlayerPlayStop.setImageResource(R.drawable.mp3_play);
		}
	}

	@Override
	protected void onDestroy() {
		// The player is released, event delivery is stopped and audio focus is returned, undoing
		// what onCreate and initView set up.
		super.onDestroy();

		lyricView.release();

		EventBus.getDefault().unregister(this);

		mAudioManager.abandonAudioFocus(amListener);
	}

	// //////////////////////////////////////////////////////inner
	// functions///////////////////////////////////////////////////
	private void showRecycleModePop() {
		// Built once and reused. The transparent background together with outside-touchable lets a
		// tap outside dismiss it, and measureView supplies the measured height before the first
		// show.
		if (mRecycleModePop == null) {
			View popView = View.inflate(mContext,
					R.layout.layout_pop_cd_recycle, null);
			mRecycleModePop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			popView.findViewById(R.id.pop_recycle_all).setOnClickListener(this);
			popView.findViewById(R.id.pop_recycle_rand)
					.setOnClickListener(this);
			popView.findViewById(R.id.pop_recycle_one).setOnClickListener(this);

			mRecycleModePop.setBackgroundDrawable(new ColorDrawable(0));
			mRecycleModePop.setTouchable(true);
			mRecycleModePop.setOutsideTouchable(true);
			mRecycleModePop.setFocusable(true);

			UiUtils.measureView(popView);
		}
		// The y offset of minus popup height minus icon height places it above the mode icon; x is
		// shifted by half the icon width plus 20.
		mRecycleModePop
				.showAsDropDown(ivCdPlayModel, ivCdPlayModel.getWidth() / 2
						+ 20, -mRecycleModePop.getContentView()
						.getMeasuredHeight() - ivCdPlayModel.getHeight());
	}

 
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// Only result type 1 from the list screen loads a new CD, taken from the parcelable "data"
		// extra.
		if (100 == requestCode && RESULT_OK == resultCode
				&& data != null) {
			int type = data.getIntExtra("type", 0);
			if (1 == type) {
				mCurrCd = (MusicEntity) data.getParcelableExtra("data");
				showLoadingDialog("歌曲加载中，请稍候...",null);
				new CdMusicsTask(this).execute();
			}
		}
	}

	/**
	 * Loads the songs of mCurrCd. onPreExecute resets player state and the title on the UI thread
	 * before doTask runs the network call.
	 */
	class CdMusicsTask extends BusinessTask {

		protected CdMusicsTask(BaseActivity context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {

			lyricView.rebackInit();
			isSelectCd = false;// 先针对于切换底部cd，重置歌词等播放相关从头开始
			isPlaying = false;
			mCdMusics.clear();
			mCurrMusicPos = 0;
			tvCdIntro.setText(mCurrCd.getName());

		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			ApiListEntity<MusicEntity> apiResult = mCdApis
					.getCDMusics(mContext, String.valueOf(mCurrCd.getId()),0);
			return new SuccessfulTaskResult<List<MusicEntity>>(
					apiResult.getDataList());
		}

		@Override
		protected void taskSuccess(TaskResult result) throws AppException {
			super.taskSuccess(result);
			closeLoadingProgress();
			// The task's list replaces mCdMusics outright; a null result becomes an empty list,
			// which leads to the empty-list error.
			mCdMusics = result.getResult() != null ? (List<MusicEntity>) result.getResult()
					: new ArrayList<MusicEntity>();
			if (mCdMusics != null && mCdMusics.size() != 0) {
				for (MusicEntity temp : mCdMusics) {
					temp.setTitleImage(mCurrCd.getImageUrl());
				}
				// Playback starts at index 0, set in onPreExecute, and the CD name and list are
				// then saved so they can be restored from SpfUtils.
				isSelectCd = true;
				playMusic();
				SpfUtils.saveString(mContext, "title", mCurrCd.getName());
				saveCdMusics2SP();
			} else {
				CroutonUtils.showError(MyCDDetaileActivity.this, "cd歌曲列表为空");
			}
		}

		@Override
		protected void taskFailed(TaskResult result) throws AppException {
			super.taskFailed(result);
			closeLoadingProgress();
		}

	}

	private Handler mHandler;
	/**
	 * Message code for the 3-second unlock timer posted by mUnlockListener and handled by
	 * mHandler.
	 */
	private final int ACTION_LOCK_CHECK = 100;
	private long pressedTime;
	/**
	 * Holding the text unlocks after 3 s: ACTION_DOWN arms startCheck and posts the delayed
	 * message, which unlocks if the finger is still down. Example: press at t and release at
	 * t+1200; the elapsed time is not over 3000 and startCheck is now false, so the message at
	 * t+3000 does nothing and the screen stays locked.
	 */
	private View.OnTouchListener mUnlockListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startCheck = true;
				pressedTime = System.currentTimeMillis();
				tvUnlockHandler.setText("解锁中");
				tvUnlockHandler.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_player_unlock, 0);
				// Dropping any pending check first means an earlier press cannot fire early on a
				// new hold.
				mHandler.removeMessages(ACTION_LOCK_CHECK);
				mHandler.sendEmptyMessageDelayed(ACTION_LOCK_CHECK, 3000);
				break;
			case MotionEvent.ACTION_UP:
				startCheck = false;
				if (System.currentTimeMillis() - pressedTime > 3000) {
					isLocked = false;
					lockedLayer.setVisibility(View.GONE);
					ivPageLock.setImageResource(R.drawable.ic_player_unlock);
				}
				tvUnlockHandler.setText("长按此处3s解锁");
				tvUnlockHandler.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_player_locked, 0);
				break;
			default:
				ret = false;
				break;
			}
			return ret;
		}
	};
	private boolean startCheck = false;

	/**
	 * Handler() binds to the looper of the constructing thread, so the unlock runs there and can
	 * touch views.
	 */
	public MyCDDetaileActivity() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ACTION_LOCK_CHECK:
					if (startCheck) {
						startCheck = false;
						isLocked = false;
						lockedLayer.setVisibility(View.GONE);
						ivPageLock
								.setImageResource(R.drawable.ic_player_unlock);
						tvUnlockHandler.setText("长按此处3s解锁");
						tvUnlockHandler.setCompoundDrawablesWithIntrinsicBounds(
								0, 0, R.drawable.ic_player_locked, 0);
					}
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// While locked, back is consumed and never reaches the default handling that would close
		// the screen.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (isLocked) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	};

	/**
	 * Moves to the entry with the event's id, keeping the old index if none matches. It plays that
	 * entry directly on LyricView2 without playMusic, so isPrepared and the icons are not reset.
	 */
	public void onEventMainThread(LocalMp3DelEvent event) {
		MusicEntity ee = event.getMusicEntity();
		int id = ee.getId();
		for (int i = 0; i < mCdMusics.size(); i++) {

			MusicEntity entity = mCdMusics.get(i);
			if (entity.getId() == id) {
				mCurrMusicPos = i;
				System.out.println("列表中数据的位置position==" + i);
				break;
			}
		}
		mCurrMusic = mCdMusics.get(mCurrMusicPos);

		lyricView.setMusicDataAndPlay(mCurrMusic);
	};

	public void onEventMainThread(CdMusicListPlayEvent event) {
		// The event's index is taken before the list is swapped, so it must index into the event's
		// list when the title differs.
		mCurrMusicPos = event.musicPos;
		isAutoNext = false;// 只要选择了，事件中的cd中的歌曲，那么就不自动播放了

		if (!event.isPlay) {
			isPlaying = false;
			lyricView.pause();
			ivPlayerPlayStop.setImageResource(R.drawable.mp3_pause);
		} else {
			isPlaying = true;
			ivPlayerPlayStop.setImageResource(R.drawable.mp3_pause);
			String title = event.title;
			isSelectCd = true;

			String mCurrTitle = tvCdIntro.getText().toString();

			// The displayed title decides whether the event refers to the current CD: equal titles
			// replay within the current list; otherwise the event's list, title and data are
			// adopted and saved.
			if (mCurrTitle.equals(title)) {
				playMusic();
			} else {
				tvCdIntro.setText(title);
				mCdMusics = event.getmSongData();// 从事件中获取,mCurrMusicPos部分已经在上面设置过，避免赋值失败
				playMusic();
				SpfUtils.saveString(mContext, "title", title);
				saveCdMusics2SP();
			}

		}
	};

	public void onEventMainThread(CdMusicListCloseEvent event) {
		isAutoNext = true;
	};

	/**
	 * Focus changes are ignored until a track is prepared. Full or transient loss pauses, ducking
	 * is left alone, and regaining focus resumes playback.
	 */
	private AudioManager.OnAudioFocusChangeListener amListener = new AudioManager.OnAudioFocusChangeListener() {

		public void onAudioFocusChange(int focusChange) {
			LogUtils.d(TAG, "-->onAudioFocusChange() : " + focusChange);

			if (!isPrepared)
				return;

			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (isPlaying) {
					isPlaying = false;
					lyricView.pause();
					ivPlayerPlayStop.setImageResource(R.drawable.ic_player_play);
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				isPlaying = true;
				lyricView.play();
				ivPlayerPlayStop.setImageResource(R.drawable.ic_player_stop);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A serialization failure only prints the stack trace and leaves the stored "data" value as it
	 * was.
	 */
	private void saveCdMusics2SP() {
		try {
			SpfUtils.saveString(mContext, "data",
					JsonUtils.toJSONString(mCdMusics));
		} catch (AppException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onComplete(Object... params) throws AppException {

	}

	@Override
	public void onFailed(Object... params) throws AppException {
		// TaskProcessListener failure hides the recommend list's progress bar.
		findViewById(R.id.mp3_cd_recommend_list_pb).setVisibility(View.GONE);
	}

	/**
	 * Count of works in the fetched CD, passed to LyricView2 with the list. It differs from the
	 * list size when a work has several URLs: "a;b" and "c" give mLen 2 and 3 entries.
	 */
	private int mLen;

	//成功时回调，此处只取出数据，其他可以自己扩展
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object... params) throws AppException {
		// params[0] must be an ApiListEntity of MusicEntity. An ok result fills the recommend
		// adapter; otherwise the server message is shown.
		if (params != null) {
			ApiListEntity<MusicEntity> result = (ApiListEntity<MusicEntity>) params[0];
			findViewById(R.id.mp3_cd_recommend_list_pb).setVisibility(View.GONE);
			if (result.isOk()) {
				mRecommendAdapter.setListData(result.getDataList());
			} else {
				CroutonUtils.showError(MyCDDetaileActivity.this, result.getMsg());
			}

		}
	}
	
	/**
	 * Fetches the CD detail for the id from the intent, using the same reset in onPreExecute as
	 * CdMusicsTask.
	 */
	class FindMyCDTask extends BusinessTask {
		private VipApi httpApi = new VipApi();
		private Integer id;

		public FindMyCDTask(BaseActivity context,Integer id) {
			super(context);
			this.id = id;
		}
		
		@Override
		protected void onPreExecute() {
 			lyricView.rebackInit();
			isSelectCd = false;// 先针对于切换底部cd，重置歌词等播放相关从头开始
			isPlaying = false;
			mCdMusics.clear();
			mCurrMusicPos = 0;

		}
		
		@Override
		public TaskResult doTask(Object... params) throws AppException {
			ApiDataEntity<CdDetailEntity> apiResult = httpApi.findCDById(context, id);
			return new SuccessfulTaskResult<CdDetailEntity>(apiResult.getData());
		}

		 
		@Override
		protected void taskSuccess(TaskResult result) throws AppException {
			super.taskSuccess(result);
			closeLoadingProgress();
			CdDetailEntity entity = (CdDetailEntity) result.getResult();
			
			if(entity != null){
				List<WorksListItemEntity> worksList = entity.getWorksList();
				// getWorksList must be non-null here, since its size is read without a check.
				mLen = worksList.size();
				for(int i = 0;i < worksList.size();i++){
					WorksListItemEntity en = worksList.get(i);
					int id = en.getId();
					String name = en.getBookName();
					String title = en.getTitle();
					String url = en.getAudioUrls();
					
					if(!TextUtils.isEmpty(url)){
						// Empty segments are skipped, and String.split drops trailing empties.
						// Example: "a;;b;" yields a (type 10) and b (type 11). If the first
						// segment is empty, as in ";x", x gets type 11 and that work has no type
						// 10 entry.
						String[] urls = url.split(";");
						for(int j = 0;j < urls.length;j++){
							if(!TextUtils.isEmpty(urls[j])){
								MusicEntity obj = new MusicEntity();
								obj.setTitle(title);
								obj.setName(name);
								// Every entry of a work shares the work id, which nextBuntton uses
								// to skip companions as one group.
								obj.setId(id);
								obj.setUrl(urls[j]);
								// 第一段音频为主条目，其余为附属音频
								if(j == 0){
									obj.setType(10);
								}else{
									obj.setType(11);
								}
								
								if(mCdMusics == null){
									mCdMusics = new ArrayList<>();
								}
								mCdMusics.add(obj);
							}
						}
					}
					 
				}
				int sum = mCdMusics.size();
		 	}
			
			// Playback starts at index 0 only when at least one URL produced an entry.
			if (mCdMusics != null && mCdMusics.size() != 0) {
		 		isSelectCd = true;
				playMusic();
			} else {
				CroutonUtils.showError(MyCDDetaileActivity.this, "cd歌曲列表为空");
			}
		}

		@Override
		protected void taskFailed(TaskResult result) throws AppException {
			super.taskFailed(result);
			closeLoadingProgress();
		}
	}
}
