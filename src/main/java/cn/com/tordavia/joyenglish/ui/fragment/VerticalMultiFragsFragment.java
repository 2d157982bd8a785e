/*
 * Abstract base for a screen that pages child fragments vertically in a VerticalViewPager.
 * Subclasses supply the page count, create each page, and react to focus changes. init wires the
 * pager, then lets the subclass build its own views, then loads the first page. Page changes from
 * swiping or code go through switchTab, which updates focus flags and the onChoose/onUnchoose
 * callbacks. The adapter creates each fragment once, caches it, and shows or hides it instead of
 * removing it.
 */
package cn.com.tordavia.joyenglish.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.base.BaseFragment;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.widget.VerticalViewPager;

public abstract class VerticalMultiFragsFragment extends BaseFragment implements VerticalViewPager.OnPageChangeListener {
	protected VerticalViewPager mMainContainer;
	protected BaseFragment currentFragment;
	/**
	 * Starts at -1 so that the first switch, even to page 0, is not skipped as a repeat.
	 */
	private int mCurrentTab = -1;
	
	protected MyPagerFragmentAdapter mTabAdapter;
	
	protected abstract int getFragmentCount();
	protected abstract BaseFragment createFragmentInstance(int position) throws Exception;
	protected abstract void changeFocus(int tabIndex, boolean isFocus);
	
	protected abstract void createPagerContext(View rootView);
	
	/**
	 * The pager and adapter must exist before createPagerContext, because subclasses may use them
	 * there.
	 */
	protected final void init(View rootView) {
		initViewPager(rootView);
		createPagerContext(rootView);
		loadFirstPageData();
	}

	protected void loadFirstPageData() {
	}
	
	private void initViewPager(View parentView) {
		
		mMainContainer = (VerticalViewPager) parentView.findViewById(R.id.frag_container_vp);
		mTabAdapter = new MyPagerFragmentAdapter(mContext.getSupportFragmentManager());
		
		mMainContainer.setAdapter(mTabAdapter);		
		mMainContainer.setOnPageChangeListener(this);
	}
	
	protected void putFragmentArg(int position, Bundle arg) {
		
	}
	
	protected boolean needScrollAnimation() {
		return true;
	} 

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		switchTab(position);
	}

	protected final void switchTab(int index) {

		if (index == mCurrentTab) {
			return;
		}

		if (index >= mTabAdapter.getCount()) {
			LogUtils.e(TAG, String.format("Unkown tab index %d, current tab size is %d", index, mTabAdapter.getCount()));
			return;
		}

		// Every page gets a focus call, true only for the selected one.
		for (int i = 0; i < getFragmentCount(); i++) {
			changeFocus(i, i == index);
		}
		// Set before setCurrentItem so that the onPageSelected callback it can trigger re-enters
		// switchTab and returns at once.
		mCurrentTab = index;
		mMainContainer.setCurrentItem(index, needScrollAnimation());

		// getItem returns the cached instance, so this is the same fragment the pager shows.
		BaseFragment bf = (BaseFragment) mTabAdapter.getItem(index);
		if (bf != null) {
			// The new page is chosen before the old one is unchosen; a page whose creation failed
			// leaves currentFragment unchanged.
			bf.onChoose();
			if (currentFragment != null) {
				currentFragment.onUnchoose();
			}
			currentFragment = bf;
		}
	}

	protected class MyPagerFragmentAdapter extends FragmentPagerAdapter {
		
		/**
		 * Fragments by position, created lazily by getItem and reused on each later call.
		 */
		private SparseArray<BaseFragment> mFragments;
		private FragmentManager mFragmentManager;
		
		public MyPagerFragmentAdapter(FragmentManager fm) {
			super(fm);
			mFragmentManager = fm;
			mFragments = new SparseArray<BaseFragment>();
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = mFragments.get(position);
			if (fragment == null) {
				if (position >= mTabAdapter.getCount()) {
					LogUtils.e(TAG, String.format(
							"Unkown tab index %d, current tab size is %d",
							position, mTabAdapter.getCount()));
				} else {
					try {
						fragment = createFragmentInstance(position);

						Bundle b = new Bundle();

						// Subclass hook to fill the arguments before they are attached.
						putFragmentArg(position, b);

						fragment.setArguments(b);
					} catch (Exception e) {
						LogUtils.e(TAG, String.format("Failed to create object [%s], exception is %s", position, e.getMessage()));
					}
				}

				// After a failed creation this stores null, so the next getItem call for that
				// position tries again.
				mFragments.put(position, fragment);
			}

			return fragment;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
			// Shows the fragment again, undoing the hide done in destroyItem.
			mFragmentManager.beginTransaction().show((fragment)).commitAllowingStateLoss();
			return fragment;
	    }
		
		/**
		 * Removes only the pages that were ever created.
		 */
		public void destroyAll(){
			for(int i=0;i<getCount();i++){
				BaseFragment f = mFragments.get(i);
				// 未创建过的页面没有对应的 Fragment
				if (f != null) {
					mFragmentManager.beginTransaction().remove(f).commitAllowingStateLoss();
				}
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			BaseFragment fragment = (BaseFragment) object;
			// Hides rather than removes, so a page keeps its fragment and state when it scrolls
			// out of range.
			mFragmentManager.beginTransaction().hide((fragment)).commitAllowingStateLoss();
		}

		@Override
		public int getCount() {

			return getFragmentCount();
		}
	}
}
