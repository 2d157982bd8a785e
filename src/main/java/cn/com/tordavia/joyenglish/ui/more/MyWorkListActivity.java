/*
 * Lists a user's recorded works with pull-to-refresh paging, sorting by time or score, and a
 * selection mode for building a card from chosen works. Loads go through getDataLoadTask or, on a
 * sort click, straight into LoadMyWorkListTask. Results return to onSuccess, which sets each
 * entity's visibleFlag to match the current mode. The right title button toggles mManage: the
 * first press shows row checkboxes, and the second opens MakeCardDialog, whose result starts
 * GenerateMyCDTask with the checked ids. CleanHandler keeps the title count and a stored counter
 * under check_myworklist_10 in step with checked rows, while EventBus cache events mark the
 * adapter for refresh on resume.
 */
package cn.com.tordavia.joyenglish.ui.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.CacheAutoupdateAdapter;
import cn.com.tordavia.joyenglish.adapter.CacheMultiPlayableListAdapter;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.EventBusHelper;
import cn.com.tordavia.joyenglish.core.more.task.LoadMyWorkListTask;
import cn.com.tordavia.joyenglish.core.more.viewbinder.MyWorkListBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.event.CacheAutoupdateEvent;
import cn.com.tordavia.joyenglish.ui.partwork.MultiFilePlayActivity;
import cn.com.tordavia.joyenglish.ui.partwork.PartWorkCommentActivity;
import cn.com.tordavia.joyenglish.ui.vip.MakeCardDialog;
import cn.com.tordavia.joyenglish.ui.vip.NotVIPDialog;
import cn.com.tordavia.joyenglish.ui.vip.task.GenerateMyCDTask;
import cn.com.tordavia.joyenglish.utils.SpfUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyWorkListActivity extends MultiFilePlayActivity {

    private int wxId;
    /**
     * Written by onEventMainThread and consumed in onResume, so cache update changes reach the
     * list the next time the page resumes.
     */
    private boolean dataSetChanged = false;
    /* Data */
    //标识是否已经初始化
    private boolean initFlag = false;
    /**
     * Last list handed to the adapter; null until the first successful list result, and while null
     * the title button does nothing in manage mode.
     */
    private List<PartWorkEntity> dataList;

    // 清理handler
    protected Handler handler = new CleanHandler(this);

    /**
     * Tags the MakeCardDialog launch; onActivityResult treats 102 as cancel and 103 as confirm.
     */
    private static final int REQUEST_CODE = 101;// 请求码
    private static final int RESPONSE_CODE_102 = 102;// 返回码
    private static final int RESPONSE_CODE_103 = 103;// 返回码

    private int sortType = 1; // 1.时间 2.积分

    private TextView tvTime;
    private TextView tvScore;
    /**
     * true means checkboxes are hidden and the button offers to make a card; false means
     * checkboxes are shown and the button confirms the selection.
     */
    private boolean mManage = true;// 管理 制作留声卡
    /**
     * Static so CleanHandler can set its label; assigned only in initRightMenu, which onCreate
     * calls in each branch except for a student whose VIP flag is neither 1 nor 2.
     */
    private static TextView tvRightTitle;
    /**
     * Checked-count limit at which CleanHandler shows its warning toast.
     */
    private static final int CHECK_NUM_10 = 10;


    /**
     * Filled from the mVipFlag intent extra in initContentView, default false, and handed to
     * MyWorkListBinder.
     */
    private boolean mVipFlag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxId = super.getIntent().getExtras().getInt("wxId");
        setContentView(R.layout.activity_more_mywork_list);
        EventBus.getDefault().register(this);
        // The menu title extra is optional; any exception while reading or applying it is
        // swallowed.
        try {
            String title = super.getIntent().getExtras().getString("menu");
            super.setMenuTitle(title);
        }catch (Exception e){
        }
        // A student with VIP flag 1 sees the card button only on their own works, a student with
        // flag 2 never sees it, and teachers or institutions have it hidden too.
        if (mApp.isStudent()) {
            if (ConfigHelper.getVipFlag() == 1) {
                initRightMenu();
                if (wxId == mApp.getLoginUserEntity().getWxId()) {// 查看自己
                    tvRightTitle.setVisibility(View.VISIBLE);
                } else {// 查看他人
                    tvRightTitle.setVisibility(View.GONE);
                }
            } else if (ConfigHelper.getVipFlag() == 2) {// 已经为会员
                initRightMenu();
                tvRightTitle.setVisibility(View.GONE);
            }
        } else {// 教师 机构
            initRightMenu();
            tvRightTitle.setVisibility(View.GONE);
        }
        //每次进入都要初始值
        SpfUtils.saveInt(MyWorkListActivity.this, "check_myworklist_10", 0);
        //切换
        tvTime.setTextColor(getResources().getColor(R.color.suite_green_border));
        // tvTime and tvScore are assigned only in initView, reached from initContentView, so that
        // must have run by now; time sorting starts highlighted to match sortType 1.
        tvScore.setTextColor(getResources().getColor(R.color.text_normal));
    }

    /**
     * Looks up the title button, styles it as the VIP card button, makes it visible and sends its
     * clicks to onClick under R.id.useful_text; callers set the final visibility afterwards.
     */
    private void initRightMenu() {
        tvRightTitle = (TextView) findViewById(R.id.useful_text);
        tvRightTitle.setText(getResources().getString(R.string.vip_certificate_card));
        tvRightTitle.setBackground(getResources().getDrawable(R.drawable.shape_vip_user_certificate_button));
        tvRightTitle.setTextColor(getResources().getColor(R.color.white));

        tvRightTitle.setPadding((int) getResources().getDimension(R.dimen.interval_tiny), (int) getResources().getDimension
                (R.dimen.interval_mini), (int) getResources().getDimension(R.dimen.interval_tiny), (int) getResources().getDimension
                (R.dimen.interval_mini));
        tvRightTitle.setVisibility(View.VISIBLE);
        tvRightTitle.setOnClickListener(this);
        tvRightTitle.setCompoundDrawablePadding(10);
    }


    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_mywork;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in the event handler applies cache changes once the page is
        // visible again, then clears the flag.
        if (dataSetChanged) {
            adapter.notifyDataSetChanged();
            dataSetChanged = false;
        }
    }

    /**
     * 数据加载具体业务方法
     */
    @Override
    protected void renderPage() {
        // 加载静态数据
        if (!initFlag) {
            initFlag = true;
            super.newData(true);
        }
    }

    /**
     * 数据加载成功完成事件
     */
    @Override
    public void onSuccess(Object... params) throws AppException {
        if (params != null) {
            // 补充下拉刷新方式
            Object[] otherParams = (Object[]) params[1];
            String typeStr = (String) otherParams[0];
            // A result whose type string is "1" carries no list: it returns to manage mode, clears
            // the stored count, reloads from the start and opens NotVIPDialog with type 8.
            if ("1".equals(typeStr)) {// 管理 跳转权限
                mManage = true;
                tvRightTitle.setText("制作留声卡");
                SpfUtils.saveInt(MyWorkListActivity.this, "check_myworklist_10", 0);
                newData(false);
                Intent intent = new Intent(this, NotVIPDialog.class);
                int type = 8;
                intent.putExtra("type", type);
                startActivity(intent);
            } else {
                // For every other type params[0] must be a List of PartWorkEntity; it is copied so
                // later edits don't touch the caller's list.
                dataList = new ArrayList<PartWorkEntity>((List<PartWorkEntity>) params[0]);


                // 隐藏checkbox
                if (!mManage) {// 完成状态
                    // Every loaded entity gets visibleFlag equal to !mManage, e.g. true on all
                    // rows while selecting, so new pages follow the current mode.
                    for (int i = 0; i < dataList.size(); i++) {
                        dataList.get(i).setVisibleFlag(true);
                    }
                } else {// 管理状态
                    for (int i = 0; i < dataList.size(); i++) {
                        dataList.get(i).setVisibleFlag(false);
                    }
                }


                // As in the share list, only an empty "new" result shows the empty view; other
                // empty results still go to refreshDataComplete.
                if (dataList.isEmpty() && "new".equals(typeStr)) {
                    super.showEmpty(R.string.nodata_work);
                } else {
                    super.refreshDataComplete(dataList, typeStr);
                    super.showContent();
                }
            }
        }
    }


    /**
     * 回传数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 设置名称
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESPONSE_CODE_102) {
                showToast("取消");
            } else if (resultCode == RESPONSE_CODE_103) {
                // name stays null when no data intent comes back.
                String name = null;
                if (data != null) {
                    name = data.getExtras().getString("name");
                }
                // The ids are read from the adapter at this moment, so the checked rows must still
                // be there when the dialog returns.
                String workIds = workIds();
                // 发数据,加载页面
                BusinessTask task = new GenerateMyCDTask(this, this, name, workIds);
                task.execute();
            }
        }
    }

    /**
     * 获取数据任务对象
     *
     * @param type
     * @param pageStart
     * @param pageSize
     * @return
     */
    protected BusinessTask getDataLoadTask(String type, Integer pageStart, Integer pageSize) {
        // sortType is read at each call, so later pages keep the order chosen by the last sort
        // click.
        return new LoadMyWorkListTask(this, this, type, wxId, sortType, pageStart, pageSize);
    }

    /**
     * 从ViewGroup获取播放按钮ImageView对象
     */
    protected ImageView getPlayButtonFromViewGroup(View layout) {
        return (ImageView) layout.findViewById(R.id.img_more_mywork_list_play);
    }

    /**
     * 开始播放按钮动画
     */
    protected void startPlayButtonAnimation(View view, int progress) {
        // progress is ignored; the row only swaps between the pause and play icons.
        view.setBackgroundResource(R.drawable.ic_audio_pause);
    }

    /**
     * 关闭播放按钮动画
     */
    protected void stopPlayButtonAnimation(View view) {
        view.setBackgroundResource(R.drawable.ic_audio_play);
    }

    /**
     * 从ViewGroup获取播放进度条ProgressBar对象
     */
    protected View getProgressBarFromViewGroup(View layout) {
        return layout.findViewById(R.id.probar_more_mywork_list);
    }

    /**
     * 从ViewGroup获取蒙板Image对象
     */
    protected View getMaskFromViewGroup(View layout) {
        return layout.findViewById(R.id.img_more_mywork_list_mask);
    }


    /***
     * 处理自动上传完成后重新计算事件
     *
     * @param e
     */
    public void onEventMainThread(CacheAutoupdateEvent e) {
        // The onEventMainThread name makes EventBus deliver this on the main thread; the helper's
        // boolean only marks the adapter for onResume instead of refreshing now.
        dataSetChanged = EventBusHelper.changeEntityFromCacheAdapter(e, (CacheAutoupdateAdapter) adapter);
    }

    @Override
    protected void initContentView(View contentView) {
        // 获取PullRefreshListView
        listView = (PullToRefreshListView) contentView.findViewById(R.id.more_myworklist_lv);
        listView.setPullToRefreshOverScrollEnabled(false);

        // 链接数据，使用Adapter实现
        adapter = new CacheMultiPlayableListAdapter(this, R.layout.item_more_mywork_list, R.id.layout_more_mywork_list_play);
        try {
            // A missing extra gives false, and any failure while reading it is swallowed.
            mVipFlag = super.getIntent().getBooleanExtra("mVipFlag",false);
        }catch (Exception e){
        }
        // The binder receives handler, which is a CleanHandler, along with mVipFlag and wxId.
        adapter.setViewBinder(new MyWorkListBinder(this, playListener, handler, mVipFlag,wxId));
        listView.setAdapter(adapter);

        // 设置刷新事件
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                MyWorkListActivity.this.newData(false);
                // 每次加载状态，都要清理状态
                int num = SpfUtils.getInt(MyWorkListActivity.this, "check_myworklist_10");
                // A nonzero stored count is reset to 0 and the title drops its count suffix; the
                // label becomes the confirm text whatever mManage is.
                if (num > 0) {
                    SpfUtils.saveInt(MyWorkListActivity.this, "check_myworklist_10", 0);
                    tvRightTitle.setText("确定 ");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Same reset as pull down, done after asking for the next page.
                MyWorkListActivity.this.addData(false);
                int num = SpfUtils.getInt(MyWorkListActivity.this, "check_myworklist_10");
                if (num > 0) {
                    SpfUtils.saveInt(MyWorkListActivity.this, "check_myworklist_10", 0);
                    tvRightTitle.setText("确定 ");
                }
            }
        });

        // 设置点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Context context = view.getContext();
                Intent intent = new Intent(context, PartWorkCommentActivity.class);
                intent.putExtra("id", ((PartWorkEntity) view.getTag()).getId());
                // The row tag must be a PartWorkEntity; its id and title both go to the comment
                // page.
                intent.putExtra("title", ((PartWorkEntity) view.getTag()).getTitle());
                context.startActivity(intent);
            }
        });
        // 初始化排序按钮
        initView(contentView);

    }

    private void initView(View contentView) {
        tvTime = (TextView) contentView.findViewById(R.id.tv_time);
        tvScore = (TextView) contentView.findViewById(R.id.tv_score);

        tvTime.setOnClickListener(this);
        tvScore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs for every view first; the cases below cover only the two sort labels
        // and the title button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_time:
                tvTime.setTextColor(getResources().getColor(R.color.suite_green_border));
                tvScore.setTextColor(getResources().getColor(R.color.text_normal));
                sortType = 1;
                // Sorting reloads the first page directly with type "new", start 0 and size 20
                // rather than through newData, and clears the stored checked count.
                new LoadMyWorkListTask(this, this, "new", wxId, sortType, 0,
                        20).execute();
                showLoading();
                // 每次加载状态，都要清理状态
                SpfUtils.saveInt(MyWorkListActivity.this, "check_myworklist_10", 0);
                // The title text follows the current mode, since sorting does not leave selection
                // mode.
                if (mManage) {// 管理状态
                    tvRightTitle.setText("制作留声卡");
                } else {
                    tvRightTitle.setText("确定 ");
                }
                break;
            case R.id.tv_score:
                tvTime.setTextColor(getResources().getColor(R.color.text_normal));
                tvScore.setTextColor(getResources().getColor(R.color.suite_green_border));
                // Score sorting mirrors the time case, with sortType 2 and the highlight swapped.
                sortType = 2;
                new LoadMyWorkListTask(this, this, "new", wxId, sortType, 0,
                        20).execute();
                showLoading();
                // 每次加载状态，都要清理状态
                SpfUtils.saveInt(MyWorkListActivity.this, "check_myworklist_10", 0);
                if (mManage) {// 管理状态
                    tvRightTitle.setText("制作留声卡");
                } else {
                    tvRightTitle.setText("确定 ");
                }
                break;
            case R.id.useful_text:
                // VIP here comes from the logged-in user's flag, not mVipFlag; a null flag counts
                // as non-VIP and opens NotVIPDialog with type 1.
                if (mApp.getLoginUserEntity().getVipFlag() != null && mApp.getLoginUserEntity().getVipFlag()) {
                    if (mManage) {
                        // First press: dataList is rebuilt from the adapter's wrapped entities, so
                        // it covers every page loaded so far, then checkboxes are shown and the
                        // button switches to confirm.
                        if (dataList != null) {
                            dataList = new ArrayList<PartWorkEntity>();
                            for (Object wrapEntity : adapter.getListData()) {
                                dataList.add((PartWorkEntity) ((WrapDataEntity) wrapEntity).getData());
                            }
                            mManage = false;
                            tvRightTitle.setText("确定");
                            // 显示checkbox
                            for (int i = 0; i < dataList.size(); i++) {
                                dataList.get(i).setVisibleFlag(true);
                            }
                            adapter.setListData(dataList);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Second press: if any work is checked, MakeCardDialog opens under
                        // REQUEST_CODE and onActivityResult continues; otherwise a toast asks for
                        // a selection.
                        if (workIds().length() > 0) {
                            int num = workIds().split(",").length;
                            Intent intent = new Intent(this, MakeCardDialog.class);
                            startActivityForResult(intent, REQUEST_CODE);
                        } else {
                            showToast("请选择作品");
                        }
                    }
                } else {
                    Intent intent = new Intent(this, NotVIPDialog.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Joins the ids of checked entities across all adapter rows, each followed by a comma; e.g.
     * checked ids 5 and 9 give "5,9,", which split(",") counts as 2 because trailing empty strings
     * are dropped. A null checkFlag counts as unchecked, and no checks give an empty string.
     */
    private String workIds() {
        // 获得所有信息
        StringBuffer sb = new StringBuffer();
        List<WrapDataEntity> wrapList = adapter.getListData();
        PartWorkEntity bean;
        for (WrapDataEntity wrapEntity : wrapList) {
            bean = (PartWorkEntity) wrapEntity.getData();
            if (bean.getCheckFlag() != null && bean.getCheckFlag()) {
                sb.append(bean.getId()).append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Handles message 10102 by refreshing the adapter and recounting checked rows; me is the
     * owning activity, kept for the handler's lifetime.
     */
    static class CleanHandler extends Handler {
        private MyWorkListActivity me;

        public CleanHandler(MyWorkListActivity me) {
            this.me = me;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 勾选数量变化
                case 10102:
                    me.adapter.notifyDataSetChanged();
                    int num = 0;
                    // 获得所有信息
                    List<WrapDataEntity> wrapList = me.adapter.getListData();
                    PartWorkEntity bean;
                    for (WrapDataEntity wrapEntity : wrapList) {
                        bean = (PartWorkEntity) wrapEntity.getData();
                        if (bean.getCheckFlag() != null && bean.getCheckFlag()) {
                            num++;
                        }
                    }
                    // The label shows the live count, e.g. "确定 ( 3 )".
                    tvRightTitle.setText("确定 ( " + num + " )");
                    // The toast needs the stored count to be 10 both before and after, so going
                    // from 9 to 10 is silent and the next 10102 while still at 10 shows the
                    // warning.
                    int oldNum = SpfUtils.getInt(me, "check_myworklist_10");
                    SpfUtils.saveInt(me, "check_myworklist_10", num);
                    if (oldNum == CHECK_NUM_10 && num == CHECK_NUM_10) {
                        me.showToast("最多只能选择10个作品");
                    }
                    break;
                default:
                    break;
            }
            // Handler's own handleMessage runs after every message, handled or not.
            super.handleMessage(msg);
        }
    }
}
