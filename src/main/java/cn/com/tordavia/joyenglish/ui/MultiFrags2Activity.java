/*
 * Abstract base for screens whose tabs are fragments in a NoScrollViewPager. A subclass calls init
 * with its root view; this binds the pager and adapter first, then runs createPagerContext and
 * then loadFirstPageData. switchTab keeps the tab focus, the pager position and the chosen
 * fragment in step. The nested adapter creates fragments on demand from createFragmentInstance
 * plus putFragmentArg and caches them by index. It reconciles that cache with fragments the
 * FragmentManager restores, and either hides or removes pages the pager drops, as needSaveState
 * decides.
 */
package cn.com.tordavia.joyenglish.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.base.BaseFragment;
import cn.com.tordavia.joyenglish.ui.vip.NoScrollViewPager;
import cn.com.tordavia.joyenglish.utils.LogUtils;

public abstract class MultiFrags2Activity extends ProgressActivity implements ViewPager.OnPageChangeListener {
    
    /**
     * -1 means no tab is selected yet, so the first switchTab call with any valid index always
     * goes through.
     */
    protected int mCurrentTab = -1;
    
    protected BaseFragment currentFragment;

    protected MyPagerFragmentAdapter mTabAdapter;

    protected NoScrollViewPager mMainContainer;

    /**
     * The adapter must exist before createPagerContext runs, because a subclass may call switchTab
     * from there.
     */
    protected final void init(View v) {
        initViewPager(v);
        createPagerContext(v);
        loadFirstPageData();
    }    

    /**
     * 如果需要预加载的数据不多，可以实现此方法预加载第一页的数据
     */
    protected void loadFirstPageData() {

    }
    
    /**
     * 初始化 ViewPager
     * @param v
     */
    private void initViewPager(View v) {
        mMainContainer = (NoScrollViewPager) v.findViewById(R.id.main_container_vp);
        mMainContainer.setNoScroll(false);
        mTabAdapter = new MyPagerFragmentAdapter(getSupportFragmentManager());
        mMainContainer.setAdapter(mTabAdapter);
        mMainContainer.setOnPageChangeListener(this);
    }
    
    
    
    /**
     * 实现此方法，在一个Fragment页完成创建后，对所有的tab fragment页进行初始化
     * @param v
     */
    protected abstract void createPagerContext(View v);

    /**
     * 用于控制Fragment中传递的参数
     * @param index
     * @param b
     */
    protected void putFragmentArg(int index, Bundle b) {
        
    }

    /**
     * 创建Fragment的对象
     * @param index
     * @return BaseFragment对象
     * @throws Exception
     */
    protected abstract BaseFragment createFragmentInstance(int index) throws Exception;
    
    /**
     * 滑动效果
     * @return
     */
    protected boolean needScrollAnimation() {
        return false;
    }

    /**
     * 切换tab的时候动态切换显示效果
     * @param index 被切换tab的索引
     * @param focus Tab的焦点状态(获得/失去)
     */
    protected abstract void changeFocus(int index, boolean focus);

    /**
     * 切换主要的Fragment页
     * @param index 被切换的tab索引
     */
    protected void switchTab(int index) {
        // Indices at or above getFragmentCount are only logged; negative indices are not checked
        // here.
        if (index != mCurrentTab) {
            if (index < getFragmentCount()) {
                // Every tab gets a changeFocus call, with true only for the target, e.g. count 3
                // and index 1 gives (0,false), (1,true), (2,false).
                for (int i = 0; i < getFragmentCount(); i++) {
                    changeFocus(i, i == index);
                }
                mCurrentTab = index;
                mMainContainer.setCurrentItem(index, needScrollAnimation());
                // getItem reads from the adapter's cache, so this is the same instance the pager
                // shows; it is null if creation failed, and then the chosen fragment is left
                // unchanged.
                BaseFragment newf = (BaseFragment) mTabAdapter.getItem(index);
                if (newf != null) {
                    // The new fragment is told it is chosen before the old one is told it is
                    // unchosen.
                    newf.onChoose();
                    if (currentFragment != null) {
                        currentFragment.onUnchoose();
                    }

                    currentFragment = newf;
                }
            } else {
                LogUtils.e(TAG, String.format("Unkown tab index %d, current tab size is %d", index,
                        mTabAdapter.getCount()));
            }
        }
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {

    }

    /**
     * 得到Fragment的总数。 Fragment页能从0开始按顺序编号
     * @return the count
     */
    protected abstract int getFragmentCount();
    
    /**
     * When true, dropped pages are only hidden and stay cached; when false they are removed and
     * recreated on the next getItem.
     */
    protected boolean needSaveState() {
        return true;
    }
    
    /**
     * Keeps one BaseFragment per index in mFragments so that getItem, switchTab and the pager all
     * work with the same instance.
     */
    protected class MyPagerFragmentAdapter extends FragmentPagerAdapter {

        private FragmentManager mFragmentManager;
        private SparseArray<BaseFragment> mFragments;

        public MyPagerFragmentAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
            mFragments = new SparseArray<BaseFragment>();
        }

        @Override
        public Fragment getItem(int index) {
            BaseFragment frag = mFragments.get(index);
            if (frag == null) {
                // getCount forwards to getFragmentCount, so the bound is the subclass's tab count.
                if (index >= mTabAdapter.getCount()) {
                    LogUtils.e(TAG, String.format("Unkown tab index %d, current tab size is %d", index,
                            mTabAdapter.getCount()));
                } else {
                    try {
                        frag = createFragmentInstance(index);

                        Bundle b = new Bundle();
                        putFragmentArg(index, b);
                        frag.setArguments(b);
                    } catch (Exception e) {
                        LogUtils.e(TAG, String.format("Failed to create object [%s], exception is %s", index,
                                e.getMessage()));
                    }
                }
                // A failed creation stores null, and get on a null entry returns null again, so a
                // later call retries the creation.
                mFragments.put(index, frag);
            }
            return frag;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int index) {
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, index);
            // 重建后 manager 恢复的页面不经过 getItem，放入缓存替换之前新建的实例
            BaseFragment cached = mFragments.get(index);
            // If the replaced instance was the selected one, currentFragment moves to the restored
            // fragment and onChoose runs on it, so the selection carries over.
            if (cached != fragment) {
                mFragments.put(index, fragment);
                if (cached != null && cached == currentFragment) {
                    currentFragment = fragment;
                    fragment.onChoose();
                }
            }
            // Shows the page again in case destroyItem only hid it earlier while needSaveState was
            // true.
            mFragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int index, Object obj) {
            // Uses obj, the page the pager is dropping, since the cache may not hold it.
            BaseFragment fragment = (BaseFragment) obj;
            if (needSaveState()) {
                mFragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
            } else {
                mFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                // Dropping the cache entry forces getItem to build a fresh fragment with fresh
                // arguments next time.
                mFragments.remove(index);
            }

        }

        @Override
        public int getCount() {
            return getFragmentCount();
        }
    }

}
