/*
 * Base fragment that holds a set of child fragments in a ViewPager, one page per tab. init builds
 * the pager and its adapter, lets the subclass bind its tab views, then calls loadFirstPageData.
 * Swipes and subclass calls both go through switchTab, which updates tab focus, moves the pager
 * and sends onChoose/onUnchoose to the new and previous pages. The adapter creates each page once
 * and caches it, hiding pages the pager lets go of instead of removing them.
 */
package cn.com.tordavia.joyenglish.ui.fragment;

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
import cn.com.tordavia.joyenglish.utils.LogUtils;

/**
 * MultiFragsActivity 的Fragment版本：tab页中的一组子Fragment，放在 ViewPager
 * (R.id.frag_container_vp) 中。页标题由 {@link #getCustomPageTitle(int)} 提供（供 PagerSlidingTabStrip 使用）。
 */
public abstract class MultiFragsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	protected ViewPager mMainContainer;
	protected BaseFragment currentFragment;
	/**
	 * -1 表示还没有选中的tab，第一次 switchTab 一定会执行
	 */
	protected int mCurrentTab = -1;

	protected MyPagerFragmentAdapter mTabAdapter;

	/**
	 * Also serves as the adapter's page count, so switchTab rejects any index at or beyond it.
	 */
	protected abstract int getFragmentCount();

	/**
	 * The adapter calls this once per position until it succeeds; a thrown exception is logged and
	 * the page stays null.
	 */
	protected abstract BaseFragment createFragmentInstance(int position) throws Exception;

	/**
	 * Called for every tab on each switch, with true only for the selected one.
	 */
	protected abstract void changeFocus(int tabIndex, boolean isFocus);

	protected abstract void createPagerContext(View rootView);

	/**
	 * ViewPager 和 adapter 在 createPagerContext 之前建好
	 */
	protected final void init(View rootView) {
		initViewPager(rootView);
		createPagerContext(rootView);
		loadFirstPageData();
	}

	protected void loadFirstPageData() {
	}

	/**
	 * 初始化 ViewPager，子类可在调用 super 之后绑定tab条
	 * 
	 * @param parentView
	 */
	protected void initViewPager(View parentView) {
		mMainContainer = (ViewPager) parentView.findViewById(R.id.frag_container_vp);
		// support-v4 r7 has no child fragment manager, so the pages live in the activity's manager.
		mTabAdapter = new MyPagerFragmentAdapter(mContext.getSupportFragmentManager());
		mMainContainer.setAdapter(mTabAdapter);
		// Swipes arrive at onPageSelected and so go through switchTab like tab taps.
		mMainContainer.setOnPageChangeListener(this);
	}

	/**
	 * Fills the arguments Bundle that each page receives right after it is created; by default
	 * nothing is added.
	 */
	protected void putFragmentArg(int position, Bundle arg) {

	}

	/**
	 * 页标题，默认没有
	 */
	protected CharSequence getCustomPageTitle(int position) {
		return null;
	}

	/**
	 * Returning false makes a switch jump straight to the page instead of scrolling to it.
	 */
	protected boolean needScrollAnimation() {
		return true;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		switchTab(position);
	}

	protected void switchTab(int index) {
		if (index == mCurrentTab) {
			return;
		}

		// An index past the last tab is logged and ignored, leaving the current tab and focus
		// untouched.
		if (index >= mTabAdapter.getCount()) {
			LogUtils.e(TAG, String.format("Unkown tab index %d, current tab size is %d", index, mTabAdapter.getCount()));
			return;
		}

		// Example: switching to tab 2 of three calls changeFocus(0,false), (1,false), (2,true).
		for (int i = 0; i < getFragmentCount(); i++) {
			changeFocus(i, i == index);
		}
		// Set before setCurrentItem, which can call onPageSelected; the nested switchTab then
		// returns early.
		mCurrentTab = index;
		mMainContainer.setCurrentItem(index, needScrollAnimation());

		// getItem returns the cached instance, which instantiateItem keeps equal to the fragment
		// the pager shows, so onChoose reaches the visible page.
		BaseFragment bf = (BaseFragment) mTabAdapter.getItem(index);
		if (bf != null) {
			bf.onChoose();
			// The new page is chosen before the previous one is unchosen; on the first switch
			// there is no previous page.
			if (currentFragment != null) {
				currentFragment.onUnchoose();
			}
			currentFragment = bf;
		}
	}

	protected class MyPagerFragmentAdapter extends FragmentPagerAdapter {

		private SparseArray<BaseFragment> mFragments;
		private FragmentManager mFragmentManager;

		public MyPagerFragmentAdapter(FragmentManager fm) {
			super(fm);
			mFragmentManager = fm;
			mFragments = new SparseArray<BaseFragment>();
		}

		@Override
		public Fragment getItem(int position) {
			// 每页只创建一次并缓存，创建失败时缓存null，下次重试
			BaseFragment fragment = mFragments.get(position);
			if (fragment == null) {
				if (position >= getCount()) {
					LogUtils.e(TAG, String.format("Unkown tab index %d, current tab size is %d", position, getCount()));
				} else {
					try {
						fragment = createFragmentInstance(position);

						Bundle b = new Bundle();
						putFragmentArg(position, b);
						fragment.setArguments(b);
					} catch (Exception e) {
						LogUtils.e(TAG, String.format("Failed to create object [%s], exception is %s", position, e.getMessage()));
					}
				}

				mFragments.put(position, fragment);
			}

			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super reuses a fragment the manager already holds for this position and only calls
			// getItem when there is none.
			BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
			// 重建后 manager 恢复的页面不经过 getItem，放入缓存替换之前新建的实例
			BaseFragment cached = mFragments.get(position);
			if (cached != fragment) {
				mFragments.put(position, fragment);
				if (cached != null && cached == currentFragment) {
					currentFragment = fragment;
					fragment.onChoose();
				}
			}
			// destroyItem 只隐藏页面，重用时重新显示
			mFragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Hiding keeps the fragment and its view in the manager, so the next instantiateItem
			// for this position finds it again and only has to show it.
			mFragmentManager.beginTransaction().hide((BaseFragment) object).commitAllowingStateLoss();
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			try {
				// Only IllegalStateException is swallowed; anything else still propagates.
				super.finishUpdate(container);
			} catch (IllegalStateException e) {
				// A pager nested in a page shares the activity's manager: when it fills while that
				// manager runs the outer page's transaction, the outer run also executes this commit.
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getCustomPageTitle(position);
		}

		@Override
		public int getCount() {
			return getFragmentCount();
		}
	}
}
