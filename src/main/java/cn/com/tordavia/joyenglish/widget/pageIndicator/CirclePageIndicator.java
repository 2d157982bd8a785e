/*
 * Sizes itself from the radius and the page count and draws a centred row of dots. It registers
 * itself as the pager's listener, repaints when onPageSelected moves the highlight, and passes
 * every callback on to its own listener.
 */
package cn.com.tordavia.joyenglish.widget.pageIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import cn.com.tordavia.joyenglish.R;

/**
 * ViewPager 的圆点指示器：每页一个圆点，当前页的圆点实心高亮。
 * 绑定后 ViewPager 的翻页事件由本view转发给 {@link #setOnPageChangeListener} 设置的监听器。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private float mRadius;
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Default radius is 3 dp, e.g. 6 px at density 2.
		mRadius = 3 * getResources().getDisplayMetrics().density;
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(getResources().getColor(R.color.widget_page_indicator_page));
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(getResources().getColor(R.color.widget_page_indicator_fill));
	}

	public void setRadius(float radius) {
		mRadius = radius;
		// The radius changes both the measured size and the drawing.
		requestLayout();
		invalidate();
	}

	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		mViewPager = view;
		// Replaces any listener set on the pager before, so other code should listen through this
		// view's setOnPageChangeListener.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int getPageCount() {
		// With no pager or adapter there are 0 pages: nothing is drawn and the width is only
		// padding plus 1.
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// Dot centres are 3 radii apart, leaving a one-radius gap. With radius 6 and 4 pages the
		// row spans 54 px, so in a 200 px width without padding it starts at x 73.
		float spacing = mRadius * 3;
		float totalWidth = spacing * (count - 1);
		float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(startX + i * spacing, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Fits count dots of width 2r plus count-1 gaps of r, plus 1 for truncation; e.g. radius 6
		// and 4 pages give 67.
		int desiredWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count > 0 ? (count - 1) * mRadius : 0) + 1);
		int desiredHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only selection moves the highlight; scroll offsets do not redraw.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
