/*
 * Builds a row of text tabs from a ViewPager adapter's page titles inside a horizontal scroll view
 * and keeps the row in step with paging. setViewPager installs this view's own page listener and
 * builds the tabs; tabs are rebuilt only when a pager is bound. After that, page events move the
 * indicator, scroll the strip to keep the current tab in view and recolour the selected title,
 * then pass on to the listener given to setOnPageChangeListener. onDraw paints a full-width
 * underline and an indicator that slides toward the next tab during a swipe.
 */
package cn.com.tordavia.joyenglish.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;

/**
 * 与 ViewPager 绑定的可滚动tab条。tab文字取 adapter 的 getPageTitle，当前页下方画指示条，
 * 底部画一条通栏分隔线。绑定后 ViewPager 的翻页事件经本view转发给
 * {@link #setOnPageChangeListener} 设置的监听器。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Holds one TextView per page, and the child index equals the page position.
	 */
	private final LinearLayout tabsContainer;
	/**
	 * Layout params shared by all tabs: wrap width when there are many tabs, equal weights when
	 * there are four or fewer.
	 */
	private final LinearLayout.LayoutParams defaultTabLayoutParams;
	private final LinearLayout.LayoutParams expandedTabLayoutParams;

	private final PageListener pageListener = new PageListener();
	/**
	 * Receives every page event after this strip has handled it; it may be null.
	 */
	private ViewPager.OnPageChangeListener delegatePageListener;

	private ViewPager pager;

	private int tabCount;
	private int currentPosition = 0;
	/**
	 * Fraction from 0 to 1 of the way from currentPosition to the next page during a swipe.
	 */
	private float currentPositionOffset = 0f;

	private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int indicatorHeight;
	private int underlineHeight;
	private int tabPadding;
	/**
	 * Last scroll position applied, so repeated events with the same target skip scrollTo.
	 */
	private int lastScrollX = 0;
	/**
	 * Space kept to the left of the target tab when scrolling, so part of the previous tab stays
	 * visible.
	 */
	private int scrollOffset;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill viewport makes the container at least as wide as the strip so weighted tabs can
		// spread out, and setWillNotDraw(false) is needed for onDraw to run in this ViewGroup.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
		underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm);
		scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, dm);

		rectPaint.setStyle(Paint.Style.FILL);

		defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
	}

	/**
	 * 绑定 ViewPager（须已设置adapter），并按页标题生成tab
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This replaces any listener set on the pager before, so other code receives page events
		// through setOnPageChangeListener.
		pager.setOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	private void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		// Tab views are recreated from the adapter each time, and a null title becomes an empty
		// tab.
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = pager.getAdapter().getPageTitle(i);
			addTab(i, title == null ? "" : title.toString());
		}
		currentPosition = pager.getCurrentItem();
		updateTabStyles();
		scrollToChild(currentPosition, 0);
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap only changes the pager page; styling and scrolling follow from the page
				// callbacks that result.
				pager.setCurrentItem(position);
			}
		});
		// Few tabs share the width evenly; the strip scrolls only when they do not fit.
		tabsContainer.addView(tab, position, tabCount <= 4 ? expandedTabLayoutParams : defaultTabLayoutParams);
	}

	private void updateTabStyles() {
		// Selected text uses the indicator colour, and the text size is applied in pixels from the
		// dimension resource.
		int textSize = getResources().getDimensionPixelSize(R.dimen.widget_tab_text_size);
		int normalColor = getResources().getColor(R.color.widget_tab_text);
		int selectedColor = getResources().getColor(R.color.widget_tab_indicator);
		for (int i = 0; i < tabCount; i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(i == currentPosition ? selectedColor : normalColor);
		}
	}

	/**
	 * Scrolls so the tab's left edge plus offset sits scrollOffset from the strip's left, except
	 * at the very start (first tab, no offset), where it scrolls to 0. For example, tab left 300,
	 * offset 40 and scrollOffset 52 give a scroll of 288.
	 */
	private void scrollToChild(int position, int offset) {
		// Skips the scroll when there are no tabs yet or the position is beyond the children.
		if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();

		// 底部通栏分隔线
		rectPaint.setColor(getResources().getColor(R.color.widget_tab_underline));
		// The underline spans the container's width, which covers the whole scrollable content and
		// not only the visible part.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// 当前页的指示条，滑动时向下一个tab过渡
		View currentTab = tabsContainer.getChildAt(currentPosition);
		if (currentTab == null) {
			return;
		}
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Linear blend between the two tabs: at offset 0.25, with the current left at 0 and the
		// next left at 200, the line starts at 50.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = (currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft);
			lineRight = (currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight);
		}
		rectPaint.setColor(getResources().getColor(R.color.widget_tab_indicator));
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// The pixel offset is the swipe fraction of the current tab's width, so the strip
				// scrolls smoothly along with the pager.
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When the scroll settles, snaps to the final page's tab with no partial offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Resetting the offset keeps the indicator exactly under the new page until the next
			// scroll callback.
			currentPosition = position;
			currentPositionOffset = 0f;
			updateTabStyles();
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}
}
