/*
 * A custom LinearLayout that plays one song at a time through a MediaPlayer shared by every
 * instance, and pages between rotating cover art and a song list. setMusicDataAndPlay resets the
 * player, points it at a cached file or the remote URL and prepares it asynchronously. It also
 * fills the song list and starts a background lyric download. onPrepared starts playback and
 * begins three repeating Handler loops: lyric highlighting, song-list scrolling and position
 * callbacks. Every downloaded-lyric and timer step goes through mHandler, so parsing and view
 * updates happen on the thread that built the view.
 */
package cn.com.tordavia.joyenglish.ui.vip.entity;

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
 * The view acts as its own player, pager-page and song-list listener, so each callback reads and
 * writes the same fields below.
 */
public class LyricView2 extends LinearLayout implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener {
	
	private final String TAG = "LyricView";
	
	/* Context and Data */
	private BaseActivity mContext;
	/**
	 * Receives the duration once prepared, the current position about once a second, and a
	 * completion or failure notice.
	 */
	private MusicPlayStatuCallBack mMusicCallback;
	
	/**
	 * The song last passed to setMusicDataAndPlay. loadLyric, the song adapter and
	 * refreshCDMusicDateList all read it, so they expect that call to have happened first.
	 */
	private MusicEntity mCurrMusicData;
	/**
	 * Set by setMusicDateList; refreshCDMusicDateList searches it for the entry whose id matches
	 * mCurrMusicData.
	 */
	private List<MusicEntity> mCdMusicsList;

	private int mLen;
	
	/**
	 * Static, so all instances share one player. release() sets it to null, and the next
	 * setMusicDataAndPlay builds a fresh player and registers listeners again.
	 */
	private static MediaPlayer mediaPlayer;
	/**
	 * isPrepared is true from onPrepared until the next reset and gates play() and refreshLyric.
	 * isDefLyric is true for .lrc URLs and switches the parser to timestamps and enables the
	 * enlarged highlight.
	 */
	private boolean isPrepared = false, isDefLyric = false;
	/**
	 * lyricPos is the highlighted lyric index, musicPos is the index of the playing song in
	 * mCdMusicsList, and musicCurrPos is written whenever the song adapter binds the playing row.
	 */
	private int lyricPos = 0, musicPos = 0,musicCurrPos = -1;
	
	
	/********************* View **********************/
	private TextView tvMusicName;
	
	/**
	 * Supplied by the host through setLyricHandler; onPageSelected swaps its drawable, so it must
	 * be set before the user swipes.
	 */
	private ImageView ivLyricHandler;
	
	private ViewPager vpContent;
	private CirclePageIndicator vpIndicator;
	
	private ImageView ivMusicPic;
	
	/**
	 * Repeating rotation applied to the cover while audio plays and cleared on pause, completion
	 * and reset.
	 */
	private Animation mRotateAnim;
	private ProgressBar pbMusicLoading;

	private TextView tvLyricWarning;
	private ListView lvLyricContent;
	private BaseListAdapter<String> lyricAdapter;
	/**
	 * lyricTextList and lyricTimeList are parallel: the same index holds a line and its start time
	 * in milliseconds.
	 */
	private List<String> lyricTextList;
	private List<Integer> lyricTimeList;
	
	private TextView tvSongListWarning;
	private ListView lvSongListContent;
	private BaseListAdapter<MusicEntity> songAdapter;
	
	
	/********************* Handler **********************/
	private final int ACTION_LOAD_LYRIC = 0X01;
	/**
	 * Posted from the download callbacks, which run on the background task thread, so the file is
	 * parsed back on the Handler's thread.
	 */
	private final int ACTION_LOAD_LYRIC_FILE = 0X02;
	private final int ACTION_LOAD_LYRIC_FAIED = 0X03;
	
	/**
	 * These three codes drive self-reposting loops; setMusicDataAndPlay, rebackInit and release
	 * remove all three before changing the player.
	 */
	private final int ACTION_REFRESH_LYRIC = 10;
	private final int ACTION_REBACK_PLAYPOS = 11;
	private final int ACTION_REFRESH_MUSIC_LIST = 12;
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case ACTION_LOAD_LYRIC:
					loadLyric();
					break;
				case ACTION_LOAD_LYRIC_FILE:
					// The cache path is read again here, so it must still match the path the
					// download task renamed the file to.
					loadSdcardLyric(new File(mCurrMusicData.getCacheLyricPath()));
					break;
				case ACTION_LOAD_LYRIC_FAIED:
					tvLyricWarning.setText("歌词加载失败");
					break;
					
				case ACTION_REFRESH_LYRIC:
					refreshLyric();
					break;
				case ACTION_REFRESH_MUSIC_LIST:
					refreshCDMusicDateList();
					break;
					
				case ACTION_REBACK_PLAYPOS:
					if(mMusicCallback != null){
						
						// Reports the position once a second and stops reposting when the position
						// equals the duration or no callback is set.
						int currentPos = mediaPlayer.getCurrentPosition();
						if(currentPos == mediaPlayer.getDuration())return;
						mMusicCallback.onPlaying(currentPos);
						
						sendEmptyMessageDelayed(ACTION_REBACK_PLAYPOS,1000);
						
					}
					break;
					
				default:
					break;
			}
			
		}
		
	};
	
	public LyricView2(Context context) {
		super(context);
		
		initView(context);
		
	}
	
	public LyricView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
		
	}
	
	private void initView(Context context){
		// The cast means the view may only be inflated with a BaseActivity context; any other
		// context throws ClassCastException.
		mContext = (BaseActivity) context;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Inflated without attaching, then added at the end after removeAllViews, so this view
		// holds exactly one child.
		View contentView = inflater.inflate(R.layout.widget_lyric, this, false);
		
		tvMusicName = (TextView) contentView.findViewById(R.id.widget_lyric_name_tv);
		
		vpContent = (ViewPager) contentView.findViewById(R.id.widget_lyric_viewPager);
		vpIndicator = (CirclePageIndicator) contentView.findViewById(R.id.widget_lyric_indicator);
		
		mRotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_repeat);
		
		// Three page views are inflated, but only cdView and songView are handed to the pager
		// below.
		View cdView = inflater.inflate(R.layout.layout_player_lycir_cd, this, false);
		
		ivMusicPic = (ImageView) cdView.findViewById(R.id.music_pic_iv);
		pbMusicLoading = (ProgressBar) cdView.findViewById(R.id.music_loading_pb);
		
		View lyricView = inflater.inflate(R.layout.layout_player_lycir_text, this, false);
		
		tvLyricWarning = (TextView) lyricView.findViewById(R.id.lycir_text_warning_tv);
		
		lvLyricContent = (ListView) lyricView.findViewById(R.id.lycir_text_lv);
		lyricAdapter = new BaseListAdapter<String>(context) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) convertView;
				if (convertView == null) {
					view = (TextView) View.inflate(mContext, R.layout.item_lyric_text, null);
				}
				view.setText(getItem(position));
				// Only a timed .lrc lyric gets the 22sp highlight; with plain text every line
				// stays at 17sp.
				view.setTextSize(lyricPos == position && isDefLyric ? 22 : 17);
				return view;
			}
		};
		lvLyricContent.setAdapter(lyricAdapter);
	
		View songView = inflater.inflate(R.layout.layout_player_mycd_song_list, this, false);
		
		tvSongListWarning = (TextView) songView.findViewById(R.id.lycir_cd_song_text_warning_tv);
		
		lvSongListContent = (ListView) songView.findViewById(R.id.lycir_cd_song_lv);
		songAdapter = new BaseListAdapter<MusicEntity>(context) {

			@Override
			public View getView(int position, View v, ViewGroup parent) {
				ViewHolder holder = null;
				if (v == null) {
					v = View.inflate(mContext, R.layout.item_mycd_song, null);
					holder = new ViewHolder();
					holder.tv_cd_item = (TextView) v.findViewById(R.id.tv_cd_item);
					holder.iv_line = (ImageView) v.findViewById(R.id.iv_line);
					v.setTag(holder);
				}else{
					holder = (ViewHolder) v.getTag();
				}
				// Type 10 shows title and divider and type 11 hides both; any other type keeps
				// whatever visibility the recycled row last had.
				if(getItem(position).getType() == 10){
					holder.tv_cd_item.setText(getItem(position).getTitle());
					holder.tv_cd_item.setVisibility(View.VISIBLE);
					holder.iv_line.setVisibility(View.VISIBLE);
				}else if(getItem(position).getType() == 11){
					holder.tv_cd_item.setText(getItem(position).getTitle());
					holder.tv_cd_item.setVisibility(View.GONE);
					holder.iv_line.setVisibility(View.GONE);
				}
				//是否为当前正在播放的歌曲
				try {
					if(mCurrMusicData.getId() == getItem(position).getId()){
						holder.tv_cd_item.setTextColor(getResources().getColor(R.color.gold));
						musicCurrPos = position;
					}else{
						holder.tv_cd_item.setTextColor(getResources().getColor(R.color.white));
					}
				} catch (Exception e) {
				}

				return v;
			}
			
			class ViewHolder{
				public TextView tv_cd_item;
				public ImageView iv_line;
			}
		};
		lvSongListContent.setAdapter(songAdapter);
		lvSongListContent.setOnItemClickListener(this);
		vpContent.setAdapter(new LyricPagerAdapter(cdView, songView));
		
		vpIndicator.setRadius(10f);
		vpIndicator.setViewPager(vpContent);
		vpIndicator.setOnPageChangeListener(this);
		
		removeAllViews();
		addView(contentView);
		
	}

	public void switchPage() {
		// Toggles between page 0 (cover) and page 1 (song list) with animation.
		vpContent.setCurrentItem((1 == vpContent.getCurrentItem()) ? 0 : 1,
				true);
	}
	
	public void setMusicPlayCallBack(MusicPlayStatuCallBack callback){
		this.mMusicCallback = callback;
	}
	
	public void setLyricHandler(ImageView handler) {
		this.ivLyricHandler = handler;
	}
	
	public void setMusicDateList(List<MusicEntity> musicList,int len){
		this.mCdMusicsList = musicList;
		this.mLen = len;
		// The refresh is posted rather than called, so it runs after the caller returns.
		mHandler.sendEmptyMessage(ACTION_REFRESH_MUSIC_LIST);
	}
	
	public void setMusicDataAndPlay(MusicEntity entity){
		mCurrMusicData = entity;
		tvMusicName.setText(entity.getTitle());
		String showImageUrl = entity.getImage();
		// With no image URL, the bundled CD background drawable is shown instead.
		if(TextUtils.isEmpty(showImageUrl)){
			ImageLoaderHelper.displayImage(
					ivMusicPic, 
					ImageLoaderHelper.getDrawableUri(mContext, R.drawable.vip_cd_play_cener_bg));
		}else{
			ImageLoaderHelper.displayImage(ivMusicPic, showImageUrl);
		}
		pbMusicLoading.setVisibility(View.VISIBLE);
		
		// initData
		mHandler.removeMessages(ACTION_REFRESH_LYRIC);
		mHandler.removeMessages(ACTION_REFRESH_MUSIC_LIST);
		mHandler.removeMessages(ACTION_REBACK_PLAYPOS);
		
		ivMusicPic.clearAnimation();
		
		// A new player gets the listeners once; an existing one is stopped and reset to idle,
		// because setDataSource is only valid in that state.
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
		isPrepared = false;
		try {
			File cacheFile = new File(entity.getCacheMusicPath());
			LogUtils.d(TAG, "song url : " + mCurrMusicData.getUrl());
			LogUtils.d(TAG, "cache song path : " + cacheFile.getAbsolutePath());
			
			// An empty song URL is reported as a failed completion, and the method returns before
			// the song list or lyric is loaded.
			if (TextUtils.isEmpty(mCurrMusicData.getUrl())) {
				if (mMusicCallback != null) {
					mMusicCallback.onCompletion(
							false, 
							String.format("《%s》歌词地址为空!", mCurrMusicData.getTitle()));
				}
				return;
			}
			
			// A cached copy is preferred over streaming.
			if (cacheFile.exists()) {
				mediaPlayer.setDataSource(mContext, Uri.fromFile(cacheFile));
			} else {
				//拼特殊字符
				mediaPlayer.setDataSource(entity.getUrl().replace(" ", "%20").replace("'", "%27"));
			}
			// Returns at once; onPrepared fires later and starts playback.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		loadCDMusicDateList();
		loadLyric();
		// isPrepared was just cleared, so this call starts nothing; playback begins in onPrepared.
		play();
	}
	
	/**
	 * Resumes after pause and restarts the cover animation and the song-list loop. The lyric and
	 * position loops were never stopped by pause.
	 */
	public void play(){
		LogUtils.d(TAG, "--> play()");
		if (mediaPlayer != null) {
			if(isPrepared){
				mediaPlayer.start();
				ivMusicPic.startAnimation(mRotateAnim);
				mHandler.sendEmptyMessage(ACTION_REFRESH_MUSIC_LIST);
			}
		}
	}
	
	public void pause(){
		LogUtils.d(TAG, "--> pause()");
		if (mediaPlayer != null) {
			
			if(mediaPlayer.isPlaying()){
				mediaPlayer.pause();
				ivMusicPic.clearAnimation();
				mHandler.removeMessages(ACTION_REFRESH_MUSIC_LIST);
			}
			
		}
		
	}
	
	/**
	 * After this, play() and pause() do nothing until setMusicDataAndPlay creates a new player.
	 */
	public void release() {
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
	
	/**
	 * 界面不回收，重新启动用
	 * 
	 */
	public void rebackInit() {
		mHandler.removeMessages(ACTION_REFRESH_LYRIC);
		mHandler.removeMessages(ACTION_REFRESH_MUSIC_LIST);
		mHandler.removeMessages(ACTION_REBACK_PLAYPOS);
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
		}
		isPrepared = false;
		ivMusicPic.clearAnimation();
		lyricAdapter.setListData(null);
		tvMusicName.setText("");
		ivMusicPic.setImageResource(R.drawable.cd_default);
		tvLyricWarning.setText("数据加载中，请稍候...");
		tvLyricWarning.setVisibility(View.VISIBLE);
	}
	
	private void loadLyric() {
		String lyricUrl = mCurrMusicData.getContentImage();
		LogUtils.d(TAG, "lyric url : " + lyricUrl);
		tvLyricWarning.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(lyricUrl)) {
			tvLyricWarning.setText("没有歌词");
		} else {
			//加载歌词
			lyricPos = 0;
			File lyricFile = new File(mCurrMusicData.getCacheLyricPath());
			LogUtils.d(TAG, "lyric cachePath : " + lyricFile.getAbsolutePath());
			tvLyricWarning.setText("歌词加载中，请稍候...");
			lyricAdapter.setListData(null);
			// Decided from the URL before download, so the parser knows whether to expect
			// timestamps.
			isDefLyric = isLyric(lyricUrl);
			if (lyricUrl.endsWith("/") || !lyricUrl.startsWith("http://")) {
				tvLyricWarning.setText("歌词地址错误");
			} else {
				new LyricDlTask().execute(lyricUrl, lyricFile.getAbsolutePath());
			}
		}
	}
	
	/**
	 * 判定url是不是lyric
	 * 
	 * @param url
	 * @return
	 */
	private boolean isLyric(String url){
		boolean flag = false;
		try {
			if(url.contains("?")){
				url = url.substring(0, url.indexOf("?"));
			}
			if(url.endsWith(".lrc")){
				flag = true;
			}
		} catch (Exception e) { }
		return flag;
	}
	
	/**
	 * Rebuilds both lists from scratch on each load, so stale lines from the previous song never
	 * mix in.
	 */
	private void loadSdcardLyric(File lyricFile) {
		lyricTimeList = new ArrayList<Integer>();
		lyricTextList = new ArrayList<String>();

		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					lyricFile), "utf-8"));
			String tempLine = "";
			while ((tempLine = br.readLine()) != null) {
				if (isDefLyric) {
					// Only lines that start with a single [mm:ss.fff] tag are kept; any later tags
					// on the same line stay in the text.
					if (tempLine.matches("^\\[\\d{1,2}:\\d{1,2}\\.\\d{1,3}\\][\\s|\\S]*$")) {
						String timeStr = tempLine.substring(1, tempLine.indexOf("]"));
						String[] timeArr = timeStr.split(":");
						// Example "[01:23.45]Hi" gives 60000 + 23000 + 450 = 83450 ms. For
						// "[00:05.123]", 1230 exceeds 1000, is divided back to 123, and gives 5123
						// ms.
						int position = Integer.parseInt(timeArr[0]) * 60 * 1000;
						String[] secondArr = timeArr[1].split("\\.");
						position += Integer.parseInt(secondArr[0]) * 1000;
						int miniSecond = Integer.parseInt(secondArr[1]) * 10;
						if (miniSecond > 1000) {
							miniSecond = miniSecond / 10;
						}
						position += miniSecond;
						String itemLyricText = tempLine.substring(
								tempLine.indexOf("]") + 1).trim();
						// Tags with no text after them are dropped, so times and texts stay
						// index-aligned.
						if (!TextUtils.isEmpty(itemLyricText)) {
							lyricTimeList.add(position);
							lyricTextList.add(itemLyricText);
						}
					}
				} else {
					// Plain text gets time 0 for every line, blank lines included, and
					// refreshLyric never advances it because isDefLyric is false.
					lyricTimeList.add(0);
					lyricTextList.add(tempLine);
				}
			}
			if (lyricTextList.size() == 0) {
				tvLyricWarning.setText("没有歌词");
				tvLyricWarning.setVisibility(View.VISIBLE);
			} else {
				tvLyricWarning.setVisibility(View.GONE);
				lyricAdapter.setListData(lyricTextList);
				lvLyricContent.smoothScrollToPosition(0);
				mHandler.sendEmptyMessage(ACTION_REFRESH_LYRIC);
			}
		} catch (Exception e) {
			LogUtils.w(TAG, e.getMessage());
			mHandler.sendEmptyMessage(ACTION_LOAD_LYRIC_FAIED);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * doInBackground blocks on a synchronous client, so its callbacks run on the task thread, not
	 * the UI thread.
	 */
	class LyricDlTask extends BaseTask<String, String, Void>{
		
		@Override
		protected Void doInBackground(String... params) {
			String url = params[0];
			SyncHttpClient client = new SyncHttpClient();
			// The "&_dc=" timestamp makes each request URL unique; it is joined with "&" rather
			// than "?".
			client.get(url + "&_dc=" + System.currentTimeMillis(),
					new FileAsyncHttpResponseHandler(new File(params[1] + ".temp")) {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					LogUtils.d(TAG, "download lyric onSuccess!!");
					// The download goes to a ".temp" file and is renamed on success; replace
					// removes every ".temp" in the path, and the rename result is not checked.
					File finalLyric = new File(file.getAbsolutePath().replace(".temp", ""));
					file.renameTo(finalLyric);
					mHandler.sendEmptyMessage(ACTION_LOAD_LYRIC_FILE);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
					LogUtils.d(TAG, "download lyric onFailure : " + statusCode);
					mHandler.sendEmptyMessage(ACTION_LOAD_LYRIC_FAIED);
				}
			});
			return null;
		}
	}
	
	private void loadCDMusicDateList(){
		tvSongListWarning.setVisibility(View.GONE);
		songAdapter.setListData(mCdMusicsList);
	}
	
	/**
	 * Advances at most one line per tick. With times [0, 3000, 6000] at position 3200 and lyricPos
	 * 0, the next time 3000 ≤ 3200, so lyricPos becomes 1.
	 */
	private void refreshLyric() {
		if (!isPrepared) {
			return;
		}
		if (!isDefLyric || lyricTextList == null || lyricTextList.size() == 0) {
			return;
		}
		int duration = mediaPlayer.getCurrentPosition();
		if (duration == mediaPlayer.getDuration() 
				|| lyricPos == lyricAdapter.getCount() - 1) {
			return;
		}
		// The repost comes before the time check, so the loop keeps ticking while waiting for the
		// next line.
		mHandler.sendEmptyMessageDelayed(ACTION_REFRESH_LYRIC, 500);
		if (lyricTimeList.get(lyricPos + 1) > duration) {
			return;
		}
		lyricPos = (lyricPos >= lyricAdapter.getCount() - 1) ?
				lyricPos : (lyricPos + 1);
		lyricAdapter.notifyDataSetChanged();
		// Reaching the last line ends the loop for this song.
		if (lyricPos == lyricAdapter.getCount() - 1) {
			mHandler.removeMessages(ACTION_REFRESH_LYRIC);
			return;
		}
		int firstItemPos = lvLyricContent.getFirstVisiblePosition();
		int lastItemPos = lvLyricContent.getLastVisiblePosition();
		// Example: visible rows 0–10 give middle 5; lyricPos 6 scrolls row 6 − 5 + 0 + 1 = 2 to
		// the top.
		int lvMiddlePos = (firstItemPos + lastItemPos) / 2;
		if (lyricPos > lvMiddlePos) {
			lvLyricContent.smoothScrollToPositionFromTop(
					lyricPos - lvMiddlePos + firstItemPos + 1,
					0);
		} else if (lyricPos < firstItemPos) {
			lvLyricContent.smoothScrollToPositionFromTop(lyricPos - 1, 0);
		}
	}
	
	private void refreshCDMusicDateList(){
		
		if (mCdMusicsList == null 
				|| mCdMusicsList.size() == 0) {
			return;
		}
		
		// Lists of five or fewer songs never scroll.
		if (songAdapter.getCount() <= 5) {
			return;
		}
		
		// This check uses the musicPos left by the previous pass, before the search below updates
		// it.
		if(musicPos == songAdapter.getCount() - 3){
			return;
		}
		mHandler.sendEmptyMessageDelayed(ACTION_REFRESH_MUSIC_LIST, 500);
		
		for (int i = 0; i < mCdMusicsList.size(); i++) {
			
			if(mCdMusicsList.get(i).getId() == mCurrMusicData.getId()){
				
				musicPos = i;
				
				break;
			}
			
		}
		
		songAdapter.notifyDataSetChanged();
		if (musicPos == songAdapter.getCount() - 3) {
			mHandler.removeMessages(ACTION_REFRESH_MUSIC_LIST);
			return;
		}
		// Once the playing song is past row 1, the row above it is scrolled to the top and the
		// loop stops.
		if (musicPos > 1) {
			LogUtils.d(TAG, String.valueOf(musicPos));
			lvSongListContent.smoothScrollToPositionFromTop(musicPos - 1, 0);
			mHandler.removeMessages(ACTION_REFRESH_MUSIC_LIST);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LogUtils.d(TAG, "--> onPrepared()");
		
		isPrepared = true;
		// Starts audio and all three loops together, so highlighting and position callbacks begin
		// only once a duration is known.
		mediaPlayer.start();
		ivMusicPic.startAnimation(mRotateAnim);
		mHandler.sendEmptyMessage(ACTION_REFRESH_LYRIC);
		mHandler.sendEmptyMessage(ACTION_REFRESH_MUSIC_LIST);
		mHandler.sendEmptyMessage(ACTION_REBACK_PLAYPOS);
		pbMusicLoading.setVisibility(View.GONE);
		if(mMusicCallback != null){
			
			mMusicCallback.onPrepared(mediaPlayer.getDuration());
			
		}
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LogUtils.d(TAG, "--> onCompletion()");
		ivMusicPic.clearAnimation();
		// The lyric highlight returns to the first line for the next play.
		lyricPos = 0;
		if(mMusicCallback != null){
			
			mMusicCallback.onCompletion(!isPrepared ? true : false,"");
			
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtils.w(TAG, "--> onError() : what= " + what + ", extra=" + extra);
		// Returning false makes MediaPlayer call onCompletion next, so errors reach the callback
		// through that path.
		return false;
	}

	/**
	 * Serves a fixed set of views. instantiateItem adds the same instance each time and
	 * destroyItem removes it, matched by identity in isViewFromObject.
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
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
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

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		LogUtils.d(TAG, "--> onPageSelected() : " + pos);
		// Page 1 is the song list, which gets the selected icon.
		ivLyricHandler.setImageResource((pos == 1) ?
				R.drawable.ic_lyric_selcted
				: R.drawable.ic_player_music_lyric);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		MusicEntity entity = (MusicEntity) parent.getItemAtPosition(position);
		// A click only posts the tapped entity on the default EventBus; subscribers decide what to
		// do with it.
		EventBus.getDefault().post(new LocalMp3DelEvent(entity));
		System.out.println("当前点击的位置=="+position);
		
	}
	
	/**
	 * Implemented by the host screen to follow playback state.
	 */
	public interface MusicPlayStatuCallBack{
		
		/**
		 * 音乐准备打播放
		 * @param duration
		 */
		public void onPrepared(int duration);
		
		/**
		 * 音乐播放中
		 * @param duration
		 */
		public void onPlaying(int duration);
		
		/**
		 * 音乐播放完成或播放错误
		 * @param isSuccess
		 * @param message
		 */
		public void onCompletion(boolean isSuccess,String message);
		
	}
	
}
