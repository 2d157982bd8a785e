/*
 * Shows the user's CD list in a pull-to-refresh list, above three summary rows (play history,
 * favourites, downloads) whose counts come from a local cache and a favourites request. onCreate
 * registers with EventBus and starts UserCdTask and CacheTask side by side; UserCdTask's result
 * reaches onSuccess or onFailed through the task listener, and a pull-down reruns only UserCdTask.
 * Tapping a CD, or its right-hand icon, opens Mp3CDMusicListActivity with request code 400. When a
 * child page returns RESULT_OK with data, that result is tagged with type 2 and passed up to this
 * activity's own caller. Delete events decrement the counts that CacheTask filled in.
 */
package cn.com.tordavia.joyenglish.ui.mp3;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.BaseListAdapter;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.entity.net.MusicEntity;
import cn.com.tordavia.joyenglish.event.CdMusicListCloseEvent;
import cn.com.tordavia.joyenglish.event.LocalMp3DelEvent;
import cn.com.tordavia.joyenglish.event.PlayedMp3DelEvent;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.net.BaseTask;
import cn.com.tordavia.joyenglish.net.CdsApi;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.ViewHolder;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 英语学习-mp3-cd列表页
 */
public class Mp3CDListActivity extends ProgressActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener,
		TaskProcessListener {
	private CdsApi mCdApis;

	private BaseListAdapter<MusicEntity> mCDAdapter;

	/** 观看历史 */
	private TextView tvViewCount;

	/**
	 * CacheTask sets these from list sizes, and the delete events decrement them. They stay 0
	 * until CacheTask runs, so a delete event that arrives earlier drives them negative.
	 */
	private int localMp3Count = 0;
	private int playedMp3Count = 0;
	/** 下载cd */
	private TextView tvDlCount;
	/** 我的收藏cd */
	private TextView tvFavoriteCount;

	/** cd列表 */
	private PullToRefreshListView mCdList;
	

	/** 观看历史 */
	private List<MusicEntity> mViewHistoryList;
	/** 下载cd */
	private List<MusicEntity> mDownloadList;
	/** 我的收藏cd */
	private List<MusicEntity> mFavoriteList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets the two onEvent methods receive delete events; onDestroy undoes it.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_mp3_cd_list);
		init();
		// The loading view stays up until onSuccess or onFailed calls showContent.
		showLoading();
		// The second argument makes this activity the listener, so the task's outcome arrives in
		// onSuccess or onFailed below.
		new UserCdTask(this, this).execute();
		new CacheTask().execute();
	}

	private void init() {
		mCdApis = new CdsApi();
		setMenuTitle("cd选择");
		// Clicks on these three rows are handled by this class's onClick, which opens the matching
		// song list.
		findViewById(R.id.mp3_music_history_ll).setOnClickListener(this);
		findViewById(R.id.mp3_music_favorate_ll).setOnClickListener(this);
		findViewById(R.id.mp3_music_download_ll).setOnClickListener(this);

		tvViewCount = (TextView) findViewById(R.id.mp3_music_history_count_tv);
		tvDlCount = (TextView) findViewById(R.id.mp3_music_dl_count_tv);
		tvFavoriteCount = (TextView) findViewById(R.id.mp3_music_dl_favorite_tv);

		mCdList = (PullToRefreshListView) findViewById(R.id.mp3_cd_list);
		// 下拉刷新cd列表
		mCdList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mCdList.setOnRefreshListener(this);
		mCdList.setOnItemClickListener(this);

		mCDAdapter = new BaseListAdapter<MusicEntity>(this) {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (null == convertView) {
					convertView = View.inflate(mContext,
							R.layout.item_mp3_cd_gv, null);
				}

				MusicEntity data = getItem(position);

				ImageView ivCDCover = (ImageView) ViewHolder.get(convertView,
						R.id.item_mp3_cd_cover_iv);
				TextView tvCDName = (TextView) ViewHolder.get(convertView,
						R.id.item_mp3_cd_name_tv);
				ImageView imgCDRight = (ImageView) ViewHolder.get(convertView,
						R.id.item_mp3_cd_right_img);

				// The row's entity is stored as the icon's tag and read back on click, so a
				// recycled row opens the CD it currently shows.
				imgCDRight.setTag(data);

				imgCDRight.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MusicEntity entity = (MusicEntity) v.getTag();
						// Request code 400 equals TYPE_CDMUSICLIST in Mp3CDMusicListActivity; with
						// any other code that page shows an error and finishes.
						Mp3CDMusicListActivity.showPageForResult(
								Mp3CDListActivity.this,
								400,
								entity.getId(),entity.getName());
					}
				});

				// 设置显示item值
				tvCDName.setText(data.getName());

				// cd封面
				if (TextUtils.isEmpty(data.getImageUrl())) {// 默认cd封面
					// A null or empty URL falls back to the bundled default cover.
					ImageLoaderHelper.displayImage(ivCDCover,
							ImageLoaderHelper.getDrawableUri(mContext,
									R.drawable.cd_default));
				} else {
					ImageLoaderHelper.dispayImageWrapHeight(ivCDCover,
							data.getImageUrl());
				}

				return convertView;
			}
		};

		mCdList.setAdapter(mCDAdapter);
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
		switch (v.getId()) {
		case R.id.activity_header_back:// 左上角返回
			EventBus.getDefault().post(new CdMusicListCloseEvent());
			finish();
			break;

		case R.id.mp3_music_history_ll:// 点击观看历史
			// mViewHistoryList is null until CacheTask finishes, and whatever the field holds at
			// tap time is what is passed on.
			Mp3SongListActivity.showPageForResult(Mp3CDListActivity.this,
					100, mViewHistoryList, "最近记录");
			break;

		case R.id.mp3_music_favorate_ll:// 收藏cd
			Mp3SongListActivity.showPageForResult(Mp3CDListActivity.this,
					200, mFavoriteList, "我的收藏");
			break;

		case R.id.mp3_music_download_ll:// 已下载cd
			Mp3SongListActivity.showPageForResult(Mp3CDListActivity.this,
					300, mDownloadList, "已下载");
			break;

		default:
			break;
		}
	}

	public void onEvent(LocalMp3DelEvent event) {
		localMp3Count--;
		// A negative count shows as blank text. For example, a count of 3 becomes 2 after one
		// delete, shown as "2首".
		tvDlCount.setText(localMp3Count < 0 ? "" : localMp3Count + "首");
	}

	public void onEvent(PlayedMp3DelEvent event) {
		playedMp3Count--;
		tvViewCount.setText(playedMp3Count < 0 ? "" : playedMp3Count + "首");
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 播放cd列表-单曲列表-点击返回
		if (data != null && RESULT_OK == resultCode) {
			// Any request code is accepted, but only a RESULT_OK reply that carries data is
			// handled. "type" is set to 2 in the child's intent, overwriting any value it had, and
			// this activity finishes so the result goes one level up. A cancelled child page
			// leaves this page open.
			data.putExtra("type", 2);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only the CD list reloads; the counts from CacheTask are not refreshed.
		new UserCdTask(this, this).execute();
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		// params[0] is the ApiListEntity that UserCdTask wrapped. A response that is not ok keeps
		// the old list, but the loading view and the refresh spinner are still cleared.
		if (null != params) {
			ApiListEntity<MusicEntity> result = (ApiListEntity<MusicEntity>) params[0];

			if (result.isOk()) {
				mCDAdapter.setListData(result.getDataList());
			}

			showContent();
			mCdList.onRefreshComplete();
		}
	}

	@Override
	public void onFailed(Object... params) throws AppException {
		// Clearing the loading view and the refresh state here keeps a failed request from leaving
		// the spinner running.
		showContent();
		mCdList.onRefreshComplete();
	}

	@Override
	public void onComplete(Object... params) throws AppException {
	}

	class UserCdTask extends BusinessTask {

		protected UserCdTask(BaseActivity context,
				TaskProcessListener processListener) {
			super(context, processListener);
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			// The raw response is returned without checking isOk; onSuccess does that check.
			ApiListEntity<MusicEntity> result = mCdApis
					.getUserCds(mContext);
			return new SuccessfulTaskResult<ApiListEntity<MusicEntity>>(result);
		}

	}

	class CacheTask extends BaseTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// These fields are written in the background and read in onPostExecute and later click
			// handlers. size() is called on both lists directly, so the DAO must return non-null
			// lists.
			mViewHistoryList = getDbHelper().getMp3CacheDao().getPlayedList();

			mDownloadList = getDbHelper().getMp3CacheDao().getDownloadList();

			localMp3Count = mDownloadList.size();

			playedMp3Count = mViewHistoryList.size();

			// 收藏夹数据
			try {
				// If the favourites request fails, the error is only logged; mFavoriteList stays
				// null and shows as "0首".
				ApiListEntity<MusicEntity> result = mCdApis
						.getUserFavorateCds(mContext);
				mFavoriteList = result.getDataList();
			} catch (AppException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// A null history or download list shows blank text, while a null favourites list shows
			// "0首".
			tvViewCount.setText(mViewHistoryList == null ? "" : mViewHistoryList
					.size() + "首");// 观看历史number
			tvFavoriteCount.setText(mFavoriteList == null ? "0首" : mFavoriteList
					.size() + "首");// 收藏夹number
			tvDlCount.setText(mDownloadList == null ? "" : mDownloadList.size()
					+ "首");// 下载整理number

		}
	}

	@Override
	protected void renderPage() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh header takes position 0 of the inner ListView, so adapter index =
		// position - 1.
		MusicEntity data = (MusicEntity) mCDAdapter.getItem(position -1);
		Mp3CDMusicListActivity.showPageForResult(Mp3CDListActivity.this,
				400,
				data.getId(),data.getName());
	}
}
