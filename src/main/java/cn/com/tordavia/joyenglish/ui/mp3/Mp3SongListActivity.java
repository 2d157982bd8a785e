/*
 * Shows one of three song lists (play history, favorites or downloads), chosen by the int "type"
 * extra. SongsTask loads the list off the main thread, from the local Mp3 cache DAO or from
 * CdsApi, then shows either the rows or an empty notice. Play/stop taps post events on EventBus
 * and send message 1 to mHandler, which keeps at most one entity in mSongData marked as playing.
 * Tapping a row returns the title, the position and the whole list to the caller; long-press
 * deletion is offered for downloads and history only. EventBus registration in onCreate is paired
 * with unregistration in onDestroy.
 */
package cn.com.tordavia.joyenglish.ui.mp3;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import cn.com.tordavia.joyenglish.event.LocalMp3DelEvent;
import cn.com.tordavia.joyenglish.event.PlayedMp3DelEvent;
import cn.com.tordavia.joyenglish.net.BaseTask;
import cn.com.tordavia.joyenglish.net.CdsApi;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.CroutonUtils;
import cn.com.tordavia.joyenglish.utils.ViewHolder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * MP3歌曲列表
 */
public class Mp3SongListActivity extends ProgressActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    // 页面标题
    private String mPageTitle;
    // 业务场景
    private int mBizType;
    // 浏览记录
    private final int TYPE_PLAYED = 100;
    // 收藏
    private final int TYPE_FAVORITE = 200;
    // 已下载
    private final int TYPE_DOWNLOAD = 300;

    // 业务空白提醒文
    private String mBizEmptyNotice;

    /**
     * Stays null until SongsTask.onPostExecute runs, which is why the handler checks it for null;
     * rows are removed from both this list and the adapter on delete.
     */
    private ArrayList<MusicEntity> mSongData;
    private ListView lvSongs;
    private BaseListAdapter<MusicEntity> mSongsAdapter;

    /**
     * 页面跳转
     */
    public static void showPageForResult(final BaseActivity context, final int bizType,
                                         List<MusicEntity> songData, String title) {
        // bizType is both the "type" extra and the request code, so the caller's onActivityResult
        // can tell which scene answered (100, 200 or 300).
        final Intent intent = new Intent(context, Mp3SongListActivity.class);
        // 业务场景
        intent.putExtra("type", bizType);
        // A null or empty list adds no "data" extra; otherwise the songs are copied into an
        // ArrayList because putParcelableArrayListExtra takes only ArrayList.
        if (songData == null || songData.size() == 0) {
        } else {
            ArrayList<MusicEntity> tempData = new ArrayList<MusicEntity>();
            for (MusicEntity entity : songData) {
                tempData.add(entity);
            }
            intent.putParcelableArrayListExtra("data", tempData);
        }
        // 页面标题
        intent.putExtra("title", title);
        context.startActivityForResult(intent, bizType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_song_list);
        // Registered before the type check; on an unknown type finish() still leads to onDestroy,
        // which unregisters.
        EventBus.getDefault().register(this);

        // 页面初始化
        mBizType = getIntent().getIntExtra("type", 0);
        // For example, type 200 gives the notice "收藏列表为空"; any other value, including the default
        // 0 when the extra is absent, shows an error and finishes.
        if (TYPE_PLAYED == mBizType) {
            mBizEmptyNotice = "浏览列表为空";
        } else if (TYPE_FAVORITE == mBizType) {
            mBizEmptyNotice = "收藏列表为空";
        } else if (TYPE_DOWNLOAD == mBizType) {
            mBizEmptyNotice = "已下载列表为空";
        } else {
            CroutonUtils.showError(this, "未知业务类型：" + mBizType);
            finish();
            // Returning here skips init and the load task for an unknown scene.
            return;
        }
        mPageTitle = getIntent().getStringExtra("title");

        init();

        // 加载数据
        new SongsTask().execute();
    }

    private void init() {

        setMenuTitle(mPageTitle);
        // The loading view stays up until SongsTask switches to either the empty notice or the
        // content.
        showLoading();

        lvSongs = (ListView) findViewById(R.id.mp3_song_lv);

        mSongsAdapter = new BaseListAdapter<MusicEntity>(mContext) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.item_cd_music_song, null);
                }

                final MusicEntity data = getItem(position);
                TextView tvCDName = ViewHolder.get(convertView, R.id.item_cd_music_list_name_tv);
                ImageView imgCDRight = ViewHolder.get(convertView,
                        R.id.item_cd_music_list_right_img);

                // Listeners are reattached on every getView, so the tag carries the row's current
                // entity to the click handler.
                imgCDRight.setTag(data);
                imgCDRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MusicEntity entity = (MusicEntity) v.getTag();
                        final Message msg = new Message();
                        // Toggle: a playing song gets a stop event with only its position; a
                        // stopped one gets a play event carrying the page title and the full
                        // mSongData so the listener has the whole playlist.
                        if (entity.getIsplay()) {
                            entity.setIsplay(false);
                            EventBus.getDefault().post(new CdMusicListPlayEvent(false, position));
                        } else {
                            entity.setIsplay(true);
                            EventBus.getDefault().post(
                                    new CdMusicListPlayEvent(true, position, mPageTitle, mSongData));
                        }
                        msg.what = 1;
                        msg.obj = entity;
                        // The handler, not this listener, makes sure the other rows are cleared
                        // and refreshes the list.
                        mHandler.sendMessage(msg);
                    }
                });

                tvCDName.setText(data.getTitle());
                // A playing row shows the stop icon and green text; any other row shows the play
                // icon and black text.
                if (data.getIsplay()) {
                    imgCDRight.setImageResource(R.drawable.cd_music_stop);
                    tvCDName.setTextColor(getResources().getColor(R.color.green_light));
                } else {
                    imgCDRight.setImageResource(R.drawable.cd_music_play);
                    tvCDName.setTextColor(getResources().getColor(R.color.black));
                }

                return convertView;
            }
        };
        lvSongs.setAdapter(mSongsAdapter);
        lvSongs.setOnItemClickListener(this);
        // Favorites get no long-press menu, since only downloads and history can be deleted here.
        if (TYPE_DOWNLOAD == mBizType || TYPE_PLAYED == mBizType) {
            lvSongs.setOnItemLongClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Posts the same close event as the back button before handing the selection back.
        EventBus.getDefault().post(new CdMusicListCloseEvent());
        // 返回列表选择的数据
        Intent data = new Intent();
        data.putExtra("title", mPageTitle);
        data.putExtra("position", position);
        // The whole list is returned with the index, so the caller can pick the song at that
        // position and keep the rest as a playlist.
        data.putParcelableArrayListExtra("data", mSongData);

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int pos, long arg3) {
        AlertDialog dialog = null;
        if (TYPE_DOWNLOAD == mBizType) {
            dialog = new AlertDialog.Builder(mContext).setTitle("选择操作")
                    .setItems(new String[]{"删除下载"}, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The position is captured at long-press time and looked up only when
                            // the dialog item is chosen.
                            MusicEntity entity = mSongData.get(pos);
                            String cachePath = entity.getCacheMusicPath();

                            // The cache path is compared, ignoring case, with the player's static
                            // playing path; a match blocks deletion of the song in use.
                            if (cachePath.equalsIgnoreCase(Mp3PlayerActivity.playingMusicCachePath)) {
                                CroutonUtils.showError(Mp3SongListActivity.this, "歌曲播放中，无法删除！");
                            } else {
                                // 本地的下载记录
                                boolean result = getDbHelper().getMp3CacheDao()
                                        .unMarkMusicDownloaded(entity.getId());
                                // The cached file is deleted only after the DAO reports the
                                // download mark removed; if the mark is not removed, the row and
                                // file are kept and an error is shown.
                                if (result) {
                                    new File(cachePath).delete();
                                    mSongsAdapter.remove(entity);
                                    mSongData.remove(entity);
                                    // When the last row is removed, the scene's empty notice
                                    // replaces the list.
                                    if (mSongData.isEmpty()) {
                                        showEmpty(mBizEmptyNotice);
                                    }

                                    // Tells other screens which song id lost its local copy.
                                    EventBus.getDefault().post(new LocalMp3DelEvent(entity.getId()));
                                } else {
                                    CroutonUtils.showError(Mp3SongListActivity.this, "删除失败");
                                }
                            }
                        }
                    }).create();
            dialog.show();
        } else if (TYPE_PLAYED == mBizType) {
            dialog = new AlertDialog.Builder(mContext).setTitle("选择操作")
                    .setItems(new String[]{"删除最近记录"}, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MusicEntity entity = mSongData.get(pos);
                            String cachePath = entity.getCacheMusicPath();

                            if (cachePath.equalsIgnoreCase(Mp3PlayerActivity.playingMusicCachePath)) {
                                CroutonUtils.showError(Mp3SongListActivity.this, "歌曲播放中，无法删除！");
                            } else {
                                // For history only the played record is removed; the cached file
                                // stays on disk.
                                boolean result = getDbHelper().getMp3CacheDao().removePlayed(
                                        entity.getId());
                                if (result) {
                                    mSongsAdapter.remove(entity);
                                    mSongData.remove(entity);
                                    if (mSongData.isEmpty()) {
                                        showEmpty(mBizEmptyNotice);
                                    }

                                    EventBus.getDefault().post(new PlayedMp3DelEvent(entity.getId()));
                                } else {
                                    CroutonUtils.showError(Mp3SongListActivity.this, "删除失败");
                                }
                            }
                        }
                    }).create();
            dialog.show();
        }
        // Returning true consumes the long press, so onItemClick does not also fire and close the
        // page.
        return true;
    }

    class SongsTask extends BaseTask<Void, Void, List<MusicEntity>> {

        @Override
        protected List<MusicEntity> doInBackground(final Void... params) {
            // Stays null for a failed API call, which onPostExecute turns into the empty notice.
            List<MusicEntity> result = null;

            if (TYPE_PLAYED == mBizType) {
                result = getDbHelper().getMp3CacheDao().getPlayedList();
            } else if (TYPE_FAVORITE == mBizType) {
                try {
                    ApiListEntity<MusicEntity> data = new CdsApi()
                            .getUserFavorateCds(mContext);
                    if (data.isOk()) {
                        result = data.getDataList();
                    } else {
                        // The server message replaces the default empty notice and is what
                        // showEmpty displays later.
                        mBizEmptyNotice = data.getMsg();
                    }
                } catch (AppException e) {
                    // For example, code 500 with message "timeout" becomes "500 : timeout".
                    mBizEmptyNotice = e.getCode() + " : " + e.getMessage();
                }
            } else if (TYPE_DOWNLOAD == mBizType) {
                result = getDbHelper().getMp3CacheDao().getDownloadList();
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<MusicEntity> result) {
            super.onPostExecute(result);

            // A fresh list on every run; a null or empty result leaves it empty and shows
            // mBizEmptyNotice.
            mSongData = new ArrayList<MusicEntity>();
            if (result == null || result.size() == 0) {
                showEmpty(mBizEmptyNotice);
            } else {
                mSongData.addAll(result);
                mSongsAdapter.setListData(mSongData);
                showContent();
            }
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Message 1 is sent by the row play button and by CdMusicListStopEvent; it is the
                // only case handled.
                case 1: {// 改变播放状态
                    MusicEntity entity = (MusicEntity) msg.obj;
                    if (mSongData == null) {
                        break;
                    }
                    checkboxChanged(mSongData, entity);

                    mSongsAdapter.notifyDataSetChanged();
                }
            }
        }

        // Entities are matched by id, so a different object with the same id still counts. With
        // ids 1, 2, 3 and music id 2 playing, only id 2 ends true; if music is not playing, all
        // three end false.
        private void checkboxChanged(List<MusicEntity> dataList, MusicEntity music) {
            for (MusicEntity entity : dataList) {
                if (entity.getId() == music.getId()) {
                    if (music.getIsplay()) {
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
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus stops delivering to a finished
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Left empty: the page renders through init and SongsTask instead.
     */
    @Override
    protected void renderPage() {

    }

    @Override
    protected int getMenuTitleResId() {
        // Zero because the title is set at runtime from the "title" extra via setMenuTitle.
        return 0;
    }

    @Override
    protected void initContentView(View contentView) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header back button posts the close event as well as finishing.
            case R.id.activity_header_back:
                EventBus.getDefault().post(new CdMusicListCloseEvent());
                finish();
                break;
        }
    }


    /**
     * EventBus calls this on the main thread. It marks the stopped entity as not playing, so
     * checkboxChanged then clears every row.
     */
    public void onEventMainThread(CdMusicListStopEvent event) {
        MusicEntity entity = event.getMusicEntity();
        entity.setIsplay(false);
        final Message msg = new Message();
        msg.what = 1;
        msg.obj = entity;
        mHandler.sendMessage(msg);
    }
}
