/*
 * Base for rank list screens that page between tabs of RankListFragment in a ViewPager, with tab
 * settings supplied by subclasses through getTabParams. For teachers, the header text opens a
 * popup of classes that LoadTeacherClassTask is given to fill, and choosing one reloads the
 * current fragment with that class id. initContentView builds the tab contexts and pager adapter,
 * renderPage selects the first or previous tab, and switchTab keeps tab colours, pager page,
 * current fragment and chosen class in step. The adapter caches one fragment per position and
 * hides rather than removes fragments that leave the pager.
 */
package cn.com.tordavia.joyenglish.ui.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.teacher.task.LoadTeacherClassTask;
import cn.com.tordavia.joyenglish.entity.common.ClassEntity;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseFragment;
import cn.com.tordavia.joyenglish.ui.fragment.RankListFragment;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.RankListParams;
import cn.com.tordavia.joyenglish.widget.popupmenu.SimplePopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜多View 基本框架
 * 使用FragmentPagerAdapter
 * 
 *
 */
public abstract class AbstractRankListActivity extends ProgressActivity implements
        ViewPager.OnPageChangeListener {
    
    protected int wxId;
    /**
     * This list instance is handed to LoadTeacherClassTask and is checked under its own lock
     * before a menu is built.
     */
    private List<ClassEntity> classList = new ArrayList<ClassEntity>(0);
    protected ViewPager mMainContainer;
    /**
     * -1 means no tab has been chosen, so the first switchTab(0) is not skipped as unchanged.
     */
    protected int mCurrentTab = -1; 
    protected RankListPagerTabContext[] mTabContexts;
    protected RankListPagerFragmentAdapter mTabAdapter;
    protected RankListFragment currentFragment;
    /**
     * Class filter passed to every reload; -1 before any choice, 0 after picking the all entry.
     */
    protected int currentClassId = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The starting intent must carry extras, since getExtras is dereferenced directly.
        wxId = super.getIntent().getExtras().getInt("wxId");
        setContentView(R.layout.activity_rank_list);
        // Only teachers get the class selector; for others the header text is hidden and has no
        // listener.
        if(mApp.getLoginUserEntity().isTeacher()){
            usefulText.setText("  全部  ");
            usefulText.setTextColor(getResources().getColor(R.color.text_normal));
            usefulText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.myclass_selectday), null);
            usefulText.setVisibility(View.VISIBLE);
            usefulText.setOnClickListener(this);
            new LoadTeacherClassTask(this, classList).execute();
        }else{
            usefulText.setText("");
            usefulText.setOnClickListener(null);
            usefulText.setVisibility(View.GONE);
        }
    }
    
    protected void createPopupMenu(){
        // 显示排名选择
        synchronized (classList) {
            // With no classes loaded yet, tapping the header does nothing.
            if(classList.isEmpty()){
                return;
            }
        }
        SimplePopupMenu popupMenu = SimplePopupMenu.newInstance(this, usefulText);
        
        // Group id is the hash of the subclass's simple name; the all entry has item id 0 and
        // order 0, and each class uses its id with order i + 1 so classes follow it.
        popupMenu.getMenu().add(getClass().getSimpleName().hashCode(), 0, 0, "全部");
        for(int i = 0; i < classList.size(); i ++){
            ClassEntity e = classList.get(i);
            popupMenu.getMenu().add(getClass().getSimpleName().hashCode(), e.getId(), i + 1, e.getName());
        }
        
        popupMenu.setOnMenuItemClickListener(new SimplePopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                usefulText.setText("  " + item.getTitle() + "  ");
                // 刷新当前roundler的排名
                int classId = item.getItemId();
                loadTeacherRankList(classId);

                return true;
            }
        });
        
        popupMenu.show();
    }
    
    private void loadTeacherRankList(int classId){
        // 刷新当前roundler的排名
        currentClassId = classId;
        // Needs a tab to have been chosen first, since currentFragment is only set in switchTab.
        currentFragment.reload(currentClassId);
    }

    private List<RankListParams> paramsList;
    
    @Override
    protected void initContentView(View contentView) {
        initView(contentView);
    }

    private void initView(View view){
        // An empty list leaves the pager, adapter and tab contexts unset.
        paramsList = getTabParams();

        // 初始化tab view
        if (!paramsList.isEmpty()) {
            initTabContext(paramsList);
            checkTabView(view, paramsList);

            // 初始化fragments
            mMainContainer = (ViewPager) view.findViewById(R.id.pager_rank_list);
            mTabAdapter = new RankListPagerFragmentAdapter(
                    getSupportFragmentManager(), paramsList);
            mMainContainer.setAdapter(mTabAdapter);
            mMainContainer.setOnPageChangeListener(this);

            for (int i = 0; i < mTabContexts.length; i++) {
                RankListPagerTabContext tabContext = mTabContexts[i];
                // Each tab view is found by the id from its params, and its index is stored as the
                // tag that onClick passes to switchTab.
                tabContext.mTab = (LinearLayout) view.findViewById(tabContext.mResTabId);
                tabContext.mTab.setTag(i);
                tabContext.mTab.setOnClickListener(this);
                tabContext.mTabText = (TextView) tabContext.mTab.findViewById(R.id.text_study_tab_include);
                // A literal tab name wins; without one the string resource is shown.
                if (TextUtils.isEmpty(tabContext.tabName)) {
                    tabContext.mTabText.setText(tabContext.mResTabName);
                } else {
                    tabContext.mTabText.setText(tabContext.tabName);
                }
            }
        }
    }

    private void checkTabView(View view, List<RankListParams> plist) {
        View tabLayout = view.findViewById(R.id.layout_tab);
        View line1 = view.findViewById(R.id.line1);
        View tab3 = view.findViewById(R.id.ranklist_tab_3);
        // The layout holds three tabs: two params hide the third, one param hides the whole tab
        // bar and its line.
        if (plist.size() == 2) {
            tab3.setVisibility(View.GONE);
        }
        if (plist.size() == 1) {
            line1.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        } else {
            line1.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void renderPage() {
        // The first render selects tab 0; later renders re-apply mCurrentTab, which switchTab
        // ignores as unchanged.
        if (mCurrentTab < 0) {
            switchTab(0);
        } else {
            switchTab(mCurrentTab);
        }
    }

    private void initTabContext(List<RankListParams> plist) {
        mTabContexts  = new RankListPagerTabContext[plist.size()];
        for (int i = 0; i < plist.size(); i++) {
            RankListParams p = plist.get(i);
            mTabContexts[i] = new RankListPagerTabContext(p.getTabResId(), p.getTabNameResId(), p.getTabName());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.useful_text: // 班级选择
            createPopupMenu();
            break;
        case R.id.ranklist_tab_1:
        case R.id.ranklist_tab_2:
        case R.id.ranklist_tab_3:
            // Only these three ids are switched, so tab ids from getTabParams must be among them.
            int tab = (Integer) v.getTag();
            switchTab(tab);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swipes go through the same path as tab taps.
        switchTab(position);
    }
    
    private void switchTab(int position) {
        // 首先更新选项卡样式
        if(position == mCurrentTab){
            return;
        }
        // An index past the adapter count is only logged.
        if (position < mTabAdapter.getCount()) {
            for (int i = 0; i < mTabContexts.length; i++) {
                RankListPagerTabContext tabContext = mTabContexts[i];
                boolean isFocus = false;
                if (i == position) {
                    isFocus = true;
                }
                tabContext.mTabText.setTextColor(isFocus ? getResources().getColor(R.color.green_complete) : getResources().getColor(R.color.text_normal));
            }
            // Set before setCurrentItem so the onPageSelected callback it triggers returns at the
            // check above.
            mCurrentTab = position;
            // 切换到指定的内容页
            mMainContainer.setCurrentItem(position, true);
            // 切换fragement
            BaseFragment fragment = (BaseFragment) mTabAdapter.getItem(position);
            if (null != fragment && fragment instanceof RankListFragment) {
                ((RankListFragment)fragment).onChoose();
                ((RankListFragment)fragment).reload(currentClassId);
                if(currentFragment != null){
                    currentFragment.onUnchoose();
                }
                currentFragment = ((RankListFragment)fragment);
            }

        } else {
            LogUtils.e(TAG, String.format("Unkown tab index %d, current tab size is %d", position, mTabAdapter.getCount()));
        }
    }

    class RankListPagerFragmentAdapter extends FragmentPagerAdapter {

        private FragmentManager mFragmentManager;
        private SparseArray<BaseFragment> mFragments;
        private List<RankListParams> params;

        public RankListPagerFragmentAdapter(FragmentManager fm, List<RankListParams> p) {
            super(fm);
            this.mFragmentManager = fm;
            this.mFragments = new SparseArray<BaseFragment>();
            this.params = p;
        }

        @Override
        public Fragment getItem(int position) {
            // Lookup order is the local cache, then a fragment restored by the manager, then a new
            // RankListFragment.
            BaseFragment fragment = mFragments.get(position);
            if (null == fragment) {
                // A fragment restored by the fragment manager is reused under the tag the pager gives it.
                fragment = (BaseFragment) mFragmentManager.findFragmentByTag(
                        "android:switcher:" + mMainContainer.getId() + ":" + position);
                if (null != fragment) {
                    mFragments.put(position, fragment);
                }
            }
            if (null == fragment) {
                // An out-of-range position is logged and null is cached and returned for it.
                if (position >= mTabAdapter.getCount()) {
                    LogUtils.e(TAG, String.format("Unkown tab index %d, current tab size is %d", position, mTabAdapter.getCount()));
                } else {
                    fragment = new RankListFragment();
                    Bundle b = new Bundle();
                    // Each fragment receives its tab's RankListParams serialized under "params".
                    b.putSerializable("params", params.get(position));
                    fragment.setArguments(b);
                }
                mFragments.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            // Fragments are shown here and hidden in destroyItem instead of being removed, so
            // pages leaving the pager keep their instance; commitAllowingStateLoss avoids the
            // exception a commit after state saving would raise.
            mFragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            BaseFragment fragment = (BaseFragment) object;
            mFragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        
        @Override
        public int getCount() {
            // One page per params entry.
            return params.size();
        }
    }

    class RankListPagerTabContext {
        public RankListPagerTabContext(int resId, int resName, String name) {
            this.mResTabId = resId;
            this.mResTabName = resName;
            this.tabName = name;
        }

        /**
         * View id of the tab, string resource for its label, and an optional literal label that
         * overrides the resource when not empty.
         */
        private final int mResTabId;
        private final int mResTabName;
        private final String tabName;
        private LinearLayout mTab;
        private TextView mTabText;
    }

    /**
     * Subclasses supply one entry per tab; each entry's tab id should match a ranklist_tab view in
     * activity_rank_list.
     */
    protected abstract List<RankListParams> getTabParams();
}
