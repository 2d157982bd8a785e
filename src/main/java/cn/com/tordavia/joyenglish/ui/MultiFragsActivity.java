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
import cn.com.tordavia.joyenglish.utils.LogUtils;

/**
 * 多个Fragment页（tab）的页面基类，Fragment放在 ViewPager (R.id.main_container_vp) 中，
 * 滑动和点击tab都会切换。子类提供tab数量、Fragment的创建方式和焦点效果。
 */
public abstract class MultiFragsActivity extends ProgressActivity implements ViewPager.OnPageChangeListener {

	/**
	 * -1 表示还没有选中的tab，第一次 switchTab 一定会执行
	 */
	protected int mCurrentTab = -1;

	protected BaseFragment currentFragment;

	protected MyPagerFragmentAdapter mTabAdapter;

	protected ViewPager mMainContainer;

	/**
	 * 先建好 ViewPager 和 adapter，再由 createPagerContext 初始化tab，最后加载第一页数据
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
	 * 
	 * @param v
	 */
	private void initViewPager(View v) {
		mMainContainer = (ViewPager) v.findViewById(R.id.main_container_vp);
		mTabAdapter = new MyPagerFragmentAdapter(getSupportFragmentManager());
		mMainContainer.setAdapter(mTabAdapter);
		mMainContainer.setOnPageChangeListener(this);
	}

	/**
	 * 实现此方法，在一个Fragment页完成创建后，对所有的tab fragment页进行初始化
	 * 
	 * @param v
	 */
	protected abstract void createPagerContext(View v);

	/**
	 * 用于控制Fragment中传递的参数
	 * 
	 * @param index
	 * @param b
	 */
	protected void putFragmentArg(int index, Bundle b) {

	}

	/**
	 * 创建Fragment的对象
	 * 
	 * @param index
	 * @return BaseFragment对象
	 * @throws Exception
	 */
	protected abstract BaseFragment createFragmentInstance(int index) throws Exception;

	/**
	 * 滑动效果
	 * 
	 * @return
	 */
	protected boolean needScrollAnimation() {
		return false;
	}

	/**
	 * 切换tab的时候动态切换显示效果
	 * 
	 * @param index
	 *            被切换tab的索引
	 * @param focus
	 *            Tab的焦点状态(获得/失去)
	 */
	protected abstract void changeFocus(int index, boolean focus);

	/**
	 * 切换主要的Fragment页
	 * 
	 * @param index
	 *            被切换的tab索引
	 */
	protected void switchTab(int index) {
		if (index == mCurrentTab) {
			return;
		}
		if (index >= getFragmentCount()) {
			LogUtils.e(TAG, String.format("Unkown tab index %d, current tab size is %d", index, mTabAdapter.getCount()));
			return;
		}

		for (int i = 0; i < getFragmentCount(); i++) {
			changeFocus(i, i == index);
		}
		// Set before setCurrentItem, which calls onPageSelected; the nested switchTab then returns
		// at once.
		mCurrentTab = index;
		mMainContainer.setCurrentItem(index, needScrollAnimation());

		BaseFragment newf = (BaseFragment) mTabAdapter.getItem(index);
		if (newf != null) {
			newf.onChoose();
			if (currentFragment != null) {
				currentFragment.onUnchoose();
			}
			currentFragment = newf;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * 滑动翻页时切换tab
	 */
	@Override
	public void onPageSelected(int index) {
		switchTab(index);
	}

	/**
	 * 得到Fragment的总数。 Fragment页能从0开始按顺序编号
	 * 
	 * @return the count
	 */
	protected abstract int getFragmentCount();

	/**
	 * True 时被ViewPager移出的页面只隐藏并保留；false 时移除，下次重新创建
	 */
	protected boolean needSaveState() {
		return true;
	}

	@Override
	protected int getMenuTitleResId() {
		return 0;
	}

	protected class MyPagerFragmentAdapter extends FragmentPagerAdapter {

		private FragmentManager mFragmentManager;
		/**
		 * 按tab索引缓存的Fragment，创建失败时为null，下次 getItem 重试
		 */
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
				if (index >= getCount()) {
					LogUtils.e(TAG, String.format("Unkown tab index %d, current tab size is %d", index, getCount()));
				} else {
					try {
						frag = createFragmentInstance(index);

						Bundle b = new Bundle();
						putFragmentArg(index, b);
						frag.setArguments(b);
					} catch (Exception e) {
						LogUtils.e(TAG, String.format("Failed to create object [%s], exception is %s", index, e.getMessage()));
					}
				}
				mFragments.put(index, frag);
			}
			return frag;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int index) {
			BaseFragment fragment = (BaseFragment) super.instantiateItem(container, index);
			// destroyItem 可能隐藏过此页，重新显示
			mFragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int index, Object obj) {
			BaseFragment fragment = (BaseFragment) obj;
			if (needSaveState()) {
				mFragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
			} else {
				mFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
				mFragments.remove(index);
			}
		}

		@Override
		public int getCount() {
			return getFragmentCount();
		}
	}

}
