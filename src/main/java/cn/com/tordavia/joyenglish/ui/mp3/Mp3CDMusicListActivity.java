/*
 * Lists the songs of one CD and lets each row toggle play or pause; each toggle is broadcast as a
 * CdMusicListPlayEvent over EventBus, and a Handler keeps at most one row marked as playing. The
 * CD id and the song list live in static fields: showPageForResult stores the id before launching,
 * and CdMusicListTask replaces mSongData when loading finishes. Only type 400 is accepted; any
 * other type shows an error and finishes. Tapping a row returns the title, position and song list
 * as RESULT_OK and closes the page, and stop events clear the playing mark.
 */
package cn.com.tordavia.joyenglish.ui.mp3;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.BaseListAdapter;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.entity.net.MusicEntity;
import cn.com.tordavia.joyenglish.event.CdMusicListCloseEvent;
import cn.com.tordavia.joyenglish.event.CdMusicListPlayEvent;
import cn.com.tordavia.joyenglish.event.CdMusicListStopEvent;
import cn.com.tordavia.joyenglish.net.BaseTask;
import cn.com.tordavia.joyenglish.net.CdsApi;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.CroutonUtils;
import cn.com.tordavia.joyenglish.utils.ViewHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 英语学习-mp3播放-CD-music列表
 * 
 */
public class Mp3CDMusicListActivity extends ProgressActivity implements
		AdapterView.OnItemClickListener {
	/** cd对应的id*/
	private static int cdId;
	
	private String mBizEmptyNotice;
	/** 业务类型 */
	private int mBizType;
	private String mPageTitle;

	private ListView lvSongs;

	/** 单曲复选列表 */
	private BaseListAdapter<MusicEntity> mSongsAdapter;
	/**
	 * The field is static so that showPageForResult can attach it. At that moment it holds the
	 * previously loaded CD's songs, or null, because the new list is loaded only after onCreate.
	 */
	private static ArrayList<MusicEntity> mSongData;
	private final int TYPE_CDMUSICLIST = 400;

	private boolean isPlaying = false;

	/**
	 * 启动页面并获取回调结果
	 * 
	 * @param context
	 * @param bizType
	 *            业务类型，同时作为请求码
	 * @param musicId
	 *            cd的id
	 * @param title
	 *            页面标题
	 */
	public static void showPageForResult(BaseActivity context, int bizType,
			int musicId, String title) {
		
		// The id goes into a static field, not the intent. CdMusicListTask reads it when it runs,
		// so the most recent call decides which CD loads.
		cdId = musicId;
		
		Intent intent = new Intent(context, Mp3CDMusicListActivity.class);
		intent.putExtra("type", bizType);
		intent.putParcelableArrayListExtra("data", mSongData);
		intent.putExtra("title", title);
		// bizType doubles as the request code, so the caller's onActivityResult sees 400.
		context.startActivityForResult(intent, bizType);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mp3_song_list);
		EventBus.getDefault().register(this);
		// A missing "type" defaults to 0 and falls into the error branch.
		mBizType = getIntent().getIntExtra("type", 0);
		if (TYPE_CDMUSICLIST == mBizType) {
			mBizEmptyNotice = "该cd的music列表为空";
			mPageTitle = getIntent().getStringExtra("title");
			init();
			new CdMusicListTask().execute();
		} else {
			CroutonUtils.showError(this, "未知业务类型：" + mBizType);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void init() {
		setMenuTitle(mPageTitle);
		showLoading();
		lvSongs = (ListView) findViewById(R.id.mp3_song_lv);
		
		mSongsAdapter = new BaseListAdapter<MusicEntity>(mContext) {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(mContext,
							R.layout.item_cd_music_song, null);
				}

				MusicEntity data = getItem(position);

				TextView tvCDName = (TextView) ViewHolder.get(convertView,
						R.id.item_cd_music_list_name_tv);
				ImageView imgCDRight = (ImageView) ViewHolder.get(convertView,
						R.id.item_cd_music_list_right_img);
				imgCDRight.setTag(data);

				imgCDRight.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						MusicEntity entity = (MusicEntity) v.getTag();
						// The message carries the toggled entity to mHandler, which clears every
						// other row and refreshes the adapter.
						Message msg = new Message();

						// A pause event sends only the position; a play event also sends the page
						// title and the full mSongData list.
						if (entity.getIsplay()) {// 暂停

							entity.setIsplay(false);
							EventBus.getDefault().post(
									new CdMusicListPlayEvent(false, position));
						} else {//播放

							entity.setIsplay(true);
							EventBus
									.getDefault()
									.post(new CdMusicListPlayEvent(true,
											position, mPageTitle, mSongData));
						}

						msg.what = 1;
						msg.obj = entity;
						mHandler.sendMessage(msg);
					}
				});

				// 设置显示item值
				tvCDName.setText(data.getTitle());

				// The isplay flag selects the stop icon and green text for the playing row, and
				// the play icon and black text otherwise.
				if (data.getIsplay()) {
					imgCDRight.setImageResource(R.drawable.cd_music_stop);

					tvCDName.setTextColor(getResources().getColor(
							R.color.green_light));
				} else {
					imgCDRight.setImageResource(R.drawable.cd_music_play);

					tvCDName.setTextColor(getResources().getColor(R.color.black));
				}

				return convertView;
			}
		};

		lvSongs.setAdapter(mSongsAdapter);
		// 播放cd-单曲点击跳转页面
		lvSongs.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 关闭播放控制条
		EventBus.getDefault().post(new CdMusicListCloseEvent());

		// Mp3CDListActivity adds type 2 to this intent and passes it up. A plain ListView has no
		// header, so position indexes mSongData directly.
		Intent data = new Intent();
		data.putExtra("title", mPageTitle);
		data.putExtra("position", position);
		data.putParcelableArrayListExtra("data", mSongData);
		setResult(RESULT_OK, data);
		finish();
	}

	class CdMusicListTask extends
			BaseTask<Void, Void, List<MusicEntity>> {

		@Override
		protected List<MusicEntity> doInBackground(Void... params) {
			List<MusicEntity> result = null;
			try {
				ApiListEntity<MusicEntity> data = new CdsApi().getCDMusics(
						mContext, String.valueOf(cdId), 0);

				// A response that is not ok leaves result null and uses the server message as the
				// empty notice; an exception instead stores "code : message".
				if (data.isOk()) {
					result = data.getDataList();
				} else {
					mBizEmptyNotice = data.getMsg();
				}
			} catch (AppException e) {
				mBizEmptyNotice = e.getCode() + " : " + e.getMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<MusicEntity> result) {
			super.onPostExecute(result);

			// A new list is created even when loading fails, so after a failed load mSongData is
			// empty and no longer holds the previous CD's songs.
			mSongData = new ArrayList<MusicEntity>();

			if (result == null || result.size() == 0) {// result==null代表出错，size==0表示没有数据
				showEmpty(mBizEmptyNotice);
			} else {

				mSongData.addAll(result);
				mSongsAdapter.setListData(mSongData);
				showContent();
			}

		}
	}

	@Override
	protected int getMenuTitleResId() {
		return 0;
	}

	@Override
	protected void initContentView(View contentView) {
	}

	@Override
	public void onClick(View v) {
		// The close event is posted before finishing, the same as when a row is tapped.
		if (v.getId() == R.id.activity_header_back) {

			// 和播放控制条交互
			EventBus.getDefault().post(new CdMusicListCloseEvent());
			finish();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				MusicEntity entity = (MusicEntity) msg.obj;

				// mSongData is null until CdMusicListTask finishes, so only the adapter refresh
				// runs in that case.
				if (mSongData != null) {
					checkboxChanged(mSongData, entity);
				}

				mSongsAdapter.notifyDataSetChanged();
				break;
			}
		}

		// Entries are matched by id, not by reference, so an entity from a stop event updates the
		// right row even if it is a different instance. For example, with songs 5, 7 and 9 where 7
		// is playing, playing 9 sets 9 true and 5 and 7 false.
		private void checkboxChanged(List<MusicEntity> list,
				MusicEntity current) {

			for (MusicEntity entity : list) {
				if (entity.getId() == current.getId()) {

					if (current.getIsplay()) {
						entity.setIsplay(true);
					} else {
						entity.setIsplay(false);
					}
				} else {
					entity.setIsplay(false);
				}
			}
		}
	};

	@Override
	protected void renderPage() {
	}

	/**
	 * Runs on the main thread. The entity is marked stopped and then sent through the same handler
	 * path, which leaves every row not playing.
	 */
	public void onEventMainThread(CdMusicListStopEvent event) {
		MusicEntity entity = event.getMusicEntity();
		
		entity.setIsplay(false);

		Message msg = new Message();
		msg.what = 1;
		msg.obj = entity;
		mHandler.sendMessage(msg);
	}
}
