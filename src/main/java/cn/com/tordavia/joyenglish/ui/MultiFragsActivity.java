package cn.com.tordavia.joyenglish.ui;

/**
 * 多个Fragment页（tab）的页面基类：MultiFrags2Activity 的页面，滑动翻页也会切换tab。
 * The pager (R.id.main_container_vp, a NoScrollViewPager that scrolls) and the tab cache are
 * MultiFrags2Activity's; subclasses supply the tab count, the fragments and the focus visuals.
 */
public abstract class MultiFragsActivity extends MultiFrags2Activity {

	/**
	 * 滑动翻页时切换tab
	 */
	@Override
	public void onPageSelected(int index) {
		switchTab(index);
	}

	@Override
	protected int getMenuTitleResId() {
		return 0;
	}
}
