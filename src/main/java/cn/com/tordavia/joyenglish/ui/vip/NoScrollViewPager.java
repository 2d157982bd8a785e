/*
 * Extends ViewPager with a noScroll switch; while it is set, both touch hooks return false before
 * the pager's own swipe handling runs.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关闭手势滑动的 ViewPager。setNoScroll(true) 时不响应滑动，只能通过 setCurrentItem 切换页面。
 */
public class NoScrollViewPager extends ViewPager {

	private boolean noScroll = false;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (noScroll) {
			// Declining the event means the pager never starts a drag from its own touches.
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Not intercepting lets child views keep receiving touches while paging is switched off.
		if (noScroll) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}
}
