/*
 * Shows a challenge leaderboard for one lesson part, passed in the intent as "part", with the
 * user's own score, beat percentage, rank and praise count above a pull-to-refresh list of other
 * entries. The parent activity's paging calls getDataLoadTask, and onSuccess splits the result
 * into the user's own record and the list rows; unitId, partIndex and partType remember what was
 * last loaded so renderPage reloads only when the part changes. Teachers get a class filter menu
 * that sets currentClassId before reloading, and a banner carousel replaces the static header
 * image when the VIP config provides banners. Audio playback comes from MultiFilePlayActivity,
 * with the view-lookup hooks setting myRecordFlag for the animation hooks.
 */
package cn.com.tordavia.joyenglish.ui.challenge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.CacheAutoupdateAdapter;
import cn.com.tordavia.joyenglish.adapter.CacheMultiPlayableListAdapter;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.EventBusHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.partwork.ranklist.listener.PartWorkClickListener;
import cn.com.tordavia.joyenglish.core.partwork.ranklist.task.LoadChallengeRankListTask;
import cn.com.tordavia.joyenglish.core.partwork.ranklist.viewbinder.ChallengeRankListBinder;
import cn.com.tordavia.joyenglish.core.pk.task.StartPKTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.teacher.task.LoadTeacherClassTask;
import cn.com.tordavia.joyenglish.entity.common.ClassEntity;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;
import cn.com.tordavia.joyenglish.entity.net.ConfigDataEntity;
import cn.com.tordavia.joyenglish.event.CacheAutoupdateEvent;
import cn.com.tordavia.joyenglish.event.PkStartEvent;
import cn.com.tordavia.joyenglish.ui.DefaultWebViewActivity;
import cn.com.tordavia.joyenglish.ui.partwork.MultiFilePlayActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.widget.ImageNavigationBar;
import cn.com.tordavia.joyenglish.widget.popupmenu.SimplePopupMenu;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:挑战排行榜
 */
public class ChallengeRankListActivity extends MultiFilePlayActivity implements ImageNavigationBar.OnPageClickListener {

    /**
     * Root of the page layout, assigned in initContentView; onCreate and onSuccess look up their
     * views through it.
     */
    private View contentView;

    /**
     * Static header image, shown only when there are no rank banners to show in the carousel.
     */
    private ImageView img_challenge_ranklist_top;
    /**
     * Hint shown instead of the score widgets until onSuccess finds a record with a non-null id.
     */
    private TextView noScoreText;

    /**
     * Set by the three get*FromViewGroup lookups: true when the layout is the user's own play
     * area, false for a list row; the start and stop animation hooks branch on whichever lookup
     * ran last.
     */
    private boolean myRecordFlag = true;
    /**
     * Set by the cache-update event and consumed in onResume, so the list is redrawn once when the
     * page comes back.
     */
    private boolean dataSetChanged = false;

    private PartyEntity part;

    //以下3个字段用来判断是否需要重新加载排行榜
    private String unitId;
    /**
     * Index and type of the part whose ranking was last loaded; together with unitId they are
     * written at the end of onSuccess.
     */
    private int partIndex;
    private int partType;

    /**
     * Filled by LoadTeacherClassTask for teachers and read by createPopupMenu; it stays empty for
     * other users.
     */
    private List<ClassEntity> classList = new ArrayList<ClassEntity>(0);
    //当前班级id，老师默认为0，查看所有班级
    private int currentClassId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before contentView and noScoreText are used below; those fields are only assigned
        // in initContentView, so it must already have run by this point.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_ranklist);
        EventBus.getDefault().register(this);
        // Only teachers see the class filter label; it starts as "全部", matching currentClassId 0.
        if (mApp.getLoginUserEntity().isTeacher()) {
            usefulText.setText("  全部  ");
            usefulText.setTextColor(super.getResources().getColor(R.color.text_normal));
            usefulText.setCompoundDrawablesWithIntrinsicBounds(null, null, super.getResources().getDrawable(R.drawable.myclass_selectday), null);
            usefulText.setVisibility(View.VISIBLE);
            usefulText.setOnClickListener(this);
            //读取班级数据并缓存
            new LoadTeacherClassTask(this, classList).execute();
        } else {
            // Non-teachers get no filter, so the label is cleared, unclickable and hidden.
            usefulText.setText("");
            usefulText.setOnClickListener(null);
            usefulText.setVisibility(View.GONE);
        }
        //获取传递进来的party对象
        part = (PartyEntity) super.getIntent().getExtras().get("part");
        //更换名字
        TextView wodeluyinText = (TextView) contentView.findViewById(R.id.wodeluyin);
        // Parents see their own labels for the recording and for the no-score hint.
        if (mApp.getLoginUserEntity().isParents()) {
            wodeluyinText.setText("作品录音");
            noScoreText.setText(super.getResources().getString(R.string.chal_ranklist_myscore_parents));
        }
        // Chooses between the banner carousel and the static header image.
        doInitView();

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected ImageNavigationBar imageNavigationBar;

    public void doInitView() {
        img_challenge_ranklist_top = (ImageView) findViewById(R.id.img_challenge_ranklist_top);
        imageNavigationBar = (ImageNavigationBar) findViewById(R.id.main_homepage_frag_adver); //广告
        // Debug log of the carousel view.
        LogUtils.e("####", "" + imageNavigationBar);
        List<ConfigDataEntity> advList = new ArrayList<ConfigDataEntity>();
        // Any exception while reading the banner config is swallowed, leaving the empty list, so
        // the static header image is shown instead.
        try {
            advList = AppContext.getInstance().getVipConfig().getRankBanner();
        } catch (Exception e) {
        }
        LogUtils.e("@@@@", "" + advList);
        if (!advList.isEmpty()) {
            // The carousel only needs the image URLs; the full entries are read again in
            // onPageClicked by position.
            ArrayList<String> urlList = new ArrayList<>(advList.size());
            for (ConfigDataEntity e : advList) {
                urlList.add(e.getTitleImg());
            }
            // The banner click listener and the auto-scroll period are set here; onResume sets the
            // period again and onPause cancels scrolling.
            imageNavigationBar.setDefaultAdapterData(urlList);
            imageNavigationBar.setOnPageClickListener(this);
            //设置自动滚动属性
            imageNavigationBar.setAutoScrollPeriod(10);

            img_challenge_ranklist_top.setVisibility(View.GONE);
            imageNavigationBar.setVisibility(View.VISIBLE);
        } else {
            img_challenge_ranklist_top.setVisibility(View.VISIBLE);
            imageNavigationBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // The parent handles its own clicks first; here only the class filter label opens a menu.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.useful_text:
                createPopupMenu();
                break;
            default:
                break;
        }
    }

    private void createPopupMenu() {
        // Reading the size under the list's lock keeps this check consistent with the loading task
        // that fills it; with no classes yet there is nothing to offer, so no menu appears.
        synchronized (classList) {
            if (classList.isEmpty()) {
                return;
            }
        }
        SimplePopupMenu menu = SimplePopupMenu.newInstance(this, usefulText);
        // Every item shares one group id taken from the class name's hash; the "全部" item has id 0
        // and order 0, and each class uses its own id with order i+1, so the ids go straight into
        // currentClassId.
        menu.getMenu().add(getClass().getSimpleName().hashCode(), 0, 0, "全部");
        for (int i = 0; i < classList.size(); i++) {
            ClassEntity e = classList.get(i);
            menu.getMenu().add(getClass().getSimpleName().hashCode(), e.getId(), i + 1, e.getName());
        }
        menu.setOnMenuItemClickListener(new SimplePopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The chosen title goes onto the label with padding, and the item id becomes the
                // class filter; for example, choosing a class with id 57 sets currentClassId to
                // 57, which getDataLoadTask passes to the load task on the reload that follows.
                usefulText.setText("  " + item.getTitle() + "  ");
                currentClassId = item.getItemId();
                newData(false);
                return true;
            }
        });
        menu.show();
    }

    /**
     * Lets EventBusHelper update the matching cached entity in the adapter and remembers whether
     * anything changed; the redraw waits for onResume.
     */
    public void onEventMainThread(CacheAutoupdateEvent event) {
        dataSetChanged = EventBusHelper.changeEntityFromCacheAdapter(event, (CacheAutoupdateAdapter) adapter);
    }

    /**
     * Finds the first row whose account id matches the event's user, clears its PK flag, redraws
     * the list and stops looking.
     */
    public void onEventMainThread(PkStartEvent event) {
        for (WrapDataEntity w : (List<WrapDataEntity>) adapter.getListData()) {
            PartWorkEntity e = (PartWorkEntity) w.getData();
            if (e.getAccountId().equals(event.getUserId())) {
                e.setPkFlag(false);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected int getPageSize() {
        // Teachers load 200 entries per page and everyone else loads 10.
        return mApp.getLoginUserEntity().isTeacher() ? 200 : 10;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies a change recorded by the cache-update event while the page was in the
        // background, then resets the flag so the redraw happens only once.
        if (dataSetChanged) {
            adapter.notifyDataSetChanged();
            dataSetChanged = false;
        }
        // The carousel exists only after doInitView has run, so the null check guards both hooks.
        if (imageNavigationBar != null) {
            imageNavigationBar.setAutoScrollPeriod(10);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (imageNavigationBar != null) {
            imageNavigationBar.cancelAutoScoll();
        }
    }

    @Override
    protected void renderPage() {
        //接收传递对象，如果内容发生改变，则更新列表
        Intent intent = super.getIntent();
        // Compares the intent's part with the last loaded one. On first entry unitId is still
        // null, so equals returns false and a load starts; if the same unit comes back with index
        // 3 after index 2 was loaded, the list also reloads.
        PartyEntity part = (PartyEntity) intent.getExtras().get("part");
        if (part != null) {
            if (!part.getUnitId().equals(this.unitId) || part.getIndex() != this.partIndex || part.getType() != this.partType) {
                super.newData(false);
            }
        }
    }

    @Override
    protected void resetRefreshMode(int size) {
        // Ignores the page size and keeps only pull-down refresh enabled.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the picker started with request code 72 returns OK, a PK starts against the
        // returned pkUserId for this part, behind a loading dialog.
        if (resultCode == Activity.RESULT_OK && requestCode == 72) {
            super.showLoadingDialog();
            new StartPKTask(this, part).execute(data.getExtras().getInt("pkUserId"));
        }
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        // The result carries the entries in params[0] and, in params[1], an array holding the
        // refresh type, unitId, part index and part type.
        if (params == null) {
            return;
        }
        // The entries are copied so removing the user's own record does not change the list the
        // task returned.
        List<PartWorkEntity> dataList = new ArrayList<PartWorkEntity>((List<PartWorkEntity>) params[0]);
        Object[] otherParams = (Object[]) params[1];
        //得分排名 百分比 我的排名 我的赞
        final View vgroup2 = contentView.findViewById(R.id.layout_challenge_ranklist_high_score);
        final View vgroup3 = contentView.findViewById(R.id.layout_challenge_ranklist_beats);
        final View vmy = contentView.findViewById(R.id.layout_rank_list_my);
        //先隐藏以上控件，显示无分数提示
        noScoreText.setVisibility(View.VISIBLE);
        vgroup2.setVisibility(View.GONE);
        vgroup3.setVisibility(View.GONE);
        vmy.setVisibility(View.GONE);
        if (dataList != null) {
            //如果不为空，第一个元素是我的数据
            if (!dataList.isEmpty()) {
                // The first entry is always the user's own record; the rest become the list rows,
                // and a null id means the user has no score for this part.
                PartWorkEntity myEntity = dataList.remove(0);
                //绑定列表数据
                adapter.setViewBinder(new ChallengeRankListBinder(this, playListener, myEntity.getId() != null));
                listView.setAdapter(adapter);
                if (myEntity.getId() != null) {
                    //设置我的分数图标
                    ImageView myScore = (ImageView) contentView.findViewById(R.id.img_challenge_ranklist_my_score);
                    // Chooses the star icon by the eval flag: 1 uses the plain icon set, and 2
                    // uses the VIP or non-VIP set depending on the user's VIP flag, where null
                    // counts as non-VIP; any other value leaves the id at 0.
                    int scoreRankResId = 0;
                    //星星评测
                    if (ConfigHelper.getEvalStartFlag() == 1) {
                        scoreRankResId = EvalHelper.getInstance().getScoreRankResId(myEntity.getScore());
                    } else if (ConfigHelper.getEvalStartFlag() == 2) {
                        //VIP星星评测
                        if (AppContext.getInstance().getLoginUserEntity().getVipFlag() != null && AppContext.getInstance().getLoginUserEntity().getVipFlag()) {
                            scoreRankResId = EvalHelper.getInstance().getScoreRankResIdVIP(myEntity.getScore());
                        } else {
                            //无VIP
                            scoreRankResId = EvalHelper.getInstance().getScoreRankResIdNotVIP(myEntity.getScore());
                        }
                    }
                    myScore.setImageResource(scoreRankResId);
                    //设置我击败的百分比
                    TextView myBeat = (TextView) contentView.findViewById(R.id.text_challenge_ranklist_my_beat2);
                    TextView noRank = (TextView) contentView.findViewById(R.id.text_challenge_ranklist_norank);
                    // Teachers have no rank, so they see the no-rank text instead of the beat
                    // percentage and the rank and praise row.
                    if (mApp.getLoginUserEntity().isTeacher()) {
                        noRank.setVisibility(View.VISIBLE);
                        myBeat.setVisibility(View.GONE);
                        vmy.setVisibility(View.GONE);
                    } else {
                        noRank.setVisibility(View.GONE);
                        myBeat.setVisibility(View.VISIBLE);
                        // The percentage is shown with a percent sign, for example 85 becomes
                        // "85%".
                        myBeat.setText(myEntity.getPercent() + "%");
                        //设置我的排名和我的赞
                        vmy.setVisibility(View.VISIBLE);
                        TextView rankNameText = (TextView) vmy.findViewById(R.id.text_wodepaiming);
                        TextView zanNameText = (TextView) vmy.findViewById(R.id.text_wodezan);
                        if (mApp.getLoginUserEntity().isParents()) {
                            rankNameText.setText("排名：");
                            zanNameText.setText("赞：");
                        }
                    }
                    //设置我的录音数据
                    myEntity.setSingle(true);
                    myPlayButton.setOnClickListener(playListener);
                    super.addMyPlaybutton(myEntity, myPlayButton);

                    //显示得分相关控件
                    noScoreText.setVisibility(View.GONE);
                    vgroup2.setVisibility(View.VISIBLE);
                    vgroup3.setVisibility(View.VISIBLE);

                    TextView myRankText = (TextView) vmy.findViewById(R.id.text_rank_list_myrank);
                    // Rank and praise count fill the rank row, which stays hidden for teachers.
                    myRankText.setText("" + myEntity.getRank());
                    TextView myZanText = (TextView) vmy.findViewById(R.id.text_rank_list_myzan);
                    myZanText.setText("" + myEntity.getPraiseCount());

                }
            }
            // Only the remaining entries go to the paging logic, with the refresh type from
            // otherParams[0].
            super.refreshDataComplete(dataList, (String) otherParams[0]);
        }
        // Records which part these results belong to, so renderPage can tell when the intent names
        // a different one.
        this.unitId = (String) otherParams[1];
        this.partIndex = (Integer) otherParams[2];
        this.partType = (Integer) otherParams[3];
    }

    @Override
    protected BusinessTask getDataLoadTask(String type, Integer pageStart, Integer pageSize) {
        Intent intent = super.getIntent();
        PartyEntity part = (PartyEntity) intent.getExtras().get("part");
        // The part is read from the intent on each load, and currentClassId limits the ranking to
        // the chosen class, with 0 meaning all classes.
        return new LoadChallengeRankListTask(this, this, currentClassId, type, part.getUnitId(), part.getIndex(), part.getType(), pageStart, pageSize);
    }

    @Override
    protected ImageView getPlayButtonFromViewGroup(View layout) {
        // A list row has the adapter's play button; if it is missing, the layout is taken to be
        // the user's own play area.
        ImageView tempView = (ImageView) layout.findViewById(R.id.img_adapter_chal_ranklist_play);
        myRecordFlag = false;
        if (tempView == null) {
            myRecordFlag = true;
            tempView = (ImageView) layout.findViewById(R.id.img_challenge_ranklist_my_play);
        }
        return tempView;
    }

    @Override
    protected View getProgressBarFromViewGroup(View layout) {
        // The same fallback from the row's progress bar to the user's own loading bar.
        View tempView = layout.findViewById(R.id.probar_adapter_chal_ranklist_my);
        myRecordFlag = false;
        if (tempView == null) {
            myRecordFlag = true;
            tempView = layout.findViewById(R.id.probar_challenge_ranklist_load);
        }
        return tempView;
    }

    @Override
    protected View getMaskFromViewGroup(View layout) {
        // Only list rows have a mask; for the user's own area this returns null and just sets the
        // flag.
        ImageView tempView = (ImageView) layout.findViewById(R.id.img_adapter_chal_ranklist_my_mask);
        myRecordFlag = false;
        if (tempView == null) {
            myRecordFlag = true;
        }
        return tempView;
    }

    @Override
    protected void startPlayButtonAnimation(View view, int progress) {
        // For the user's own recording the play view is hidden and its progress bar shown; for a
        // row the play icon becomes a pause icon. The progress value is not used.
        if (myRecordFlag) {
            view.setVisibility(View.GONE);
            myPlayButton.findViewById(R.id.probar_challenge_ranklist_my).setVisibility(View.VISIBLE);
        } else {
            view.setBackgroundResource(R.drawable.audio_pause);
        }
    }

    @Override
    protected void stopPlayButtonAnimation(View view) {
        // Undoes startPlayButtonAnimation on the same branch: the own play view comes back and its
        // progress bar hides, while a row gets its play icon back.
        if (myRecordFlag) {
            view.setVisibility(View.VISIBLE);
            myPlayButton.findViewById(R.id.probar_challenge_ranklist_my).setVisibility(View.GONE);
        } else {
            view.setBackgroundResource(R.drawable.audio_play);
        }
    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_challenge_rank_list;
    }

    @Override
    protected void initContentView(View contentView) {
        this.contentView = contentView;
        //设置列表展示格式
        listView = (PullToRefreshListView) contentView.findViewById(R.id.grid_view_challenge_ranklist);
        listView.setPullToRefreshOverScrollEnabled(false);
        // The adapter inflates one row layout per entry and is also the adapter that the
        // cache-update and PK events update.
        adapter = new CacheMultiPlayableListAdapter(this, R.layout.adapter_challenge_ranklist, R.id.layout_adapter_chal_ranklist_play);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Pulling down reloads from the start, and pulling up appends the next page, though
            // resetRefreshMode only enables pull-down.
            public void onPullDownToRefresh(PullToRefreshBase<ListView> v) {
                newData(false);
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> v) {
                addData(false);
            }
        });
        listView.setOnItemClickListener(new PartWorkClickListener(this));
        //初始化正在播放view
        myPlayButton = (ViewGroup) contentView.findViewById(R.id.layout_challenge_ranklist_play);
        //当无本级高分时，提示本级高分
        noScoreText = (TextView) contentView.findViewById(R.id.text_challenge_ranklist_noscore);
    }

    @Override
    public void onPageClicked(int pos, ImageView imageView) {
        // Reads the banner list again and takes the clicked position from it; clicks on banners
        // with an empty url do nothing.
        List<ConfigDataEntity> advList = AppContext.getInstance().getVipConfig().getRankBanner();
        ConfigDataEntity e = advList.get(pos);
        if (!TextUtils.isEmpty(e.getUrl())) {
            // Type 101 opens the target URL in the in-app web view with the raw login token and
            // sharing details; type 102 opens it with an external viewer and the encrypted token,
            // and any other type is ignored.
            if (e.getTypeId() == 101) {
                Intent intent = new Intent(mContext, DefaultWebViewActivity.class);
                // The position is one-based, so the first banner (pos 0) sends position=1.
                String url = e.getTargetUrl() + "&position=" + (pos + 1) + "&token=" + mApp.getLoginToken() + "&bannerType=1";
                intent.putExtra("url", url);
                intent.putExtra("needShare", e.isNeedShare());
                intent.putExtra("titleImg", e.getTitleImg());
                intent.putExtra("shareTitle", e.getShareTitle());
                intent.putExtra("shareDescp", e.getShareDescp());
                startActivity(intent);
            } else if (e.getTypeId() == 102) {
                String url = e.getTargetUrl() + "&position=" + (pos + 1) + "&token=" + encryptToken() + "&bannerType=1";
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    }

    protected String encryptToken() {
        String s = "";
        try {
            // Encrypts the login token with the app's AES helper; if that throws, the error is
            // logged and the plain token is returned instead.
            s = AppContext.aesEncrypt.encrytorAsString(mApp.getLoginToken().getBytes());
        } catch (Exception e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
            s = mApp.getLoginToken();
        }
        return s;
    }

}
