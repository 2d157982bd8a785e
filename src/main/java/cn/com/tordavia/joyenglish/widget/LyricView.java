/*
 * A LinearLayout widget that inflates a three-page ViewPager (album art with a loading spinner, a
 * lyric list and a song list) and drives one static MediaPlayer that all instances share.
 * setMusicDataAndPlay resets the player, sets its source from a cached file or the track URL and
 * prepares it asynchronously. It also starts a background lyric download whose result comes back
 * to the UI thread as mHandler messages, and the downloaded file is parsed into parallel time and
 * text lists. Once onPrepared fires, the handler runs self-reposting loops: every 500 ms it
 * advances the highlighted lyric and scrolls the song list, and every 1000 ms it reports the play
 * position to the callback. The player callbacks and the handler share isPrepared, isDefLyric,
 * lyricPos and mCurrMusicData, so setMusicDataAndPlay must be called before play or pause do
 * anything.
 */
package cn.com.tordavia.joyenglish.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.BaseListAdapter;
import cn.com.tordavia.joyenglish.entity.net.MusicEntity;
import cn.com.tordavia.joyenglish.event.LocalMp3DelEvent;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.net.BaseTask;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.widget.pageIndicator.CirclePageIndicator;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * CD播放页的歌词展示的控件，包含顶部一行标题内容；三页内容；最下方的页面指示器
 * ，功能包含： 1.加载并展示MP3，歌词 2.单个音频文件播放、单个音频播放完成时的回调接口
 * 3.切换三页内容展示 4.播放歌词展示
 */
public class LyricView extends LinearLayout implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener {
	private final String TAG = "LyricView";

	// 上下文对象
	private BaseActivity mContext;
	// 显示歌曲名称
	private TextView tvMusicName;
	// 专辑图片
	private ImageView ivMusicPic;
	// 音频播放状态监听器
	private MusicPlayStatuCallBack mMusicCallback;
	/**
	 * Rotating animation on the album image while audio plays; it is cleared on pause, completion,
	 * release and every track change.
	 */
	private Animation mRotateAnim;
	// 加载音频时的等待显示控件
	private ProgressBar pbMusicLoading;
	// 歌词加载时的提示
	private TextView tvLyricWarning;
	// 切换CD页面的控件对象
	private ViewPager vpContent;
	/**
	 * Bound to vpContent; page changes reach onPageSelected through this indicator's listener.
	 */
	private CirclePageIndicator vpIndicator;
	// 歌词展示列表
	private ListView lvLyricContent;
	/**
	 * Lyric lines, index-aligned with lyricTimeList; for plain-text lyrics every matching time is
	 * 0.
	 */
	private List<String> lyricTextList;
	private BaseListAdapter<String> lyricAdapter;
	// 音频播放器
	private static MediaPlayer mediaPlayer;
	// mediaPlayer是否准备好
	private boolean isPrepared = false;
	// 当前播放的音频的歌词内容是否是默认格式
	private boolean isDefLyric = false;
	// 当前歌词位置
	private int lyricPos = 0;
	/**
	 * Index of the current track in mCdMusicsList, found by id in refreshCDMusicDateList and used
	 * to decide when the song-list scroll loop stops.
	 */
	private int musicPos = 0;
	// 当前播放的音频数据
	private MusicEntity mCurrMusicData;
	// 歌词时间列表
	private List<Integer> lyricTimeList;

	// 播放列表展示
	private ListView lvSongListContent;
	private List<MusicEntity> mCdMusicsList;
	private BaseListAdapter<MusicEntity> songAdapter;
	/**
	 * Written by the song adapter whenever it draws the row of the current track.
	 */
	private int musicCurrPos = -1;
	private TextView tvSongListWarning;
	/**
	 * Supplied from outside through setLyricHandler; onPageSelected dereferences it, so it must be
	 * set before the first page change.
	 */
	private ImageView ivLyricHandler;

	/**
	 * Message codes for mHandler. The lyric file and failure codes are posted from the download
	 * callbacks, and the refresh codes re-post themselves as polling loops.
	 */
	private final int ACTION_LOAD_LYRIC = 1;
	private final int ACTION_LOAD_LYRIC_FILE = 2;
	private final int ACTION_LOAD_LYRIC_FAIED = 3;
	private final int ACTION_REFRESH_LYRIC = 10;
	private final int ACTION_REBACK_PLAYPOS = 11;
	private final int ACTION_REFRESH_MUSIC_LIST = 12;

	public interface MusicPlayStatuCallBack {
		/**
		 * 指定音频加载完毕准备播放时的回调接口
		 */
		void onPrepared(int duration);

		/**
		 * 指定音频播放完成时的回调接口
		 * 
		 * @param isLoadFail
		 *            是否加载失败
		 */
		void onCompletion(boolean isLoadFail, String msg);

		/**
		 * 播放进度刷新的回调接口
		 */
		void onPlaying(int playPostion);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so messages
	 * posted from the download callback run there and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_LOAD_LYRIC:
				loadLyric();
				break;
			case ACTION_LOAD_LYRIC_FILE:
				// Reads the cache path that the download task renamed its temp file to.
				loadSdcardLyric(new File(mCurrMusicData.getCacheLyricPath()));
				break;
			case ACTION_LOAD_LYRIC_FAIED:
				tvLyricWarning.setText("歌词加载失败");
				break;
			case ACTION_REFRESH_LYRIC:
				refreshLyric();
				break;
			// Position loop: while a callback is set, it reports the position and re-posts itself
			// every second, stopping once the position equals the duration.
			case ACTION_REBACK_PLAYPOS:
				if (mMusicCallback != null) {
					int duration = mediaPlayer.getCurrentPosition();
					// 播放完成时不再递归刷新
					if (duration != mediaPlayer.getDuration()) {
						mMusicCallback.onPlaying(duration);
						sendEmptyMessageDelayed(ACTION_REBACK_PLAYPOS, 1000);
					}
				}
				break;
			case ACTION_REFRESH_MUSIC_LIST:
				refreshCDMusicDateList();
				break;
			}
		}
	};

	/**
	 * The context must be a BaseActivity, because initView casts it.
	 */
	public LyricView(Context context) {
		super(context);
		initView(context);
	}

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Inflates the frame and the three pages without attaching them, then hands the pages to the
	 * pager in the order CD (0), lyric (1), song list (2); switchPage and onPageSelected depend on
	 * the lyric page being index 1.
	 */
	private void initView(Context context) {
		mContext = (BaseActivity) context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.widget_lyric,
				LyricView.this, false);
		// 标题
		tvMusicName = (TextView) contentView
				.findViewById(R.id.widget_lyric_name_tv);
		// 内容切换页
		vpContent = (ViewPager) contentView
				.findViewById(R.id.widget_lyric_viewPager);
		// 底部指示器
		vpIndicator = (CirclePageIndicator) contentView
				.findViewById(R.id.widget_lyric_indicator);

		// 专辑图片
		mRotateAnim = AnimationUtils.loadAnimation(context,
				R.anim.rotate_repeat);
		View cdView = inflater.inflate(R.layout.layout_player_lycir_cd,
				LyricView.this, false);
		ivMusicPic = (ImageView) cdView.findViewById(R.id.music_pic_iv);
		pbMusicLoading = (ProgressBar) cdView
				.findViewById(R.id.music_loading_pb);

		// 歌词
		View lyricView = inflater.inflate(R.layout.layout_player_lycir_text,
				LyricView.this, false);
		tvLyricWarning = (TextView) lyricView
				.findViewById(R.id.lycir_text_warning_tv);
		lvLyricContent = (ListView) lyricView
				.findViewById(R.id.lycir_text_lv);
		// Only timed lrc lyrics enlarge the row at lyricPos to size 22; all other rows, and every
		// row of plain-text lyrics, use 17.
		lyricAdapter = new BaseListAdapter<String>(context) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tVlyricTxt;
				if (convertView == null) {
					tVlyricTxt = (TextView) View.inflate(mContext,
							R.layout.item_lyric_text, null);
				} else {
					tVlyricTxt = (TextView) convertView;
				}
				tVlyricTxt.setText(getItem(position));
				tVlyricTxt.setTextSize((lyricPos == position && isDefLyric) ? 22
						: 17);
				return tVlyricTxt;
			}
		};
		lvLyricContent.setAdapter(lyricAdapter);

		View songView = inflater.inflate(
				R.layout.layout_player_cd_song_list, LyricView.this, false);
		tvSongListWarning = (TextView) songView
				.findViewById(R.id.lycir_cd_song_text_warning_tv);
		// 播放列表
		lvSongListContent = (ListView) songView
				.findViewById(R.id.lycir_cd_song_lv);
		// getView reads mCurrMusicData, and list data are only set from setMusicDataAndPlay after
		// it assigns that field.
		songAdapter = new BaseListAdapter<MusicEntity>(context) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView item;
				if (convertView == null) {
					item = (TextView) View.inflate(mContext,
							R.layout.item_cd_song, null);
				} else {
					item = (TextView) convertView;
				}
				item.setText(getItem(position).getTitle());
				if (mCurrMusicData.getId() == getItem(position).getId()) {
					item.setTextColor(LyricView.this.getResources().getColor(R.color.gold));
					musicCurrPos = position;
				} else {
					item.setTextColor(LyricView.this.getResources().getColor(R.color.white));
				}
				return item;
			}
		};
		lvSongListContent.setAdapter(songAdapter);
		lvSongListContent.setOnItemClickListener(this);

		// 适配器加入三页
		vpContent.setAdapter(new LyricPagerAdapter(cdView, lyricView, songView));
		vpIndicator.setRadius(10f);
		vpIndicator.setViewPager(vpContent);
		// Page selection is delivered to onPageSelected, which swaps the lyric icon.
		vpIndicator.setOnPageChangeListener(this);

		// Clears any children inflated from XML so only the content frame remains.
		removeAllViews();
		addView(contentView);
	}

	/**
	 * Holds the three prebuilt pages; instantiateItem adds the stored view and destroyItem removes
	 * it, so pages are never recreated and keep their scroll state. isViewFromObject compares by
	 * identity because the key is the view itself.
	 */
	class LyricPagerAdapter extends PagerAdapter {
		private List<View> pagerViews = new ArrayList<View>();

		public LyricPagerAdapter(View... itemViews) {
			if (itemViews != null) {
				for (View itemView : itemViews) {
					pagerViews.add(itemView);
				}
			}
		}

		@Override
		public int getCount() {
			return pagerViews.size();
		}

		View getItem(int position) {
			return pagerViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = getItem(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(getItem(position));
		}
	}

	/****************************************************************************
	 * 接口部分
	 ****************************************************************************/

	// 切换页面
	public void switchPage() {
		// Goes to the lyric page from any other page and to the CD page from the lyric page; for
		// example, page 2 leads to page 1.
		vpContent.setCurrentItem(1 != vpContent.getCurrentItem() ? 1 : 0, true);
	}

	public void setMusicPlayCallBack(MusicPlayStatuCallBack callback) {
		this.mMusicCallback = callback;
	}

	public void setLyricHandler(ImageView handler) {
		ivLyricHandler = handler;
	}

	/**
	 * 设置音频列表数据
	 * 
	 * @param musicList
	 */
	public void setMusicDateList(List<MusicEntity> musicList) {
		// Only swaps the reference; the rows are bound later by loadCDMusicDateList.
		mCdMusicsList = musicList;
		mHandler.sendEmptyMessage(ACTION_REFRESH_MUSIC_LIST);
	}

	/**
	 * 传入当前播放音频的数据并开始播放
	 * 
	 * @param entity
	 */
	public void setMusicDataAndPlay(MusicEntity entity) {
		mCurrMusicData = entity;
		tvMusicName.setText(entity.getTitle());
		String showImageUrl = entity.getImage();
		if (TextUtils.isEmpty(showImageUrl)) {
			ImageLoaderHelper.displayImage(
					ivMusicPic,
					ImageLoaderHelper.getDrawableUri(mContext,
							R.drawable.cd_default));
		} else {
			ImageLoaderHelper.displayImage(ivMusicPic, showImageUrl);
		}

		pbMusicLoading.setVisibility(View.VISIBLE);

		// 释放资源
		mHandler.removeMessages(ACTION_REFRESH_LYRIC);
		// Cancels the previous track's polling loops so they do not query the player while it is
		// reset.
		mHandler.removeMessages(ACTION_REFRESH_MUSIC_LIST);
		mHandler.removeMessages(ACTION_REBACK_PLAYPOS);
		ivMusicPic.clearAnimation();
		// The first call creates the player and registers this view for its callbacks; later calls
		// stop and reset it to the idle state so a new data source can be set.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		} else {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
		}

		// Stays false until onPrepared, so play() and refreshLyric are no-ops meanwhile.
		isPrepared = false;
		// 加载音频文件
		try {
			File cacheFile = new File(entity.getCacheMusicPath());
			LogUtils.d(TAG, "song url : " + mCurrMusicData.getUrl());
			LogUtils.d(TAG, "cache song path : " + cacheFile.getAbsolutePath());

			// With no audio URL, the callback gets a completion with a message and the method
			// returns before the song list and lyrics load; isPrepared stays false.
			if (TextUtils.isEmpty(mCurrMusicData.getUrl())) {
				if (mMusicCallback != null) {
					mMusicCallback.onCompletion(false, String.format(
							"《%s》歌词地址为空!",
							mCurrMusicData.getTitle()));
				}
				return;
			}

			// 待播放的音频有缓存文件
			if (cacheFile.exists()) {
				// A cached copy is played in preference to streaming.
				mediaPlayer.setDataSource(mContext, Uri.fromFile(cacheFile));
			} else {
				// Encodes spaces and apostrophes only, for example "a b's.mp3" becomes
				// "a%20b%27s.mp3".
				mediaPlayer.setDataSource(entity.getUrl().replace(" ", "%20")
						.replace("'", "%27"));
			}
			// Returns at once; playback actually begins in onPrepared.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// A failing data source is only printed, and the song list and lyrics still load.
			e.printStackTrace();
		}

		// 加载播放列表
		loadCDMusicDateList();
		// 加载歌词
		loadLyric();
		// 播放
		play();
	}

	/**
	 * Requires isPrepared, so the call at the end of setMusicDataAndPlay normally does nothing and
	 * onPrepared performs the start.
	 */
	public void play() {
		LogUtils.d(TAG, "--> play()");
		if (mediaPlayer != null && isPrepared) {
			mediaPlayer.start();
			ivMusicPic.startAnimation(mRotateAnim);
			mHandler.sendEmptyMessage(ACTION_REFRESH_MUSIC_LIST);
		}
	}

	/**
	 * Cancels only the song-list loop; the lyric and position loops keep their pending messages.
	 */
	public void pause() {
		LogUtils.d(TAG, "--> pause()");
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			ivMusicPic.clearAnimation();
			mHandler.removeMessages(ACTION_REFRESH_MUSIC_LIST);
		}
	}

	/**
	 * Releases the shared player and nulls it, so play and pause do nothing until
	 * setMusicDataAndPlay builds a new player.
	 */
	public void release() {
		// 释放资源
		mHandler.removeMessages(ACTION_REFRESH_LYRIC);
		mHandler.removeMessages(ACTION_REFRESH_MUSIC_LIST);
		mHandler.removeMessages(ACTION_REBACK_PLAYPOS);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		ivMusicPic.clearAnimation();
		mediaPlayer = null;
	}

	/****************************************************************************
	 * 接口部分
	 ****************************************************************************/
	// 重置初始化
	public void rebackInit() {
		// 释放资源
		mHandler.removeMessages(ACTION_REFRESH_LYRIC);
		mHandler.removeMessages(ACTION_REFRESH_MUSIC_LIST);
		mHandler.removeMessages(ACTION_REBACK_PLAYPOS);
		// Only a playing player is stopped and reset; a paused one is left in its state, but
		// isPrepared is still cleared.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
		isPrepared = false;

		// 初始化页面
		ivMusicPic.clearAnimation();

		lyricAdapter.setListData(null);
		tvMusicName.setText("");
		ivMusicPic.setImageResource(R.drawable.cd_default);

		tvLyricWarning.setText("数据加载中，请稍候...");
		// 0 is View.VISIBLE.
		tvLyricWarning.setVisibility(0);
	}

	/****************************************************************************
	 * 歌词加载部分
	 ****************************************************************************/

	/**
	 * 歌词加载入口
	 */
	private void loadLyric() {
		// The lyric address comes from getContentImage.
		String lyricUrl = mCurrMusicData.getContentImage();
		LogUtils.d(TAG, "lyric url : " + lyricUrl);
		tvLyricWarning.setVisibility(0);
		if (TextUtils.isEmpty(lyricUrl)) {
			tvLyricWarning.setText("没有歌词");
		} else {
			// 重置页面
			lyricPos = 0;
			File lyricFile = new File(mCurrMusicData.getCacheLyricPath());
			LogUtils.d(TAG, "lyric cachePath : " + lyricFile.getAbsolutePath());

			tvLyricWarning.setText("歌词加载中，请稍候...");
			lyricAdapter.setListData(null);
			// 歌词有两种，一种是lrc格式，另外一种是纯文本
			isDefLyric = isLyric(lyricUrl);
			// 重新下载歌词
			if (lyricUrl.endsWith("/") || !lyricUrl.startsWith("http://")) {
				tvLyricWarning.setText("歌词地址错误");
			} else {
				// Downloads in the background to the cache path taken from the entity.
				new LyricDlTask().execute(lyricUrl,
						lyricFile.getAbsolutePath());
			}
		}
	}

	// 判断歌词地址是否为lrc格式
	private boolean isLyric(String lyricUrl) {
		boolean result = false;
		try {
			// 去掉?后面的字段
			lyricUrl = lyricUrl.contains("?") ? lyricUrl.substring(0,
					lyricUrl.indexOf("?")) : lyricUrl;
			result = lyricUrl.endsWith(".lrc");
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * SyncHttpClient blocks the background thread until the response handler finishes; the body is
	 * written to the cache path plus ".temp" and renamed on success, so the reader never sees a
	 * partly written file.
	 */
	class LyricDlTask extends BaseTask<String, String, Void> {
		@Override
		protected Void doInBackground(String... params) {
			String url = params[0];
			// A changing "_dc" timestamp is appended so every request URL differs and no cached
			// copy is returned.
			SyncHttpClient client = new SyncHttpClient();
			// 防止缓存
			client.get(url + "&_dc=" + System.currentTimeMillis(),
					new FileAsyncHttpResponseHandler(new File(params[1]
							+ ".temp")) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								File file) {
							LogUtils.d(TAG, "download lyric onSuccess!!");
							// Removes ".temp" to reach the path that loadSdcardLyric reads.
							File localMusicCacheFile = new File(file
									.getAbsolutePath().replace(".temp", ""));
							file.renameTo(localMusicCacheFile);
							mHandler.sendEmptyMessage(ACTION_LOAD_LYRIC_FILE);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, File file) {
							LogUtils.d(TAG, "download lyric onFailure : "
									+ statusCode);
							mHandler.sendEmptyMessage(ACTION_LOAD_LYRIC_FAIED);
						}
					});
			return null;
		}

	}

	/**
	 * 加载sdcard缓存的lyric数据至lyric列表
	 * 
	 * @param lyricFile
	 *            缓存的lyric文件
	 */
	private void loadSdcardLyric(File lyricFile) {
		// Fresh lists on each load, so the previous track's timings are not mixed in.
		lyricTimeList = new ArrayList<Integer>();
		lyricTextList = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(lyricFile), "utf-8"));
			String tempLine;
			while ((tempLine = reader.readLine()) != null) {
				// 纯文本歌词，逐行加入
				if (!isDefLyric) {
					// Plain text keeps every line, even blank ones, with time 0; refreshLyric
					// never advances it because isDefLyric is false.
					lyricTimeList.add(0);
					lyricTextList.add(tempLine);
					continue;
				}
				// 标准格式的Lrc歌词，eg :[00:12.00]Let it go
				if (tempLine.matches("^\\[\\d{1,2}:\\d{1,2}\\.\\d{1,3}\\][\\s|\\S]*$")) {
					// 时间处理
					String[] times = tempLine.substring(1,
							tempLine.indexOf("]")).split(":");

					// Example "[01:12.50]Hi": 1*60000 + 12*1000 + 50*10 = 72500 ms. A three-digit
					// fraction such as 123 gives 1230, which is over 1000, so it becomes 123.
					int position = Integer.parseInt(times[0]) * 60 * 1000;
					String[] secondNums = times[1].split("\\.");
					// 秒数
					position += Integer.parseInt(secondNums[0]) * 1000;
					// 毫秒数
					int miniSecond = Integer.parseInt(secondNums[1]) * 10;
					if (miniSecond > 1000) {
						miniSecond = miniSecond / 10;
					}
					position += miniSecond;

					// 歌词处理
					String itemLyricText = tempLine.substring(
							tempLine.indexOf("]") + 1).trim();
					// Timed lines with no text after the tag are dropped, keeping both lists
					// aligned.
					if (!TextUtils.isEmpty(itemLyricText)) {
						lyricTimeList.add(position);
						lyricTextList.add(itemLyricText);
					}
				}
			}
			if (lyricTextList.size() == 0) {
				tvLyricWarning.setText("没有歌词");
				tvLyricWarning.setVisibility(0);
			} else {
				// 8 is View.GONE.
				tvLyricWarning.setVisibility(8);
				lyricAdapter.setListData(lyricTextList);
				lvLyricContent.smoothScrollToPosition(0);
				// Starts the lyric loop, which returns at once unless the player is already
				// prepared; onPrepared starts it again otherwise.
				mHandler.sendEmptyMessage(ACTION_REFRESH_LYRIC);
			}
		} catch (Exception e) {
			// Any read or number-parse error shows the failure text.
			LogUtils.w(TAG, e.getMessage());
			mHandler.sendEmptyMessage(ACTION_LOAD_LYRIC_FAIED);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	// 播放列表展示
	private void loadCDMusicDateList() {
		tvSongListWarning.setVisibility(8);
		songAdapter.setListData(mCdMusicsList);
	}

	// 刷新歌词展示
	private void refreshLyric() {
		// Only prepared playback with non-empty timed lyrics is tracked.
		if (!isPrepared || !isDefLyric || lyricTextList == null
				|| lyricTextList.size() == 0) {
			return;
		}

		int duration = mediaPlayer.getCurrentPosition();
		// 播放完成|歌词播放完成时不再递归刷新
		if (duration == mediaPlayer.getDuration()
				|| lyricPos == lyricAdapter.getCount() - 1) {
			return;
		}

		// Re-posts before advancing, so the loop advances at most one line per 500 ms tick; lines
		// closer together than that catch up over later ticks.
		mHandler.sendEmptyMessageDelayed(ACTION_REFRESH_LYRIC, 500);
		// lyricPos + 1 is in range because the last-line case returned above.
		if (lyricTimeList.get(lyricPos + 1) <= duration) {
			lyricPos = lyricPos >= lyricAdapter.getCount() - 1 ? lyricPos
					: lyricPos + 1;
			lyricAdapter.notifyDataSetChanged();

			// 已到最后一句歌词时，不再刷新
			if (lyricPos == lyricAdapter.getCount() - 1) {
				mHandler.removeMessages(ACTION_REFRESH_LYRIC);
				return;
			}
			// 可见区域的正中间位置
			int firstItemPos = lvLyricContent.getFirstVisiblePosition();
			int lastItemPos = lvLyricContent.getLastVisiblePosition();
			int lvMiddlePos = (firstItemPos + lastItemPos) / 2;
			if (lyricPos > lvMiddlePos) {
				// 显示在最正中间偏后一位
				lvLyricContent.smoothScrollToPositionFromTop(lyricPos
						- lvMiddlePos + firstItemPos + 1, 0);
			} else if (lyricPos < firstItemPos) {
				lvLyricContent.smoothScrollToPositionFromTop(lyricPos - 1, 0);
			}

		}
	}

	// 刷新音频展示
	private void refreshCDMusicDateList() {
		// Lists of five or fewer rows never scroll, and the loop also ends when the current track
		// sits three rows from the end.
		if (mCdMusicsList == null || mCdMusicsList.size() == 0
				|| songAdapter.getCount() <= 5) {
			return;
		}
		// 当前播放的音频已在列表末尾附近时，不再滚动
		if (musicPos == songAdapter.getCount() - 3) {
			return;
		}
		// 不间断刷新
		mHandler.sendEmptyMessageDelayed(ACTION_REFRESH_MUSIC_LIST, 500);

		// If no id matches, musicPos keeps its previous value.
		for (int i = 0; i < mCdMusicsList.size(); i++) {
			if (mCdMusicsList.get(i).getId() == mCurrMusicData.getId()) {
				musicPos = i;
				break;
			}
		}
		songAdapter.notifyDataSetChanged();

		// 当前播放的音频已在列表末尾附近时，不再滚动
		if (musicPos == songAdapter.getCount() - 3) {
			mHandler.removeMessages(ACTION_REFRESH_MUSIC_LIST);
			return;
		}

		// Example: with 10 rows and the track at index 4, row 3 is scrolled to the top and the
		// loop is cancelled, so the scroll happens once.
		if (musicPos > 1) {
			LogUtils.d(TAG, String.valueOf(musicPos));
			lvSongListContent.smoothScrollToPositionFromTop(musicPos - 1, 0);
			mHandler.removeMessages(ACTION_REFRESH_MUSIC_LIST);
		}

	}

	/****************************************************************************
	 * 音频播放回调部分
	 ****************************************************************************/
	@Override
	public void onPrepared(MediaPlayer mp) {
		LogUtils.d(TAG, "--> onPrepared()");
		// Setting this flag lets play() and refreshLyric act, and this method also starts all
		// three polling loops.
		isPrepared = true;
		// 自动播放
		mediaPlayer.start();
		ivMusicPic.startAnimation(mRotateAnim);
		mHandler.sendEmptyMessage(ACTION_REFRESH_LYRIC);
		mHandler.sendEmptyMessage(ACTION_REFRESH_MUSIC_LIST);
		mHandler.sendEmptyMessage(ACTION_REBACK_PLAYPOS);
		pbMusicLoading.setVisibility(8);
		if (mMusicCallback != null) {
			mMusicCallback.onPrepared(mediaPlayer.getDuration());
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LogUtils.d(TAG, "--> onCompletion()");
		ivMusicPic.clearAnimation();
		// Resetting here lets the next lyric load start highlighting from the first line.
		lyricPos = 0;
		if (mMusicCallback != null) {
			// A completion without preparation is reported as a load failure.
			mMusicCallback.onCompletion(!isPrepared, "");
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtils.w(TAG, "--> onError() : what= " + what + ", extra=" + extra);
		// Returning false makes MediaPlayer call onCompletion, which reports the failure through
		// the callback.
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int pos) {
		// Page 1 is the lyric page, so its icon shows as selected only there.
		LogUtils.d(TAG, "--> onPageSelected() : " + pos);
		ivLyricHandler
				.setImageResource(pos == 1 ? R.drawable.ic_lyric_selcted
						: R.drawable.ic_player_music_lyric);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Posts the tapped row's position on the default EventBus; the subscriber decides what to
		// do with it.
		EventBus.getDefault().post(new LocalMp3DelEvent(new Integer(position)));
	}

}
