/*
 * Runs a CD player screen in which LyricView plays the tracks and reports back through onPrepared,
 * onPlaying and onCompletion. The track list (mCdMusics) and the index into it (mCurrMusicPos) are
 * the shared state that every path changes. Lists arrive from the SharedPreferences cache at
 * start, from a tapped recommended CD, from the result of Mp3CDListActivity, or from EventBus
 * events. The list, title, position and recycle mode are saved through SpfUtils so the next start
 * resumes playback. Tracks can also be downloaded to their cache paths, marked as favourites, and
 * the screen can be locked behind an overlay that a 3-second press removes.
 */
package cn.com.tordavia.joyenglish.ui.mp3;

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
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.BaseListAdapter;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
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
import cn.com.tordavia.joyenglish.utils.CroutonUtils;
import cn.com.tordavia.joyenglish.utils.JsonUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.NetworkUtils;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.com.tordavia.joyenglish.utils.UiUtils;
import cn.com.tordavia.joyenglish.widget.HorizontalListView;
import cn.com.tordavia.joyenglish.widget.LyricView;
import cn.com.tordavia.joyenglish.widget.RoundProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.Header;

/**
 * Acts as its own click listener for every button and popup item, as LyricView's playback
 * callback, as the recommend list's item listener, and as the TaskProcessListener that receives
 * RecommendCdTask's result in onSuccess/onFailed.
 */
public class Mp3PlayerActivity extends ProgressActivity implements View.OnClickListener,
		LyricView.MusicPlayStatuCallBack, AdapterView.OnItemClickListener, TaskProcessListener {

	/** 正在播放的音乐缓存地址 */
	public static String playingMusicCachePath;
	private AudioManager mAudioManager;
	
	/**
	 * ALL steps through the list in order and wraps at both ends; ONE replays the same track on
	 * automatic advance but still steps on manual prev/next; RAND picks a random index. The
	 * constant name is saved with toString and restored with valueOf, so renaming a constant makes
	 * a stored value unreadable.
	 */
	enum RecycleMode {
		RAND, ONE, ALL
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_mp3_player);
		// Sends the first launch through onNewIntent so that a first start and a re-delivered
		// intent share one setup path: views, cached list and recommend fetch.
		onNewIntent(super.getIntent());
	}

	@Override
	protected boolean needDefaultMenu() {
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initView();
		initCacheData();
		// Passing this as the process listener makes the result arrive in onSuccess or onFailed
		// below.
		new RecommendCdTask(this, this).execute();
	}

	@Override
	protected void initContentView(View contentView) {

	}

	@Override
	protected void renderPage() {

	}

	/** 音乐播放相关 */
	private View lockedLayer;
	private TextView tvCdIntro, tvPlayInterval;
	private RoundProgressBar pbPlaying;
	private ImageView ivPageBack, ivPageLock;
	private ImageView ivPlayerPreSong, ivPlayerNextSong, ivPlayerPlayStop;
	private ImageView ivCdDownload, ivCdCollect, ivCdMusicLyric;
	private ImageView ivCdPlayModel;
	private LyricView lyricView;
	/** 推荐CD数据 */
	private HorizontalListView lvRecommendData;
	private BaseListAdapter<MusicEntity> mRecommendAdapter;
	private RecycleMode recycleMode = RecycleMode.ALL;
	private PopupWindow mRecycleModePop;
	/**
	 * Zero-length array used only as a monitor. It guards edits to mCdMusics and mCurrMusicPos in
	 * the delete handlers, nextMusic and the error branch of onCompletion; playMusic itself takes
	 * no lock.
	 */
	private final byte[] cdLock = new byte[0];
	private CdsApi mCdApis = new CdsApi();
	/** 当前cd的歌曲列表 */
	private List<MusicEntity> mCdMusics;
	private MusicEntity mCurrCd;
	private MusicEntity mCurrMusic;
	/** 当前播放歌曲在列表中的位置 */
	private int mCurrMusicPos = 0;
	/** 是否正在播放 */
	private boolean isPlaying = false;
	/** 是否选择了播放cd */
	private boolean isSelectCd = false;
	/** 是否锁定 */
	private boolean isLocked = false;
	/** 是否已加载好准备 */
	private boolean isPrepared = false;
	/** 是否自动下一曲 */
	private boolean isAutoNext = true;

	private ImageView iv_guide;

	private void initView() {
		ivPageBack = (ImageView) findViewById(R.id.mp3_player_back_lv);
		ivPageBack.setOnClickListener(this);
		tvCdIntro = (TextView) findViewById(R.id.mp3_player_cd_intro);
		tvPlayInterval = (TextView) findViewById(R.id.mp3_player_play_progress_tv);
		lockedLayer = findViewById(R.id.mp3_cd_lock_layer);
		findViewById(R.id.img_mp3_player_more).setOnClickListener(this);
		tvUnlockHandler = (TextView) findViewById(R.id.mp3_cd_unlock_handler_tv);
		tvUnlockHandler.setOnTouchListener(mUnlockListener);
		lyricView = (LyricView) findViewById(R.id.mp3_play_show_page);
		lyricView.setMusicPlayCallBack(this);

		pbPlaying = (RoundProgressBar) findViewById(R.id.mp3_player_playing_pb);
		pbPlaying.setStartDegree(270);
		pbPlaying.setProgress(0);
		ivPlayerPreSong = (ImageView) findViewById(R.id.mp3_player_pre_song_lv);
		ivPlayerPreSong.setOnClickListener(this);

		ivPlayerPlayStop = (ImageView) findViewById(R.id.mp3_player_play_stop_lv);
		ivPlayerPlayStop.setOnClickListener(this);
		ivPlayerNextSong = (ImageView) findViewById(R.id.mp3_player_next_song_lv);
		ivPlayerNextSong.setOnClickListener(this);
		ivCdPlayModel = (ImageView) findViewById(R.id.mp3_player_play_model_lv);
		ivCdPlayModel.setOnClickListener(this);
		ivPageLock = (ImageView) findViewById(R.id.mp3_player_page_lock);
		ivPageLock.setOnClickListener(this);
		ivCdMusicLyric = (ImageView) findViewById(R.id.mp3_player_music_lyric_lv);
		ivCdMusicLyric.setOnClickListener(this);
		lyricView.setLyricHandler(ivCdMusicLyric);
		ivCdDownload = (ImageView) findViewById(R.id.mp3_player_cd_download_lv);
		ivCdDownload.setOnClickListener(this);
		ivCdCollect = (ImageView) findViewById(R.id.mp3_player_cd_collect_lv);
		ivCdCollect.setOnClickListener(this);
		lvRecommendData = (HorizontalListView) findViewById(R.id.mp3_cd_recommend_list_lv);
		// Recommended CD cells fall back to the bundled default cover when the entity has no image
		// URL.
		mRecommendAdapter = new BaseListAdapter<MusicEntity>(Mp3PlayerActivity.this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(mContext, R.layout.item_cds_recommend, null);
				}
				TextView tvCdName = (TextView) convertView.findViewById(R.id.item_cd_name_tv);
				ImageView ivCdCover = (ImageView) convertView.findViewById(R.id.item_cd_cover_iv);
				MusicEntity entity = getItem(position);
				tvCdName.setText(entity.getName());
				if (TextUtils.isEmpty(entity.getImageUrl())) {
					ImageLoaderHelper.displayImage(ivCdCover,
							ImageLoaderHelper.getDrawableUri(mContext, R.drawable.cd_default));
				} else {
					ImageLoaderHelper.dispayImageWrapHeight(ivCdCover, entity.getImageUrl());
				}
				return convertView;
			}
		};
		lvRecommendData.setAdapter(mRecommendAdapter);
		lvRecommendData.setOnItemClickListener(this);
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Focus changes are delivered to amListener; onDestroy abandons the focus again.
		mAudioManager.requestAudioFocus(amListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		iv_guide = (ImageView) findViewById(R.id.iv_guide);
		// The flag is read with the logged-in user's getWxId() as the extra argument, the same one
		// onClick uses when it saves "1"; any other value shows the guide and makes it clickable.
		String guide_mp3 = SpfUtils.getString(this, "guide_mp3",mApp.getLoginUserEntity().getWxId()+"");
		if ("1".equals(guide_mp3)) {
			iv_guide.setVisibility(View.GONE);
			iv_guide.setOnClickListener(null);
		}else{
			iv_guide.setVisibility(View.VISIBLE);
			iv_guide.setOnClickListener(this);
		}
	}

	/**
	 * Delivered by EventBus on the posting thread. The id is removed only when the list holds more
	 * than one track. The loop leaves index equal to size when no id matches, and the size check
	 * then skips removal. The position shifts to keep pointing at the same track: with 5 tracks at
	 * position 2, removing index 0 gives position 1; with 3 tracks at position 2, removing index 2
	 * leaves size 2, so position drops to 1.
	 */
	public void onEvent(PlayedMp3DelEvent event) {
		synchronized (cdLock) {
			if (mCdMusics != null && mCdMusics.size() > 1) {
				int index = 0;
				for (MusicEntity m : mCdMusics) {
					if (m.getId() == event.getId())
						break;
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
	 * Restores the saved mode and its icon first, even when no list is cached. Only a non-empty
	 * cached list restores position and title and starts playback right away. A stored position
	 * beyond the list is reset to 0 by playMusic.
	 */
	private void initCacheData() {
		try {
			mCdMusics = JsonUtils.parseList(SpfUtils.getString(mContext, "data"),
					MusicEntity.class);
			String remode = SpfUtils.getString(mContext, "mp3_recycleMode");
			if (!TextUtils.isEmpty(remode)) {
				recycleMode = RecycleMode.valueOf(remode);
			}
			if (recycleMode == RecycleMode.ONE) {
				ivCdPlayModel.setImageResource(R.drawable.ic_cd_recycle_one);
			} else if (recycleMode == RecycleMode.RAND) {
				ivCdPlayModel.setImageResource(R.drawable.ic_cd_recycle_rand);
			} else {
				ivCdPlayModel.setImageResource(R.drawable.ic_cd_recycle_all);
			}
			if (mCdMusics == null || mCdMusics.size() == 0)
				return;
			mCurrMusicPos = SpfUtils.getInt(mContext, "position");
			String title = SpfUtils.getString(mContext, "title");
			if (!TextUtils.isEmpty(title)) {
				tvCdIntro.setText(title);
			}
			playMusic();
			isSelectCd = true;
		} catch (AppException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The cases before default work without a chosen CD. Everything in the default branch
		// needs isSelectCd, and prev, play/stop and next also need isPrepared.
		switch (v.getId()) {
		case R.id.iv_guide:
			SpfUtils.saveString(this, "guide_mp3", "1",mApp.getLoginUserEntity().getWxId()+"");
			iv_guide.setVisibility(View.GONE);
			iv_guide.setOnClickListener(null);
			break;
		case R.id.mp3_player_back_lv:
			finish();
			break;
		case R.id.img_mp3_player_more:
			// Auto-advance is turned off before the list screen opens, so a track ending meanwhile
			// stops instead of jumping; the choice returns to onActivityResult under request code
			// 100.
			isAutoNext = false;
			startActivityForResult(new Intent(mContext, Mp3CDListActivity.class), 100);
			break;
		case R.id.mp3_player_play_model_lv:
			showRecycleModePop();
			break;
		case R.id.pop_recycle_all:
			recycleMode = RecycleMode.ALL;
			// Each mode choice is saved at once so initCacheData restores it on the next start.
			SpfUtils.saveString(mContext, "mp3_recycleMode", recycleMode.toString());
			ivCdPlayModel.setImageResource(R.drawable.ic_cd_recycle_all);
			if (mRecycleModePop != null) {
				mRecycleModePop.dismiss();
			}
			break;
		case R.id.pop_recycle_rand:
			recycleMode = RecycleMode.RAND;
			SpfUtils.saveString(mContext, "mp3_recycleMode", recycleMode.toString());
			ivCdPlayModel.setImageResource(R.drawable.ic_cd_recycle_rand);
			if (mRecycleModePop != null) {
				mRecycleModePop.dismiss();
			}
			break;
		case R.id.pop_recycle_one:
			recycleMode = RecycleMode.ONE;
			SpfUtils.saveString(mContext, "mp3_recycleMode", recycleMode.toString());
			ivCdPlayModel.setImageResource(R.drawable.ic_cd_recycle_one);
			if (mRecycleModePop != null) {
				mRecycleModePop.dismiss();
			}
			break;
		case R.id.mp3_player_page_lock:
			// While locked, onKeyDown swallows the back key and the overlay covers the controls;
			// only the long press on tvUnlockHandler unlocks.
			isLocked = true;
			lockedLayer.setVisibility(View.VISIBLE);
			ivPageLock.setImageResource(R.drawable.ic_player_locked);
			break;
		case R.id.mp3_player_music_lyric_lv:
			lyricView.switchPage();
			break;
		default:
			if (!isSelectCd) {
				CroutonUtils.showError(this, "您还未选择播放cd");
				return;
			}
			switch (v.getId()) {
			case R.id.mp3_player_pre_song_lv:
				if (!isPrepared) {
					CroutonUtils.showError(this, "歌曲加载中，请稍候!");
					return;
				}
				nextMusic(false, false);
				break;
			case R.id.mp3_player_play_stop_lv:
				if (!isPrepared) {
					CroutonUtils.showError(this, "歌曲加载中，请稍候!");
					return;
				}
				// Toggles only the flag, the LyricView state and the button icon; the saved
				// position is not touched.
				if (isPlaying) {
					isPlaying = false;
					lyricView.pause();
					ivPlayerPlayStop.setImageResource(R.drawable.mp3_play);
				} else {
					isPlaying = true;
					lyricView.play();
					ivPlayerPlayStop.setImageResource(R.drawable.mp3_pause);
				}
				break;
			case R.id.mp3_player_next_song_lv:
				if (!isPrepared) {
					CroutonUtils.showError(this, "歌曲加载中，请稍候!");
					return;
				}
				nextMusic(true, false);
				break;
			case R.id.mp3_player_cd_download_lv:
				handleDownload();
				break;
			case R.id.mp3_player_cd_collect_lv:
				new FavoriteTask(this).execute();
				break;
			}
		}
	}

	/**
	 * Moves mCurrMusicPos according to recycleMode and needs a non-empty mCdMusics. Under ALL with
	 * 4 tracks, next from 3 gives 0 and previous from 0 gives 3. Under ONE with isAuto the index
	 * is left alone. Under RAND the index is random.
	 */
	private void nextMusic(boolean isNext, boolean isAuto) {
		synchronized (cdLock) {
			int oldPos = mCurrMusicPos;
			// 单曲循环时自动切歌保持当前位置，手动切歌仍按顺序切换
			if (recycleMode == RecycleMode.ALL || (recycleMode == RecycleMode.ONE && !isAuto)) {
				if (isNext) {
					if (mCurrMusicPos == (mCdMusics.size() - 1)) {
						mCurrMusicPos = 0;
					} else {
						mCurrMusicPos++;
					}
				} else {
					if (mCurrMusicPos == 0) {
						mCurrMusicPos = mCdMusics.size() - 1;
					} else {
						mCurrMusicPos--;
					}
				}
			} else if (recycleMode == RecycleMode.RAND) {
				mCurrMusicPos = new Random().nextInt(mCdMusics.size());
			}
			// An automatic call always replays, which is how ONE repeats a track. A manual press
			// that lands on the same index (RAND picking the current track, or a one-track list)
			// does not restart it.
			if (isAuto || (oldPos != mCurrMusicPos)) {
				playMusic();
			}
		}
	}

	/**
	 * Resets the progress UI and shows the play icon until onPrepared switches it to pause. It
	 * hands the track to LyricView, which prepares it and calls back. The download icon comes from
	 * the cache DAO, and the listen count is reported off the UI thread. Callers must hold or not
	 * need cdLock and must have a non-empty mCdMusics.
	 */
	private void playMusic() {
		isPrepared = false;
		if (mCurrMusicPos >= mCdMusics.size()) {
			mCurrMusicPos = 0;
		}
		mCurrMusic = mCdMusics.get(mCurrMusicPos);
		lyricView.setMusicDateList(mCdMusics);
		playingMusicCachePath = mCurrMusic.getCacheMusicPath();
		pbPlaying.setProgress(0);
		tvPlayInterval.setText("00:00");
		ivPlayerPlayStop.setImageResource(R.drawable.mp3_play);
		ivCdCollect.setImageResource(mCurrMusic.getIsFavorate() ? R.drawable.ic_hart_full
				: R.drawable.ic_cd_collect);
		lyricView.setMusicDataAndPlay(mCurrMusic);
		ivCdDownload.setImageResource(getDbHelper().getMp3CacheDao().isMusicDownloaded(
				mCurrMusic.getId()) ? R.drawable.ic_ok : R.drawable.ic_cd_dl);
		
		// The network call runs on AppContext's worker so the UI thread does not wait on it;
		// mCurrMusic is read when the runnable runs.
		AppContext.executeThread(new Runnable() {
			@Override
			public void run() {
				mCdApis.updateMusicListenCount(Mp3PlayerActivity.this, mCurrMusic.getId());

			}
		});
	}

	@Override
	public void onPrepared(int maxDuration) {
		// The duration arrives in milliseconds and the bar works in whole seconds, matching
		// onPlaying: 185000 ms gives a max of 185.
		pbPlaying.setMax(maxDuration / 1000);
		pbPlaying.setProgress(0);
		ivPlayerPlayStop.setImageResource(R.drawable.mp3_pause);
		isPlaying = true;
		isPrepared = true;
		getDbHelper().getMp3CacheDao().updateCacheTime(mCurrMusic);
		// The position is saved only once the track is prepared, so a restart resumes at a track
		// that actually loaded.
		SpfUtils.saveInt(mContext, "position", mCurrMusicPos);
	}

	/**
	 * Called by LyricView when a track ends or fails. Without a network connection a failure only
	 * shows the error and playback stops. Otherwise the next track is tried only while one remains
	 * after the current one; the error path does not wrap to the start.
	 */
	@Override
	public void onCompletion(boolean withError, String message) {
		playingMusicCachePath = "";
		if (withError) {
			if (!NetworkUtils.isNetworkAvailable(mContext)) {
				CroutonUtils.showError(this,
						getString(R.string.exception_error_network_not_connected));
				return;
			}
			if (TextUtils.isEmpty(message)) {
				message = String.format(Locale.getDefault(), "《%s》播放失败", mCurrMusic.getTitle());
			}
			synchronized (cdLock) {
				if (mCurrMusicPos < mCdMusics.size() - 1) {
					mCurrMusicPos++;
					playMusic();
				}
			}
			return;
		}
		// Normal completion either advances according to the recycle mode or, while the list
		// screen controls playback, stops and tells it through CdMusicListStopEvent.
		if (isAutoNext) {
			nextMusic(true, true);
		} else {
			EventBus.getDefault().post(new CdMusicListStopEvent(mCurrMusic));
			isPlaying = false;
			lyricView.pause();
			ivPlayerPlayStop.setImageResource(R.drawable.mp3_play);
		}
	}

	/**
	 * Formats elapsed milliseconds as mm:ss with zero padding: 65400 ms becomes 65 s, then 1 min
	 * and 5 s, shown as "01:05". The bar gets whole seconds, the same unit as its max.
	 */
	@Override
	public void onPlaying(int duration) {
		int second = duration / 1000;
		int m = second / 60;
		int s = second % 60;
		tvPlayInterval.setText(new StringBuilder().append(m < 10 ? "0" : "").append(m)
				.append(s < 10 ? ":0" : ":").append(s).toString());
		pbPlaying.setProgress(second);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showLoadingDialog();
		mCurrCd = mRecommendAdapter.getItem(position);
		new CdMusicsTask(this).execute(String.valueOf(mCurrCd.getId()));
	}

	/**
	 * Loads the tracks of mCurrCd. onPreExecute clears the old list and flags so the controls
	 * refuse input until the new list arrives. On success every track gets the CD cover through
	 * setTitleImage, playback starts at index 0, and the title and list are persisted. An empty
	 * result leaves isSelectCd false.
	 */
	class CdMusicsTask extends BusinessTask {

		protected CdMusicsTask(BaseActivity context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			// Resets the lyric view before the old list is dropped, so it does not keep showing
			// the previous CD.
			lyricView.rebackInit();
			isSelectCd = false;
			isPlaying = false;
			mCdMusics = null;
			mCurrMusicPos = 0;
			tvCdIntro.setText(mCurrCd.getName());
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			ApiListEntity<MusicEntity> apiResult = mCdApis.getCDMusics(mContext,
					String.valueOf(mCurrCd.getId()), 0);
			return new SuccessfulTaskResult<List<MusicEntity>>(apiResult.getDataList());
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void taskSuccess(TaskResult result) throws AppException {
			super.taskSuccess(result);

			closeLoadingProgress();
			mCdMusics = (List<MusicEntity>) result.getResult();
			if (mCdMusics != null && mCdMusics.size() != 0) {
				for (MusicEntity temp : mCdMusics) {
					temp.setTitleImage(mCurrCd.getImageUrl());
				}
				isSelectCd = true;
				playMusic();
				SpfUtils.saveString(mContext, "title", mCurrCd.getName());
				saveCdMusics2SP();
			} else {
				CroutonUtils.showError(Mp3PlayerActivity.this, "cd歌曲列表为空");
			}
		}

		@Override
		protected void taskFailed(TaskResult result) throws AppException {
			super.taskFailed(result);
			closeLoadingProgress();
		}

	}

	/**
	 * Fetches the first page of recommended CDs. The result reaches the activity's onSuccess,
	 * which casts params[0] to ApiListEntity.
	 */
	class RecommendCdTask extends BusinessTask {

		protected RecommendCdTask(BaseActivity context, TaskProcessListener processListener) {
			super(context, processListener);
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			return new SuccessfulTaskResult<>(
					mCdApis.getRecommendCds(mContext, 0));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player held by LyricView, stops EventBus delivery and gives audio focus
		// back, undoing the setup from onCreate and initView.
		lyricView.release();
		EventBus.getDefault().unregister(this);
		mAudioManager.abandonAudioFocus(amListener);
	}

	/**
	 * The popup is built once and reused. Measuring its view at build time makes getMeasuredHeight
	 * valid before the first show. A y offset of minus (popup height plus button height) lifts it
	 * from below the anchor to just above it: a 300 px popup over a 60 px button gets −360.
	 */
	private void showRecycleModePop() {
		if (mRecycleModePop == null) {
			View popView = View.inflate(mContext, R.layout.layout_pop_cd_recycle, null);
			mRecycleModePop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popView.findViewById(R.id.pop_recycle_all).setOnClickListener(this);
			popView.findViewById(R.id.pop_recycle_rand).setOnClickListener(this);
			popView.findViewById(R.id.pop_recycle_one).setOnClickListener(this);
			// A transparent background together with setOutsideTouchable lets a tap outside close
			// the popup.
			mRecycleModePop.setBackgroundDrawable(new ColorDrawable(0));
			mRecycleModePop.setTouchable(true);
			mRecycleModePop.setOutsideTouchable(true);
			mRecycleModePop.setFocusable(true);
			UiUtils.measureView(popView);
		}
		mRecycleModePop.showAsDropDown(
				ivCdPlayModel,
				ivCdPlayModel.getWidth() / 2 + 20,
				-mRecycleModePop.getContentView().getMeasuredHeight() - ivCdPlayModel.getHeight());
	}

	/**
	 * Time of ACTION_DOWN on the unlock handle, compared on ACTION_UP.
	 */
	private long pressedTime;
	private TextView tvUnlockHandler;

	/** 长按3秒解除页面锁定 */
	private View.OnTouchListener mUnlockListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressedTime = System.currentTimeMillis();
				startCheck = true;
				tvUnlockHandler.setText("解锁中");
				tvUnlockHandler.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_player_unlock, 0);
				// Drops a message left from an earlier press so only the current press can unlock.
				mHandler.removeMessages(ACTION_LOCK_CHECK);
				mHandler.sendEmptyMessageDelayed(ACTION_LOCK_CHECK, 3000);
				return true;
			case MotionEvent.ACTION_UP:
				startCheck = false;
				if ((System.currentTimeMillis() - pressedTime) > 3000) {
					isLocked = false;
					lockedLayer.setVisibility(View.GONE);
					ivPageLock.setImageResource(R.drawable.ic_player_unlock);
				}
				tvUnlockHandler.setText("长按此处3s解锁");
				tvUnlockHandler.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_player_locked, 0);
				return true;
			}
			return false;
		}
	};

	/**
	 * True only between ACTION_DOWN and ACTION_UP on the unlock handle; mHandler checks it before
	 * unlocking.
	 */
	private boolean startCheck = false;
	private final int ACTION_LOCK_CHECK = 100;
	/**
	 * Created while the activity is built on the main thread, so its messages and view changes run
	 * there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_LOCK_CHECK:
				if (startCheck) {
					startCheck = false;
					isLocked = false;
					lockedLayer.setVisibility(View.GONE);
					ivPageLock.setImageResource(R.drawable.ic_player_unlock);
					tvUnlockHandler.setText("长按此处3s解锁");
					tvUnlockHandler.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_player_locked, 0);
				}
			}
		};
	};

	/**
	 * Handles the list screen's answer to request 100. Type 1 carries a CD, whose tracks are then
	 * fetched. Type 2 carries a ready track list and position, which play at once and are
	 * persisted together with the title.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (100 == requestCode && RESULT_OK == resultCode) {
			if (data != null) {
				int type = data.getIntExtra("type", 0);
				if (1 == type) {
					mCurrCd = data.getParcelableExtra("data");
					showLoadingDialog("歌曲加载中，请稍候...", null);
					// No argument is needed because CdMusicsTask reads mCurrCd, set just above.
					new CdMusicsTask(this).execute();
				} else if (2 == type) {
					isSelectCd = true;
					String title = data.getStringExtra("title");
					tvCdIntro.setText(title);
					mCdMusics = data.getParcelableArrayListExtra("data");
					mCurrMusicPos = data.getIntExtra("position", 0);
					playMusic();
					SpfUtils.saveString(mContext, "title", title);
					saveCdMusics2SP();
				}
			}
		}
	}

	@Override
	public void onComplete(Object... params) throws AppException {

	}

	/**
	 * Toggles the favourite state of mCurrMusic, choosing remove or add from its current flag.
	 * doTask wraps the server's result code as a successful or failed result, or returns null when
	 * there is no response. Only on success are the flag, heart icon, DAO row and saved list
	 * updated together.
	 */
	class FavoriteTask extends BusinessTask {

		protected FavoriteTask(BaseActivity context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			if (mCurrMusic.getIsFavorate()) {
				showLoadingDialog("取消收藏中，请稍候...", this);
			} else {
				showLoadingDialog("添加收藏中，请稍候...", this);
			}
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			DefaultApiEntity apiResult;
			if (mCurrMusic.getIsFavorate()) {
				apiResult = mCdApis.delMusicFavorate(mContext, mCurrMusic.getId());
			} else {
				apiResult = mCdApis.addMusicFavorate(mContext, mCurrMusic.getId());
			}
			closeLoadingProgress();
			// isOk chooses between a successful and a failed result; both carry getResult
			// converted to an Integer.
			return apiResult != null ? (apiResult.isOk() ? new SuccessfulTaskResult<Integer>(
					Integer.valueOf(apiResult.getResult())) : new FailedTaskResult<Integer>(
					Integer.valueOf(apiResult.getResult())))
					: null;
		}

		@Override
		protected void taskSuccess(TaskResult result) throws AppException {
			super.taskSuccess(result);

			mCurrMusic.setIsFavorate(!mCurrMusic.getIsFavorate());
			ivCdCollect.setImageResource(mCurrMusic.getIsFavorate() ? R.drawable.ic_hart_full
					: R.drawable.ic_cd_collect);
			getDbHelper().getMp3CacheDao().updateFavoriteStatu(mCurrMusic.getIsFavorate(),
					mCurrMusic.getId());
			saveCdMusics2SP();
		}

	}

	/**
	 * Receives RecommendCdTask's result. The spinner is hidden, then either the adapter is filled
	 * or the server message is shown.
	 */
	@Override
	public void onSuccess(Object... params) throws AppException {
		if (params != null) {
			@SuppressWarnings("unchecked")
			ApiListEntity<MusicEntity> result = (ApiListEntity<MusicEntity>) params[0];
			findViewById(R.id.mp3_cd_recommend_list_pb).setVisibility(View.GONE);
			if (result.isOk()) {
				mRecommendAdapter.setListData(result.getDataList());
			} else {
				CroutonUtils.showError(this, result.getMsg());
			}
		}
	}

	/**
	 * Hides the spinner so a failed fetch does not leave it spinning.
	 */
	@Override
	public void onFailed(Object... params) throws AppException {
		findViewById(R.id.mp3_cd_recommend_list_pb).setVisibility(View.GONE);
	}

	/**
	 * Download state per music id, where a missing entry reads as −1 (unknown): 1 downloaded, 2 in
	 * progress, 3 failed.
	 */
	private SparseIntArray dlMap = new SparseIntArray();

	private void downloadSuccess(MusicEntity entity) {
		downloadSuccess(entity, null);
	}

	private void downloadSuccess(MusicEntity entity, String msg) {
		if (TextUtils.isEmpty(msg)) {
			msg = "下载完成!";
		}
		showToast(String.format(Locale.getDefault(), "《%s》%s", entity.getTitle(), msg));
		ivCdDownload.setImageResource(R.drawable.ic_ok);
	}

	/**
	 * Decides from dlMap. On an unknown state it asks the cache DAO and remembers a hit as 1. A
	 * download in progress only shows a toast, and a failed state (3) starts a new attempt.
	 */
	private void handleDownload() {
		int statu = dlMap.get(mCurrMusic.getId(), -1);
		if (-1 == statu) {
			if (getDbHelper().getMp3CacheDao().isMusicDownloaded(mCurrMusic.getId())) {
				dlMap.put(mCurrMusic.getId(), 1);
				downloadSuccess(mCurrMusic, "已下载！");
			} else {
				downloadMp3();
			}
		} else if (1 == statu) {
			downloadSuccess(mCurrMusic, "已下载！");
		} else if (2 == statu) {
			Toast.makeText(Mp3PlayerActivity.this, "歌曲下载中，请稍候！", 0).show();
		} else {
			downloadMp3();
		}
	}

	private AsyncHttpClient client;

	/**
	 * dlEntity captures the current track so the callbacks update the track that was requested
	 * even after the user switches. The MP3 is written to its cache path plus ".temp" and renamed
	 * only on success, so an unfinished download never sits at the final cache path.
	 */
	private void downloadMp3() {
		if (client == null)
			client = new AsyncHttpClient();
		final MusicEntity dlEntity = mCurrMusic;
		if (!TextUtils.isEmpty(dlEntity.getUrl())) {
			dlMap.put(mCurrMusic.getId(), 2);
			showToast("开始下载：" + mCurrMusic.getTitle());
			client.get(dlEntity.getUrl(),
					new FileAsyncHttpResponseHandler(new File(dlEntity.getCacheMusicPath()
							+ ".temp")) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, File mp3File) {
							LogUtils.d(TAG, "downloadMp3 -> onSuccess : " + dlEntity.getTitle());
							mp3File.renameTo(new File(mp3File.getAbsolutePath().replace(
									".temp", "")));
							dlMap.put(dlEntity.getId(), 1);
							getDbHelper().getMp3CacheDao()
									.markMusicDownloaded(dlEntity.getId());
							dlEntity.setDownloadStatu(1);
							// The success message and icon are shown only if the finished track is
							// still the one on screen; dlMap and the DAO are updated either way.
							if (mCurrMusic.getId() == dlEntity.getId()) {
								downloadSuccess(mCurrMusic);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, File file) {
							LogUtils.d(TAG, "downloadMp3 -> onFailure : " + dlEntity.getTitle()
									+ ", " + statusCode);
							dlMap.put(dlEntity.getId(), 3);
							if (mCurrMusic.getId() == dlEntity.getId()) {
								CroutonUtils.showError(Mp3PlayerActivity.this, String.format(
										Locale.getDefault(), "《%s》%s", dlEntity.getTitle(), "下载失败！"));
							}
						}
					});
		} else {
			LogUtils.d(TAG, "歌曲地址为空");
			dlMap.put(dlEntity.getId(), 3);
			CroutonUtils.showError(Mp3PlayerActivity.this, String.format(Locale.getDefault(),
					"《%s》%s", dlEntity.getTitle(), "下载失败，歌曲地址为空！"));
		}
		// The lyric file downloads independently of the MP3, even when the MP3 URL was empty. A
		// failed lyric download leaves no trace beyond the temp file.
		if (!TextUtils.isEmpty(dlEntity.getContentImage())) {
			client.get(dlEntity.getContentImage(), new FileAsyncHttpResponseHandler(new File(
					dlEntity.getCacheLyricPath() + ".temp")) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, File lyricFile) {
					lyricFile.renameTo(new File(lyricFile.getAbsolutePath().replace(
							".temp", "")));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				}

			});
		} else {
			LogUtils.d(TAG, "歌词地址为空");
		}
	}

	/**
	 * Runs on the main thread. musicId −100 marks a request to play the track at musicPos. Any
	 * other id resets the download icon if it is the current track, forgets its dlMap state, and
	 * removes it from the list and the saved copy; mCurrMusicPos is left as it is.
	 */
	public void onEventMainThread(LocalMp3DelEvent event) {
		if (event.musicId != -100) {
			if (mCurrMusic.getId() == event.musicId) {
				ivCdDownload.setImageResource(R.drawable.ic_cd_dl);
			}
			dlMap.delete(event.musicId);
			synchronized (cdLock) {
				if (mCdMusics == null) {
					return;
				}
				int index = 0;
				for (MusicEntity e : mCdMusics) {
					if (event.musicId == e.getId()) {
						break;
					}
					index++;
				}
				if (index < mCdMusics.size()) {
					mCdMusics.remove(index);
					saveCdMusics2SP();
				}
			}
		} else {
			mCurrMusicPos = event.musicPos;
			playMusic();
		}
	}

	/**
	 * Lets the list screen drive playback and turns off auto-advance. The shown title identifies
	 * the current list: when it matches, the existing list plays at the new position; otherwise
	 * the event's list replaces it and is persisted with the title.
	 */
	public void onEventMainThread(CdMusicListPlayEvent event) {
		mCurrMusicPos = event.musicPos;
		this.isAutoNext = false;
		if (!event.isPlay) {
			isPlaying = false;
			lyricView.pause();
			ivPlayerPlayStop.setImageResource(R.drawable.mp3_play);
		} else {
			isPlaying = true;
			ivPlayerPlayStop.setImageResource(R.drawable.mp3_pause);
			this.isSelectCd = true;
			String title = event.title;
			String mCurrTitle = this.tvCdIntro.getText().toString();
			if (mCurrTitle.equals(title)) {
				playMusic();
			} else {
				tvCdIntro.setText(title);
				mCdMusics = event.getmSongData();
				playMusic();
				SpfUtils.saveString(mContext, "title", title);
				saveCdMusics2SP();
			}
		}
	}

	/**
	 * Restores automatic advance once the list screen closes.
	 */
	public void onEventMainThread(CdMusicListCloseEvent event) {
		this.isAutoNext = true;
	}

	/**
	 * Stores the list as JSON under "data", which initCacheData reads on the next start. It is
	 * called after every change to the list, including favourite flags, so the cache stays in
	 * step.
	 */
	private void saveCdMusics2SP() {
		try {
			SpfUtils.saveString(mContext, "data", JsonUtils.toJSONString(mCdMusics));
		} catch (AppException e) {
			e.printStackTrace();
		}
	}

	/** 播放相关End */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While locked, the back key is consumed so the screen cannot be left; every other key
		// takes the normal path.
		if (KeyEvent.KEYCODE_BACK == keyCode && isLocked) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected int getMenuTitleResId() {
		return 0;
	}

	/**
	 * Ignores focus changes until a track is prepared. A temporary or permanent loss pauses only
	 * if playing, and a regained focus resumes playback.
	 */
	private AudioManager.OnAudioFocusChangeListener amListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			LogUtils.d(TAG, "-->onAudioFocusChange() : " + focusChange);
			if(!isPrepared){
				return;
			}
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS:
				if (isPlaying) {
					isPlaying = false;
					lyricView.pause();
					ivPlayerPlayStop.setImageResource(R.drawable.ic_player_play);
				}
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				isPlaying = true;
				lyricView.play();
				ivPlayerPlayStop.setImageResource(R.drawable.ic_player_stop);
				break;
			}

		}
	};
	
}
