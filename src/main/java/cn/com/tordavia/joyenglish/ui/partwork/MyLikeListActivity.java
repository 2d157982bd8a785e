/*
 * Shows the user's liked works as a pull-to-refresh list whose rows play audio through the
 * parent's player. renderPage starts the first load, and LoadMyLikeListTask results arrive in
 * onSuccess, which shows either an empty page or the rows. Pulling down reloads, pulling up
 * appends, and tapping a row opens PartWorkCommentActivity. Cache update events change the
 * adapter's entities, and the button hooks map the row's voice image and progress bar onto the
 * parent's play states.
 */
package cn.com.tordavia.joyenglish.ui.partwork;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.CacheAutoupdateAdapter;
import cn.com.tordavia.joyenglish.adapter.CacheMultiPlayableListAdapter;
import cn.com.tordavia.joyenglish.core.EventBusHelper;
import cn.com.tordavia.joyenglish.core.partwork.task.LoadMyLikeListTask;
import cn.com.tordavia.joyenglish.core.partwork.viewbinder.MyLikeViewBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.event.CacheAutoupdateEvent;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyLikeListActivity extends MultiFilePlayActivity {

    /**
     * Set from EventBusHelper's result on each cache update event.
     */
    private boolean dataSetChanged = false;

    private boolean initFlag = false;
    /**
     * Only one animation is kept; starting another row's animation replaces it, so a stop acts on
     * the most recent one.
     */
    private AnimationDrawable animDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_mylike_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every row whenever the activity returns to the foreground.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void renderPage() {
        // initFlag makes the first load happen once, however often renderPage runs.
        if (!initFlag) {
            initFlag = true;
            super.newData(true);
        }
    }

    public void onEventMainThread(CacheAutoupdateEvent event) {
        dataSetChanged = EventBusHelper
                .changeEntityFromCacheAdapter(event, (CacheAutoupdateAdapter) adapter);
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        // params[0] is the entity list and params[1] an Object[] whose first item is the refresh
        // type; the list is copied before use. The no-data page appears only for an empty "new"
        // load, and other types pass even an empty list to refreshDataComplete. This replaces the
        // parent's onSuccess, so playback is not reset here.
        if (params != null) {
            //noinspection unchecked
            List<PartWorkEntity> dataList = new ArrayList<PartWorkEntity>((List<PartWorkEntity>) params[0]);

            Object[] otherParams = (Object[]) params[1];
            String typeStr = (String) otherParams[0];
            if (dataList.isEmpty() && "new".equals(typeStr)) {
                super.showEmpty(R.string.nodata_like);
            } else {
                super.refreshDataComplete(dataList, typeStr);
                super.showContent();
            }
        }
    }

    @Override
    protected void stopPlayButtonAnimation(View view) {
        // Stops the animation last started by startPlayButtonAnimation.
        if (animDrawable != null) {
            animDrawable.stop();
        }
        ImageView imageView = (ImageView) view;
    }

    @Override
    protected void startPlayButtonAnimation(View view, int progress) {
        // progress is not used; the voice image gets the playing animation, and its drawable is
        // kept so it can be stopped later.
        ImageView imageView = (ImageView) view;
        imageView.setImageResource(R.anim.voice_playing_left);
        animDrawable = (AnimationDrawable) imageView.getDrawable();
        animDrawable.start();
    }

    @Override
    protected View getPlayButtonFromViewGroup(View layout) {
        return layout.findViewById(R.id.img_adapter_mylike_voice);
    }

    @Override
    protected View getProgressBarFromViewGroup(View layout) {
        return layout.findViewById(R.id.probar_adapter_mylike_list);
    }

    @Override
    protected View getMaskFromViewGroup(View layout) {
        // This row layout has no mask, so the parent's mask steps are skipped.
        return null;
    }

    @Override
    protected BusinessTask getDataLoadTask(String refreshType, Integer pageStart, Integer pageSize) {
        return new LoadMyLikeListTask(this, this, refreshType, pageStart, pageSize);
    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_mylike;
    }

    @Override
    protected void initContentView(View contentView) {
        listView = (PullToRefreshListView) contentView.findViewById(R.id.list_view_mylike_list);
        listView.setPullToRefreshOverScrollEnabled(false);

        // Rows use adapter_mylike_list, with layout_adapter_mylike_play passed as the play area
        // id. The binder gets playListener, which the parent creates in onCreate.
        adapter = new CacheMultiPlayableListAdapter(this, R.layout.adapter_mylike_list,
                R.id.layout_adapter_mylike_play);

        adapter.setViewBinder(new MyLikeViewBinder(this, playListener));

        listView.setAdapter(adapter);

        // Pull down reloads the list; pull up appends more data.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                newData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                addData(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // The row's tag holds its PartWorkEntity. messageId comes from the unread marker's
                // Integer tag, or is null when the row has no marker.
                Context context = view.getContext();
                Intent intent = new Intent(context, PartWorkCommentActivity.class);
                View messageTag = view.findViewById(R.id.unread_mylike);
                intent.putExtra("id", ((PartWorkEntity) view.getTag()).getId());
                intent.putExtra("messageId", messageTag != null ? (Integer) messageTag.getTag() : null);
                context.startActivity(intent);
            }
        });
    }
}
