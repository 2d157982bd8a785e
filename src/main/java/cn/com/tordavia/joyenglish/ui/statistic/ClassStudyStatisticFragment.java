/*
 * Shows one class's study statistics for a chosen unit part and day range: totals for students,
 * read and passed, and a list of students who have or have not studied, with audio playback. The
 * chosen book, unit and part live in a StatsMemoryEntity saved in preferences per login and class,
 * changed with the arrow buttons or StatsSelectContentActivity. loadData asks the base class for
 * fresh data through newData; getDataLoadTask builds a LoadClassStatsTask from the toggle, class,
 * part and day, and onSuccess fills the views. On the not-studied list a button sends a reminder
 * to the listed students.
 */
package cn.com.tordavia.joyenglish.ui.statistic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.CacheAutoupdateAdapter;
import cn.com.tordavia.joyenglish.adapter.StudyStatsAdapter;
import cn.com.tordavia.joyenglish.core.EventBusHelper;
import cn.com.tordavia.joyenglish.core.stats.HomeworkStatsReadViewBinder;
import cn.com.tordavia.joyenglish.core.stats.HomeworkStatsUnreadViewBinder;
import cn.com.tordavia.joyenglish.core.stats.LoadClassStatsTask;
import cn.com.tordavia.joyenglish.core.stats.SendNotice2UnreadStudentTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.StatsMemoryEntity;
import cn.com.tordavia.joyenglish.entity.common.UnitPartSimpleEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.event.CacheAutoupdateEvent;
import cn.com.tordavia.joyenglish.event.StatsChangeDayEvent;
import cn.com.tordavia.joyenglish.net.StudyReportDetailEntity;
import cn.com.tordavia.joyenglish.net.StudyReportEntity;
import cn.com.tordavia.joyenglish.ui.fragment.MultiFilePlayFragment;
import cn.com.tordavia.joyenglish.utils.JsonUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SpfUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ClassStudyStatisticFragment extends MultiFilePlayFragment implements View.OnClickListener {

    private TextView btn1 = null;
    private TextView btn2 = null;
    private Integer classId; // 班级ID

    private TextView partName;                     //当前Part名称
    private View loadingView=null;
    private TextView noDataText=null;
    /**
     * 0 until a toggle is first applied, then 1 for the studied list or 2 for the not-studied
     * list; it is passed to LoadClassStatsTask.
     */
    private int currentBtn = 0;
    /**
     * Starts at 1 and changes only through StatsChangeDayEvent; it is part of each load and of the
     * reminder request.
     */
    private int dayType =1;         //所选天数，随StatsChangeDayEvent更新
    
    private View btnLayout;         //提醒未学习按钮布局
    private View btnSubmit;         //提交按钮

    private TextView zrsText;           //总人数
    private TextView ydText;            //已点
    private TextView ytgText;           //已通过
    private StudyReportEntity entity;
    
    /**
     * Preference key built from the login wx id and class id, so each teacher and class keep their
     * own saved part choice.
     */
    private String spfKey;
    /**
     * Set by cache update events and consumed in onResume, where the list is redrawn once.
     */
    private boolean dataSetChanged = false;
    
    /**
     * Starts as an empty entity so the getters work when nothing was saved; replaced by the stored
     * JSON or by the selection screen's result.
     */
    private StatsMemoryEntity statsEntity = new StatsMemoryEntity();

    /**
     * Part List
     */
    private List<UnitPartSimpleEntity> partList = new ArrayList<>(0);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        classId = super.getArguments().getInt("classId", 0);
        spfKey = new StringBuilder().append(AppContext.getLoginWxId()).append("_").append(classId)
                .append("_statsJson").toString();
        // A saved choice restores both the entity and its part list; a parse error is only logged
        // and the defaults stay.
        String statsJson = SpfUtils.getString(mContext, spfKey);
        if (!TextUtils.isEmpty(statsJson)) {
            try {
                statsEntity = JsonUtils.parseObject(statsJson, StatsMemoryEntity.class);
                partList = JsonUtils.parseList(statsEntity.getPartJson(), UnitPartSimpleEntity.class);
            } catch (AppException e) {
                LogUtils.e(TAG, e);
            }
        } 
    }

    @Override
    public void onPause() {
        super.onPause();
        super.cancelAllAction();
    }

    public void onEventMainThread(StatsChangeDayEvent event){
        dayType = event.getDayType();
        // Only the page currently chosen reloads; the others keep the new dayType and use it on
        // their next load.
        if(selectFlag){
            loadData();
        }
    }
    
    @Override
    public void onChoose() {
        super.onChoose();
        View view = super.getContentView();
        if (view != null) {
            // Re-applies the current toggle once the view exists; with currentBtn 0 this selects
            // the studied list and loads, while a toggle already applied is left as is and nothing
            // reloads.
            clickBtn(currentBtn);
        } 
        // Set after the toggle call, so later day changes and onActivityCreated know this page is
        // on screen.
        selectFlag = true;
    }

    @Override
    public void onUnchoose() {
        super.onUnchoose();
        selectFlag = false;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 comes from the part label click; the returned entity replaces the current
        // one and changePart(0) applies its index, saving it and reloading if the index fits the
        // part list.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            statsEntity = (StatsMemoryEntity) data.getExtras().getSerializable("statsEntity");
            try {
                partList = JsonUtils.parseList(statsEntity.getPartJson(),
                    UnitPartSimpleEntity.class);
                // 刷新当前Part
                changePart(0);
            } catch (AppException e) {
                LogUtils.e(TAG, e);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setContentView(R.layout.frag_class_study_stats);
        View contentView = super.getContentView();
        
        loadingView = contentView.findViewById(R.id.probar_loading);
        noDataText=(TextView) contentView.findViewById(R.id.text_nodata);
        
        partName=(TextView) contentView.findViewById(R.id.tv_study_stats_partname);
        partName.setOnClickListener(this);
        
        if (!TextUtils.isEmpty(statsEntity.getPartName())) {
            partName.setText(statsEntity.getPartName());
        }
        
        btnLayout = contentView.findViewById(R.id.btn_layout);
        btnSubmit =  btnLayout.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        
        contentView.findViewById(R.id.iv_study_stats_leftarrow).setOnClickListener(this);
        contentView.findViewById(R.id.iv_study_stats_rightarrow).setOnClickListener(this);
        btn1 = (TextView) contentView.findViewById(R.id.tv_btn_left);
        btn2 = (TextView) contentView.findViewById(R.id.tv_btn_right);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        
        zrsText = (TextView)contentView.findViewById(R.id.tv_study_zrs);
        ydText = (TextView)contentView.findViewById(R.id.tv_study_yd);
        ytgText = (TextView)contentView.findViewById(R.id.tv_study_ytg);
        listView = (PullToRefreshListView) contentView.findViewById(R.id.list_view);
        listView.setPullToRefreshOverScrollEnabled(false);
        // The two row layouts and the two view binders are in the same order, studied first; only
        // the studied binder is given playListener.
        adapter = new StudyStatsAdapter(mContext, new int[]{
            R.layout.adapter_stats_studyread, // 已学习
                R.layout.adapter_stats_studyunread, // 未学习
            }, R.id.layout_play);
        List<EntityViewBinder> viewBinders = new ArrayList<>(2);
        viewBinders.add(new HomeworkStatsReadViewBinder(mContext, playListener));
        viewBinders.add(new HomeworkStatsUnreadViewBinder(mContext));

        adapter.setViewBinders(viewBinders);

        listView.setAdapter(adapter);
        // Pull-to-refresh is off; loads come only from the toggles, part changes and day events.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        super.showContent();
        // A page already chosen before its view existed starts on the studied list here.
        if(selectFlag){
            clickBtn(1);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Cache updates that came in while the fragment was away are applied in one redraw.
        if (dataSetChanged) {
            adapter.notifyDataSetChanged();
            dataSetChanged = false;
        }
    }
    
    public void onDestory(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    
    public void onEventMainThread(CacheAutoupdateEvent event) {
        try {
            // The helper's boolean says whether the adapter's entities changed; failures are
            // logged as warnings and leave the flag as it was.
            this.dataSetChanged = EventBusHelper.changeEntityFromCacheAdapter(event,
                (CacheAutoupdateAdapter) adapter);
        } catch (Exception e) {
            LogUtils.w(TAG, e.getLocalizedMessage());
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_btn_left) {
            clickBtn(1);
        } else if (v.getId() == R.id.tv_btn_right) {
            clickBtn(2);
        } else if (v.getId() == R.id.tv_study_stats_partname){
            // The selection screen gets the class and current entity and returns a new entity
            // under request code 100.
            Intent intent = new Intent(mContext, StatsSelectContentActivity.class);
            intent.putExtra("classId", classId);
            intent.putExtra("statsEntity", statsEntity);
            startActivityForResult(intent, 100);
        } else if(v.getId() == R.id.iv_study_stats_leftarrow) {
            changePart(-1);
        } else if(v.getId() == R.id.iv_study_stats_rightarrow) {
            changePart(1);
        } else if(v.getId() == R.id.btn_submit){
            // The button is disabled at once, even when the list is empty, and only
            // getDataLoadTask turns it back on when the part or day changes.
            btnSubmit.setBackground(super.getResources().getDrawable(R.drawable.shape_disabled_button));
            btnSubmit.setOnClickListener(null);
            if(!adapter.getListData().isEmpty()){
                // Joins the wx ids of the listed students with a trailing comma, e.g. ids a and b
                // give "a,b,", and sends them with the part id and dayType.
                StringBuffer strBuff = new StringBuffer();
                for(WrapDataEntity item : (List<WrapDataEntity>)adapter.getListData()) {
                    strBuff.append(((StudyReportDetailEntity)item.getData()).getWxId()).append(",");
                } 
                 LogUtils.e("#####",strBuff.toString());
                new SendNotice2UnreadStudentTask(mContext).execute(statsEntity.getPartId(),dayType,strBuff.toString());
            }
        }
    }
    
    /**
     * Part 导航
     *
     * @param offset
     */
    private void changePart(int offset) {
        // e.g. index 0 with offset -1 gives -1, and index 2 of three parts with offset 1 gives 3;
        // both are ignored, so the arrows stop at the ends.
        int newPartIndex = statsEntity.getPartIndex() + offset;
        if (newPartIndex > -1 && newPartIndex < partList.size()) {
            UnitPartSimpleEntity entity = partList.get(newPartIndex);
            statsEntity.setPartIndex(newPartIndex);
            statsEntity.setPartId(entity.getId());
            statsEntity.setPartName(entity.getName());
            partName.setText(statsEntity.getPartName());
            // 持久化改变的统计对象
            try {
                // Saving here keeps the choice across restarts under spfKey; a failed save is only
                // logged and the load still runs.
                SpfUtils.keepPreference(mContext, spfKey,
                    JsonUtils.toJSONString(statsEntity));
            } catch (AppException e) {
                LogUtils.e(TAG, e);
            }
            loadData();
        }
    }

    /**
     * new Button style
     */
    private void changeBtn(TextView no, int color, int src) {
        no.setTextColor(super.getResources().getColor(color));

        // Setting a background resource can replace the view's padding with the drawable's own, so
        // the old padding is saved first and reapplied.
        int top = no.getPaddingTop();
        int bottom = no.getPaddingBottom();
        int right = no.getPaddingRight();
        int left = no.getPaddingLeft();

        no.setBackgroundResource(src);
        no.setPadding(left, top, right, bottom);
    }

    /**
     * 根据输入的标记点击相应的按钮
     *
     * @param clickFlag
     */
    private void clickBtn(int clickFlag) {
        // Flag 0 counts as 1. Switching to a different list hides the reminder button until
        // onSuccess shows it again for the not-studied list.
        if (currentBtn != (clickFlag == 0 ? 1 : clickFlag)) {
            btnLayout.setVisibility(View.GONE);
        }
        switch (clickFlag) {
        case 0:
        case 1: // 已学习
            if (currentBtn != 1) {     //防止重复执行
                changeBtn(btn1, R.color.white, R.drawable.myclass_btn_left_select);
                changeBtn(btn2, R.color.black, R.drawable.myclass_btn_right);
                currentBtn = 1;
                listView.setAdapter(adapter);
                loadData();
            }
            break;
        case 2: // 未学习
            if (currentBtn != 2) {   //防止重复执行
                changeBtn(btn1, R.color.black, R.drawable.myclass_btn_left);
                changeBtn(btn2, R.color.white, R.drawable.myclass_btn_right_select);
                currentBtn = 2;
                listView.setAdapter(adapter);
                loadData();
            }
            break;
        }
    }

    private void loadData() {
        // Earlier actions are cancelled first. Without a book, unit and part id nothing is
        // requested and the views stay as they were; otherwise the loading view replaces the list
        // and the no-data text.
        super.cancelAllAction();
        if (!TextUtils.isEmpty(statsEntity.getBookId()) && !TextUtils.isEmpty(statsEntity.getUnitId())
             && !TextUtils.isEmpty(statsEntity.getPartId())) {
             loadingView.setVisibility(View.VISIBLE);
             listView.setVisibility(View.GONE);
             noDataText.setVisibility(View.GONE);
             super.newData(false);
        }
    }

    /**
     * Part id and dayType of the last task built, e.g. part "p3" and day 2 give "p3_2"; a
     * different value turns the reminder button back on.
     */
    private String oldSearchCondi;
    
    
    /**
     * True while the hosting pager has this page chosen; day changes and view creation load data
     * only when it is set.
     */
    private boolean selectFlag;

    @Override
    public void onSuccess(Object... params) throws AppException {

        List<StudyReportDetailEntity> dataList = null;
        String loadMode = null;

        if (params !=null && params.length>0) {
            // params[0] is the report and params[1] an array holding the load mode and the
            // function value passed to the adapter.
            Object[] args = (Object[]) params[1];
            // 设置统计项目值
            entity = (StudyReportEntity) params[0];
            zrsText.setText(entity.getStudentCount() + "");
            ydText.setText(entity.getReadCount() + "");
            ytgText.setText(entity.getPassCount() + "");

            loadMode = (String) args[0];
            dataList = entity.getDataList();
            ((StudyStatsAdapter) adapter).setCurrentFunc((Integer) args[1]);
            super.refreshDataComplete(entity.getDataList(), loadMode);
        }

        // Rows, or any load mode other than "new", keep the list shown; only an empty "new" load
        // shows the no-data text. The reminder button appears only on the not-studied list.
        if (dataList != null && !dataList.isEmpty() || !loadMode.equals("new")) {
            if(currentBtn == 2) {
                btnLayout.setVisibility(View.VISIBLE);
            }
            loadingView.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText("没有统计数据");
            listView.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected BusinessTask getDataLoadTask(String loadMode, Integer optionId,
            Integer page) {
        // Compared case-insensitively with the last condition; a change re-enables the reminder
        // button, so each part and day pair can send one reminder.
        String newSearchCondi = new StringBuilder().append(statsEntity.getPartId()).append("_").append(dayType).toString();
        if(!newSearchCondi.equalsIgnoreCase(oldSearchCondi)) {
            oldSearchCondi = newSearchCondi;
            btnSubmit.setBackground(super.getResources().getDrawable(R.drawable.selector_button_4));
            btnSubmit.setOnClickListener(this);
        }
       return new LoadClassStatsTask(mContext, this, loadMode,
               optionId, page, currentBtn, classId, statsEntity.getPartId(),dayType);
            
    }


    @Override
    protected void stopPlayButtonAnimation(View playBtn) {
        // The running animation is kept in the button's tag; stopping clears it and shows the
        // static frame.
        AnimationDrawable animDrawable = (AnimationDrawable) playBtn.getTag();
        if (animDrawable != null) {
            animDrawable.stop();
            playBtn.setTag(null);
        }
        ((ImageView) playBtn).setImageResource(R.drawable.voice_playing_f3);
    }

    @Override
    protected void startPlayButtonAnimation(View playBtn, int adapterPos) {
        ImageView containerBtn = (ImageView) playBtn;
        AnimationDrawable animDrawable = ((AnimationDrawable) containerBtn.getTag());
        // A tag already set means the animation is running, so repeated calls do not restart it.
        if (animDrawable == null) {
            containerBtn.setImageResource(R.anim.voice_playing_left);
            animDrawable = (AnimationDrawable) containerBtn.getDrawable();
            animDrawable.start();
            containerBtn.setTag(animDrawable);
        }
    }

    @Override
    protected View getPlayButtonFromViewGroup(View v) {
        return (ImageView) v.findViewById(R.id.iv_voice);
    }

    @Override
    protected View getMaskFromViewGroup(View v) {
        // Returns null, so these rows give the play handling no mask view.
        return null;
    }

    @Override
    protected View getProgressBarFromViewGroup(View v) {
        return v.findViewById(R.id.probar_play);
    }

    @Override
    public void doInitView(View contentView) {

    }

}
