/*
 * Shows per-student results for one homework part of a class unit, with a day filter picked from a
 * popup menu and a button that opens the class notice screen. onCreate reads the class, unit and
 * part arguments and registers on EventBus. onActivityCreated builds the views and adapter, then
 * loadData hides the list, shows the spinner and asks the MultiFilePlayFragment base for a fresh
 * first page through getDataLoadTask. onSuccess hands rows to the base, switches between the list
 * and the empty text, and recounts the three totals. Cache update events mark the adapter dirty so
 * onResume redraws it once, and the play-button hooks at the end animate voice playback.
 */
package cn.com.tordavia.joyenglish.ui.fragment.teacher;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.CacheAutoupdateAdapter;
import cn.com.tordavia.joyenglish.adapter.CacheMultiPlayableListAdapter;
import cn.com.tordavia.joyenglish.core.EventBusHelper;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.teacher.task.LoadTeacherPartStatsTask;
import cn.com.tordavia.joyenglish.core.teacher.viewbinder.TeacherPartStatsViewBinder;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.event.CacheAutoupdateEvent;
import cn.com.tordavia.joyenglish.ui.fragment.MultiFilePlayFragment;
import cn.com.tordavia.joyenglish.ui.teacher.TeacherNoticeActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.widget.popupmenu.SimplePopupMenu;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 教师作业查看
 *
 */
public class TeacherPartStatsFragment extends MultiFilePlayFragment implements View.OnClickListener {

    private View noticeBtn       = null; // 通知
    private View loadingView     = null; // 加载数据的进度条
    private View noDataText      = null; // 无数据的文字
    private View selectDay       = null; // 选择时间
    private TextView selectDayText    = null; // 文字显示选择的时间
    /**
     * Order value of the last chosen day menu item, 0 until one is picked. It is passed to every
     * load task, so changing it changes which rows come back.
     */
    private int currentDay          = 0; // 当前页面选择的时间
    
    private TextView totalCountText   = null; // 数量统计
    private TextView readCountText    = null; // 数量统计
    private TextView passCountText    = null; // 数量统计

    // 标记当前数据是否有改变(通过event产生)
    private boolean dataSetChanged = false;
    
    
    private Integer classId; // 班级ID
    private String className;
    private String unitId; // 单元ID
    private Integer partIndex; // 作业部分序号
    private Integer partType; // 作业类型

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册事件监听
        EventBus.getDefault().register(this);
        
        // getInt yields 0 when a key is absent, so classId, partIndex and partType are never null
        // here, while className and unitId may be.
        classId = getArguments().getInt("classId");
        className = getArguments().getString("className");
        unitId = getArguments().getString("unitId");
        partIndex = getArguments().getInt("partIndex");
        partType = getArguments().getInt("partType");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The layout must be set before getContentView is used for the view lookups below.
        super.setContentView(R.layout.frag_teacher_part_stats);
        View view = super.getContentView();

        // 通知
        noticeBtn = (View) view
                .findViewById(R.id.layout_teacher_part_stats_notice);
        noticeBtn.setOnClickListener(this);
        // 选择时间
        selectDay = (View) view
                .findViewById(R.id.layout_teacher_part_stats_selectday);
        selectDayText = (TextView) view
                .findViewById(R.id.text_teacher_part_stats_selectday);
        // 加载中
        loadingView = (View) view
                .findViewById(R.id.probar_teacher_part_stats_loading);
        // 没有数据提示
        noDataText = (View) view.findViewById(R.id.text_teacher_part_stats_nodata);
        
        totalCountText = (TextView) view.findViewById(R.id.text_teacher_part_stats_num1);
        readCountText = (TextView) view.findViewById(R.id.text_teacher_part_stats_num2);
        passCountText = (TextView) view.findViewById(R.id.text_teacher_part_stats_num3);
        
        selectDay.setOnClickListener(this);

        // 列表控件
        listView = (PullToRefreshListView) view
                .findViewById(R.id.list_view_teacher_part_stats);
        listView.setPullToRefreshOverScrollEnabled(false);
        // One item layout, with the play area id used by the base class for playback; the binder
        // gets playListener so taps on a row reach that playback.
        adapter = new CacheMultiPlayableListAdapter(mContext, new int[] { R.layout.adapter_teacher_part_stats }, R.id.layout_adapter_teacher_part_stats_play);
        adapter.setViewBinder(new TeacherPartStatsViewBinder(mContext, playListener));
        listView.setAdapter(adapter);
        // Pull gestures are switched off, so this screen reloads through loadData when the day
        // changes rather than by pulling.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                newData(false);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                addData(false);
            }
        });

        // loadData runs before showContent so the spinner, not an empty list, is what first
        // appears.
        loadData();
        super.showContent();
    }

    @Override
    protected int getPageSize() {
        // Each request asks the task for up to 200 rows.
        return 200;
    }

    @Override
    public void doInitView(View convertView) {
        // no imp 
    }
    
    @Override
    public void onUnchoose() {
        super.onUnchoose();
        // Outstanding base-class work is cancelled both when the page is unchosen and when the
        // fragment stops.
        super.cancelAllAction();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        super.cancelAllAction();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Cache events can arrive while the screen is in the background; the adapter is redrawn
        // once on return and the flag is cleared.
        if(dataSetChanged){
            adapter.notifyDataSetChanged();
            dataSetChanged = false;
        }
    }

    @Override
    public void onDestroy(){
        // Delegates to onDestory, which calls super.onDestroy and then unregisters, pairing with
        // the register call in onCreate.
        onDestory();
    }

    public void onDestory(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    
    public void onEventMainThread(CacheAutoupdateEvent event) {  
        try {
            // The flag takes the helper's result; if the helper throws, the warning is logged and
            // the flag keeps its previous value.
            dataSetChanged = EventBusHelper.changeEntityFromCacheAdapter(event, (CacheAutoupdateAdapter)adapter);
        } catch (Exception e) {
            LogUtils.w(TAG, e.getLocalizedMessage());
        }
    }     
    
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_teacher_part_stats_selectday) {
            // 选择显示的数据的时间
            SimplePopupMenu popupMenu = SimplePopupMenu.newInstance(mContext, selectDayText);
            popupMenu.inflate(R.menu.myclass_selectday);
            popupMenu.setOnMenuItemClickListener(new SimplePopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    selectDayText.setText(item.getTitle());
                    item.getOrder();
                    // Picking the item already in use only resets the label text; a different
                    // order starts a new load with that day.
                    if (currentDay != item.getOrder()) {
                        currentDay = item.getOrder();
                        loadData();
                    }
                    return true;
                }
            });
            popupMenu.show();

        } else if (view.getId() == R.id.layout_teacher_part_stats_notice) {
            Intent notice = new Intent(mContext,
                    TeacherNoticeActivity.class);
            // The notice screen gets the class id and name only, not the unit or part.
            notice.putExtra("classId", classId);
            notice.putExtra("className", className);
            startActivity(notice);
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Work still running is cancelled before the views are reset and a new first-page load is
        // requested.
        super.cancelAllAction();
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        super.newData(false);
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        List<?> data = null;
        String talkType = null;
        if (params != null && params.length > 0) {
            // Expected layout: params[0] is the row list and params[1] an Object array whose first
            // element is the talk type string, which the base class also receives.
            Object[] otherParams = (Object[]) params[1];
            data = (List<?>) params[0];
            talkType = (String)otherParams[0];
            
            super.refreshDataComplete(data, talkType);
        }

        // The empty text is shown only when a "new" load returns no rows; an empty result with
        // another talk type keeps the list visible.
        if ((data == null || data.isEmpty())
                && talkType.equals("new")) {
            loadingView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        
        int total = 0;
        int read = 0;
        int pass = 0;
        
        // Counts come from this response's rows: pass counts rows with a non-null id, read counts
        // rows with readCount above 0. Example: three rows, two with ids and one with readCount 2,
        // show total 3, read 1, pass 2.
        if(data != null){
            total = data.size();
            for(PartWorkEntity e : (List<PartWorkEntity>)data){
                if(e.getId() != null){
                    pass++;
                }
                if(e.getReadCount() != null && e.getReadCount() > 0){
                    read++;
                }
            }
        }
        
        totalCountText.setText(total + "");
        readCountText.setText(read + "");
        passCountText.setText(pass + "");
    }

    @Override
    protected BusinessTask getDataLoadTask(String talkType, Integer pageStart,
            Integer pageSize) {

        // currentDay and the ids read in onCreate go into every task, so day and part filtering
        // are applied by the task.
        return new LoadTeacherPartStatsTask(mContext, this, talkType, pageStart,
                pageSize, currentDay, classId, unitId, partIndex, partType);
    }

    @Override
    protected void stopPlayButtonAnimation(View playButton) {
        // The view's tag holds the running animation; stopping it and clearing the tag lets the
        // next start build a new one, and the image falls back to the static voice_playing_f3
        // frame.
        AnimationDrawable animationDrawable = (AnimationDrawable) playButton.getTag();
        if(animationDrawable != null){
            animationDrawable.stop();
            playButton.setTag(null);
        }
        ((ImageView)playButton).setImageResource(R.drawable.voice_playing_f3);
    }

    @Override
    protected void startPlayButtonAnimation(View playButton, int adapterPosition) {
        ImageView imageView = (ImageView)playButton;
        AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getTag();
        // A non-null tag means the button is already animating, so a second start leaves it
        // running instead of restarting it.
        if(animationDrawable == null){
            // The animation resource is set as the image, so getDrawable returns the
            // AnimationDrawable that is started and kept in the tag.
            imageView.setImageResource(R.anim.voice_playing_left);
            animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();
            imageView.setTag(animationDrawable);    
        }
    }

    @Override
    protected View getPlayButtonFromViewGroup(View viewGroup) {
        ImageView imageView = (ImageView) viewGroup
                .findViewById(R.id.img_adapter_teacher_part_stats_voice);
        return imageView;
    }

    @Override
    protected View getProgressBarFromViewGroup(View viewGroup) {
        return viewGroup.findViewById(R.id.probar_adapter_teacher_part_stats);
    }

    @Override
    protected View getMaskFromViewGroup(View viewGroup) {
        // Rows in this list have no mask view.
        return null;
    }
}
