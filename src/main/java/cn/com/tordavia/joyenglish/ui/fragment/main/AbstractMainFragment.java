/*
 * Base for a home-screen fragment that shows an advertising carousel above a paged list whose rows
 * can play audio. It registers with the default EventBus in onCreate and unregisters in onDestroy.
 * Cache-update events mark the adapter dirty, and the next onResume redraws it once. onSuccess
 * discards results for a function that is no longer current, then passes the list to the parent's
 * refresh logic and to the subclass's header refresh. Banner taps look up the same ConfigHelper
 * advertising list that supplied the carousel images and pick a destination by type id.
 */
package cn.com.tordavia.joyenglish.ui.fragment.main;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.CacheAutoupdateAdapter;
import cn.com.tordavia.joyenglish.adapter.HomepageScrollAdapter;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.EventBusHelper;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.entity.net.ConfigDataEntity;
import cn.com.tordavia.joyenglish.event.AutoChangeAdvEvent;
import cn.com.tordavia.joyenglish.event.CacheAutoupdateEvent;
import cn.com.tordavia.joyenglish.ui.DefaultWebViewActivity;
import cn.com.tordavia.joyenglish.ui.advanced.DownloadLevelReadingUnitActivity;
import cn.com.tordavia.joyenglish.ui.advanced.SelectLevelReadingExerciseActivity;
import cn.com.tordavia.joyenglish.ui.extend.CourseExtend51Activity;
import cn.com.tordavia.joyenglish.ui.extend.CourseExtend52Activity;
import cn.com.tordavia.joyenglish.ui.fragment.MultiFilePlayFragment;
import cn.com.tordavia.joyenglish.ui.vip.RequrieUpdateDialogActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SystemUtils;
import cn.com.tordavia.joyenglish.widget.ImageNavigationBar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the unread badges and the header row, and must use an adapter that is both a
 * HomepageScrollAdapter and a CacheAutoupdateAdapter, because both casts below are unchecked.
 */
public abstract class AbstractMainFragment extends MultiFilePlayFragment implements AdapterView.OnItemClickListener,
			ImageNavigationBar.OnPageClickListener, View.OnClickListener {

	protected ImageNavigationBar imageNavigationBar;

	/** 当前功能（列表显示的数据）, 1 为第一个 */
	protected int currentFunc = 1;

	protected boolean isLoading = false;
	/**
	 * Set by the cache event handler and cleared in onResume, so several events while paused lead
	 * to a single notifyDataSetChanged.
	 */
	protected boolean dataSetChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Events arrive through the onEventMainThread methods, so handlers run on the UI thread
		// and may touch views directly.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		super.showContent();
		checkAllUnread();
		if(imageNavigationBar != null) {
			// Restarts the auto scrolling that onPause cancels, so the carousel does not scroll
			// while the fragment is hidden.
			imageNavigationBar.setAutoScrollPeriod(10);
		}

		if (dataSetChanged == true) {
			adapter.notifyDataSetChanged();
			dataSetChanged = false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		super.cancelAllAction();
		if(imageNavigationBar != null) {
			imageNavigationBar.cancelAutoScoll();
		}
	}
	
	/**
	 * GONE rather than INVISIBLE, so a hidden badge takes no layout space.
	 */
	protected void setUnread(View view, boolean unread) {
		if (unread) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called on every onResume, so badges reflect changes made on other screens.
	 */
	protected abstract void checkAllUnread();

	/**
	 * 第一行不是数据
	 */
	@Override
	protected int getPageStart() {
		// The paging offset excludes the header row, so a list of 21 rows gives a start of 20.
		return adapter.getCount() - 1;
	}

	/**
	 * params[0] 数据列表，params[1] 为 {刷新类型, 功能}
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onSuccess(Object... params) throws AppException {
		// params[1] must be an Object[] holding a String type and an Integer function; any other
		// shape fails on the casts below.
		if (params == null || params.length < 2) {
			return;
		}
		Object[] otherParams = (Object[]) params[1];
		String type = (String) otherParams[0];
		int func = (Integer) otherParams[1];
		// 已切换到其他功能的结果丢弃
		if (func != currentFunc) {
			return;
		}
		// A null result is treated as empty, so the refresh still completes and the refresh mode
		// is still reset.
		List dataList = (List) params[0];
		if (dataList == null) {
			dataList = new ArrayList();
		}
		((HomepageScrollAdapter) adapter).setCurrentFunc(func);
		// 页面满时允许上拉加载；"new" 时适配器会在列表前插入第一行，所以先取数量
		int size = dataList.size();
		super.refreshDataComplete(dataList, type, false);
		// Uses the size captured before refreshDataComplete, so an inserted header row is not
		// counted.
		super.resetRefreshMode(size);
		refreshHeader();
	}

	@Override
	public void onFailed(Object... params) throws AppException {
		super.onFailed(params);
		// Stops the pull-to-refresh indicator even when loading fails.
		listView.onRefreshComplete();
	}

	/**
	 * 第一行：按当前功能和用户刷新
	 */
	protected abstract void refreshHeader();

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	public void onEventMainThread(CacheAutoupdateEvent event) {
		// Stores whether the helper reported a change to an entity held by the adapter. The redraw
		// itself waits for onResume.
		dataSetChanged = EventBusHelper.changeEntityFromCacheAdapter(event,
				(CacheAutoupdateAdapter) adapter);
	}
	
	public void onEventMainThread(AutoChangeAdvEvent event) {
		// Advances the carousel by one page each time the event is posted.
		imageNavigationBar.autoChangeCurrentAdv();
	}
	
	@Override
	public void onPageClicked(int pos, ImageView currentView) {
	  final List<ConfigDataEntity> list = ConfigHelper.getAdvList();
	  // pos indexes the list that doInitView used to build the images, so the carousel order and
	  // the config order must match.
	  final ConfigDataEntity e = list.get( pos );
	  // Entries with an empty url are ignored entirely, even types 101 and 102, which navigate to
	  // targetUrl instead. Type ids other than 101, 102, 2 and 5 do nothing.
	  if (!TextUtils.isEmpty(e.getUrl())) {
		if (e.getTypeId() == 101) {
			Intent intent = new Intent(mContext, DefaultWebViewActivity.class);
			// Parameters are appended with '&', so targetUrl must already contain a query string.
			// For pos 0 this appends position=1, the encrypted token and bannerType=1.
			String url = e.getTargetUrl() + "&position=" + (pos + 1) + "&token=" + encryptToken() + "&bannerType=1";
			intent.putExtra("url", url);
			intent.putExtra("needShare", e.isNeedShare());
			intent.putExtra("titleImg", e.getTitleImg());
			intent.putExtra("shareTitle", e.getShareTitle());
			intent.putExtra("shareDescp", e.getShareDescp());
			AbstractMainFragment.this.startActivity(intent);
		} else if (e.getTypeId() == 102) {
			String url = e.getTargetUrl() + "&position=" + (pos + 1) + "&token=" + encryptToken() + "&bannerType=1";
			// Type 102 opens the URL in whatever external app handles ACTION_VIEW.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} else if (e.getTypeId() == 2) {
			// Type 2 carries its level details as query parameters of url, not targetUrl.
			final String levelId = Uri.parse(e.getUrl()).getQueryParameter("id");
			final String type = Uri.parse(e.getUrl()).getQueryParameter("type");
			final String viewType = Uri.parse(e.getUrl()).getQueryParameter("viewType");

			final String imageUrl = Uri.parse(e.getUrl()).getQueryParameter("imageUrl");
			final String fileUrl = Uri.parse(e.getUrl()).getQueryParameter("fileUrl");

			final String name = Uri.parse(e.getUrl()).getQueryParameter("name");
			final String version = Uri.parse(e.getUrl()).getQueryParameter("version");

			// Report the banner click to the server
			new Thread(new Runnable() {

				@Override
				public void run() {
					int count = 0;
					HttpURLConnection config_wz = null;
					try {
						// Unlike the 101 and 102 paths, this request sends the entity's own
						// bannerType.
						String configPRI_WZ_HTTP = e.getTargetUrl() + "&token=" + encryptToken() + "&position="
								+ (pos + 1) + "&bannerType=" + e.getBannerType();
						URL url = new URL(configPRI_WZ_HTTP);
						config_wz = (HttpURLConnection) url.openConnection();
						count++;
						config_wz.setRequestMethod("GET");

						// The read timeout is 5000 ms. getResponseCode sends the GET request, and
						// the response body is never read.
						config_wz.setReadTimeout(5 * 1000);
						int code = config_wz.getResponseCode();
						System.out.println("code===" + code);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (config_wz != null) {
							System.out.println("count====" + count);
							config_wz.disconnect();
						}
					}
				}
			}).start();

			String serverVersionStr = e.getAppVersion();
			// If the server says this content needs a newer app version, the update dialog is
			// shown and nothing else opens.
			if (SystemUtils.isVersionUpgrade(SystemUtils.getApkVersion(mContext), serverVersionStr)) {
				Intent intent = new Intent(mContext, RequrieUpdateDialogActivity.class);
				mContext.startActivity(intent);
				return;
			}

			// The version query parameter must be numeric. A missing or non-numeric value throws
			// NumberFormatException on the UI thread.
			File descFile = FileUtils.getDescFile(mContext, levelId, Integer.parseInt(version));
			// A local descriptor file for this level and version means the unit is already
			// downloaded, so the exercise list opens. Otherwise the download screen opens.
			if (null != descFile && descFile.exists() && descFile.isFile()) {
				Intent intent = new Intent(mContext, SelectLevelReadingExerciseActivity.class);
				intent.putExtra("id", levelId);
				intent.putExtra("version", Integer.parseInt(version));
				intent.putExtra("title", name);
				mContext.startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, DownloadLevelReadingUnitActivity.class);
				intent.putExtra("id", levelId);
				// Passes the result of checking the level's descriptor directory against this
				// version.
				intent.putExtra("versionUpdate",
						FileUtils.checkOldDescFiles(FileUtils.getDescDir(mContext, levelId), levelId, Integer.parseInt(version)));
				intent.putExtra("version", Integer.parseInt(version));
				intent.putExtra("zipUrl", fileUrl);
				intent.putExtra("imageUrl", imageUrl);
				intent.putExtra("name", name);
				intent.putExtra("unitDescp", "");

				startActivity(intent);
			}

		} else if (e.getTypeId() == 5) {
			// Type 5 reads the same query parameters but skips the app version check.
			final String levelId1 = Uri.parse(e.getUrl()).getQueryParameter("id");
			final String type1 = Uri.parse(e.getUrl()).getQueryParameter("type");
			final String viewType1 = Uri.parse(e.getUrl()).getQueryParameter("viewType");

			final String imageUrl1 = Uri.parse(e.getUrl()).getQueryParameter("imageUrl");
			final String fileUrl1 = Uri.parse(e.getUrl()).getQueryParameter("fileUrl");

			final String name1 = Uri.parse(e.getUrl()).getQueryParameter("name");
			final String version1 = Uri.parse(e.getUrl()).getQueryParameter("version");
			
			// Report the banner click to the server
			new Thread(new Runnable() {

				@Override
				public void run() {
					int count = 0;
					HttpURLConnection config_wz = null;
					try {
						String configPRI_WZ_HTTP = e.getTargetUrl() + "&token=" + encryptToken() + "&position="
								+ (pos + 1) + "&bannerType=" + e.getBannerType();
						URL url = new URL(configPRI_WZ_HTTP);
						config_wz = (HttpURLConnection) url.openConnection();
						count++;
						config_wz.setRequestMethod("GET");

						config_wz.setReadTimeout(5 * 1000);
						int code = config_wz.getResponseCode();
						System.out.println("code===" + code);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (config_wz != null) {
							System.out.println("count====" + count);
							config_wz.disconnect();
						}
					}
				}
			}).start();
			
			// viewType "1" and "2" choose between the two course screens. Any other value opens
			// nothing, although the click is still reported.
			if ("1".equals(viewType1)) {
				Intent intent = new Intent(mContext, CourseExtend51Activity.class);
				intent.putExtra("id", levelId1);
				intent.putExtra("menu", name1);
				mContext.startActivity(intent);
			}else if ("2".equals(viewType1)) {
				Intent intent = new Intent(mContext, CourseExtend52Activity.class);
				intent.putExtra("id", levelId1);
				intent.putExtra("menu", name1);
				mContext.startActivity(intent);
			}
		}
	  }
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	protected View getPlayButtonFromViewGroup(View layout) {
		// The row's voice icon serves as the play button whose animation is toggled below.
		return (ImageView) layout.findViewById(R.id.img_adapter_homepage_voice);
	}

	@Override
	protected View getProgressBarFromViewGroup(View layout) {
		return layout.findViewById(R.id.probar_adapter_homepage);
	}

	@Override
	protected View getMaskFromViewGroup(View layout) {
		// Rows have no mask view.
		return null;
	}

	@Override
	protected void stopPlayButtonAnimation(View view) {
		// The view tag holds the running animation, set by startPlayButtonAnimation. Clearing it
		// lets the next start build a fresh one.
		AnimationDrawable animDrawable = (AnimationDrawable) view.getTag();
		if (null != animDrawable) {
			animDrawable.stop();
			view.setTag(null);
		}
		((android.widget.ImageView) view).setImageResource(R.drawable.voice_playing_f3);
	}

	@Override
	protected void startPlayButtonAnimation(View view, int pos) {
		ImageView imageView = (ImageView) view;
		AnimationDrawable animDrawable = (AnimationDrawable) imageView.getTag();
		// Starts only when no animation is tagged, so repeated calls for the same row do not
		// restart it.
		if (null == animDrawable) {
			imageView.setImageResource(R.anim.voice_playing_left);
			animDrawable = (AnimationDrawable) imageView.getDrawable();
			animDrawable.start();
			imageView.setTag(animDrawable);
		}
	}
	
	
	
	@Override
	public void doInitView(View contentView) {
		imageNavigationBar = (ImageNavigationBar) contentView.findViewById(R.id.main_homepage_frag_adver);
		LogUtils.e("####", ""+imageNavigationBar);

		final List<ConfigDataEntity> list = ConfigHelper.getAdvList();
		LogUtils.e("@@@@", ""+list);
		// With an empty advertising list, the carousel gets no data and no click listener, so
		// onPageClicked is never reached.
		if (!list.isEmpty()) {
			ArrayList<String> data = new ArrayList<String>(list.size());
			for (ConfigDataEntity e : list) {
				data.add(e.getTitleImg());
			}
			
			imageNavigationBar.setDefaultAdapterData(data);
			imageNavigationBar.setOnPageClickListener(this);
			imageNavigationBar.setAutoScrollPeriod(10);
		}
	}
	
	
	protected String encryptToken() {
		String cipherToken = null;
		try {
			// Encrypts the login token bytes with the shared AES helper. On any exception it logs
			// and returns the plain login token instead.
			cipherToken = AppContext.aesEncrypt.encrytorAsString(mApp.getLoginToken().getBytes());
		} catch (Exception e) {
			LogUtils.e(TAG, e.getLocalizedMessage());
			cipherToken = mApp.getLoginToken();
		}
		return cipherToken;
	}
}
