/*
 * Shows an adapter's pages stacked vertically, one padded page height apart, and keeps only the
 * current page and its two neighbours as children. Touch events scroll the pages with the finger,
 * and on release a target page is chosen. setCurrentItemInternal then records it, populate creates
 * and destroys pages to match, and a Scroller animation driven by computeScroll settles the scroll
 * onto the page boundary. Every scroll change is reported to the listener as a page and offset.
 * Until the first layout the height is unknown, so page creation and positioning are deferred to
 * onMeasure and onLayout.
 */
package cn.com.tordavia.joyenglish.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 竖直方向翻页的 ViewPager。使用 support-v4 的 PagerAdapter（包括 FragmentPagerAdapter），
 * 保留当前页和上下相邻的页，上下拖动翻页。
 */
public class VerticalViewPager extends ViewGroup {

	/**
	 * Reported through onPageScrollStateChanged: idle at rest, dragging while a finger moves the
	 * pages, settling while the Scroller animates to a page boundary.
	 */
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	/**
	 * Upper bound in milliseconds for a settle animation; it is reached when the scroll covers a
	 * whole page height or more.
	 */
	private static final int MAX_SETTLE_DURATION = 600;
	/**
	 * Turned into pixels per second with the screen density in the constructor, e.g. 800 px/s at
	 * density 2. A release faster than this turns the page by direction alone.
	 */
	private static final int MIN_FLING_VELOCITY = 400; // dips

	/**
	 * 翻页事件的监听器，与 ViewPager.OnPageChangeListener 相同，只是方向为竖直
	 */
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	/**
	 * One page the adapter has instantiated: the adapter's key object and its position. Child
	 * views are matched back to it through isViewFromObject.
	 */
	static class ItemInfo {
		Object object;
		int position;
	}

	/**
	 * Holds at most three entries, kept by populate. Their order is not sorted, so lookups scan
	 * the list.
	 */
	private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();

	private PagerAdapter mAdapter;
	private int mCurItem;
	private OnPageChangeListener mOnPageChangeListener;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private final int mMaximumVelocity;

	/**
	 * True until the first onLayout. While it is set, page changes only record mCurItem and
	 * request a layout.
	 */
	private boolean mFirstLayout = true;
	private boolean mIsBeingDragged;
	/**
	 * Set when a horizontal move passes the slop first, so the rest of that gesture is left to the
	 * children.
	 */
	private boolean mIsUnableToDrag;
	private float mLastMotionY;
	private float mInitialMotionX;
	private float mInitialMotionY;
	private int mScrollState = SCROLL_STATE_IDLE;
	/**
	 * True only while populate runs from onMeasure, telling addView not to request another layout.
	 */
	private boolean mInLayout;

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mMinimumVelocity = (int) (MIN_FLING_VELOCITY * context.getResources().getDisplayMetrics().density);
	}

	public void setAdapter(PagerAdapter adapter) {
		// The old adapter destroys every page it created, inside a startUpdate/finishUpdate pair,
		// before the views and scroll are reset to page 0.
		if (mAdapter != null) {
			mAdapter.startUpdate(this);
			for (int i = 0; i < mItems.size(); i++) {
				ItemInfo ii = mItems.get(i);
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
			mAdapter.finishUpdate(this);
			mItems.clear();
			removeAllViews();
			mCurItem = 0;
			scrollTo(0, 0);
		}
		mAdapter = adapter;
		// Before the first layout, pages are created from onMeasure instead.
		if (mAdapter != null && !mFirstLayout) {
			populate();
		} else {
			requestLayout();
		}
	}

	public PagerAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item) {
		setCurrentItemInternal(item, !mFirstLayout, false);
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		setCurrentItemInternal(item, smoothScroll, false);
	}

	/**
	 * always forces a re-settle even when item is unchanged; touch release and cancel rely on this
	 * to snap back to a boundary.
	 */
	private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always) {
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			return;
		}
		// Out-of-range requests are clamped, e.g. -3 becomes 0, and 12 with 10 pages becomes 9.
		if (item < 0) {
			item = 0;
		} else if (item >= mAdapter.getCount()) {
			item = mAdapter.getCount() - 1;
		}
		if (!always && mCurItem == item && mItems.size() != 0) {
			return;
		}
		// Taken before mCurItem is overwritten, so the listener hears only real changes.
		final boolean dispatchSelected = mCurItem != item;
		// Set before the listener runs, so a listener that sets the same item again does nothing.
		mCurItem = item;
		if (mFirstLayout) {
			if (dispatchSelected && mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageSelected(item);
			}
			requestLayout();
			return;
		}
		populate();
		// Page n is in view at scrollY n * page height.
		final int destY = getPageHeight() * item;
		if (dispatchSelected && mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(item);
		}
		if (smoothScroll) {
			smoothScrollTo(destY);
		} else {
			// A running animation is stopped first so it cannot keep moving the scroll after the
			// jump.
			completeScroll();
			scrollTo(0, destY);
		}
	}

	private int getPageHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/**
	 * Duration scales with distance. With a height of 1000, dy 300 gives 180 ms, dy 100 gives 60
	 * ms (raised to the 100 ms floor), and dy 2000 gives 1200 ms (capped at 600).
	 */
	private void smoothScrollTo(int y) {
		int sy = getScrollY();
		int dy = y - sy;
		// Already at the target: no animation will run to end the settle, so idle is reported
		// here.
		if (dy == 0) {
			completeScroll();
			setScrollState(SCROLL_STATE_IDLE);
			return;
		}
		setScrollState(SCROLL_STATE_SETTLING);
		// Avoids dividing by zero when the view has no height yet.
		int height = Math.max(1, getPageHeight());
		int duration = (int) ((float) Math.abs(dy) / height * MAX_SETTLE_DURATION);
		mScroller.startScroll(0, sy, 0, dy, Math.min(Math.max(duration, 100), MAX_SETTLE_DURATION));
		invalidate();
	}

	private void completeScroll() {
		// abortAnimation moves the Scroller to its final position, and the view jumps there.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
		}
	}

	private void setScrollState(int newState) {
		if (mScrollState == newState) {
			return;
		}
		mScrollState = newState;
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(newState);
		}
	}

	@Override
	public void computeScroll() {
		// Each frame moves the scroll one step and posts another invalidate until the Scroller
		// finishes; after that, a settle ends in idle.
		if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
			return;
		}
		if (mScrollState == SCROLL_STATE_SETTLING) {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int height = getPageHeight();
		if (height > 0 && mOnPageChangeListener != null) {
			// For example, with t 2300 and height 1000 the listener gets page 2, offset 0.3f and
			// 300 px.
			int position = t / height;
			int offsetPixels = t % height;
			mOnPageChangeListener.onPageScrolled(position, (float) offsetPixels / height, offsetPixels);
		}
	}

	/**
	 * 创建当前页及相邻页，销毁其余页
	 */
	private void populate() {
		if (mAdapter == null) {
			return;
		}
		// Adapter calls are bracketed by startUpdate/finishUpdate. With current page 0 of 5, pages
		// 0..1 are kept; with count 0, endPos is -1, so every entry is destroyed and none is
		// created.
		mAdapter.startUpdate(this);

		final int count = mAdapter.getCount();
		final int startPos = Math.max(0, mCurItem - 1);
		final int endPos = Math.min(count - 1, mCurItem + 1);

		// Walks backwards so removing by index skips no entry.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			ItemInfo ii = mItems.get(i);
			if (ii.position < startPos || ii.position > endPos) {
				mItems.remove(i);
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
		}

		for (int pos = startPos; pos <= endPos; pos++) {
			if (infoForPosition(pos) == null) {
				ItemInfo ii = new ItemInfo();
				ii.position = pos;
				ii.object = mAdapter.instantiateItem(this, pos);
				mItems.add(ii);
			}
		}

		ItemInfo cur = infoForPosition(mCurItem);
		mAdapter.setPrimaryItem(this, mCurItem, cur != null ? cur.object : null);
		mAdapter.finishUpdate(this);
		// New children must be placed at their page offsets.
		requestLayout();
	}

	private ItemInfo infoForPosition(int position) {
		for (int i = 0; i < mItems.size(); i++) {
			ItemInfo ii = mItems.get(i);
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	/**
	 * Returns null for a child that is not one of the adapter's pages; onLayout then leaves that
	 * child unplaced.
	 */
	private ItemInfo infoForChild(View child) {
		for (int i = 0; i < mItems.size(); i++) {
			ItemInfo ii = mItems.get(i);
			if (mAdapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		// populate can run inside onMeasure, and the adapter may add page views during it. Adding
		// in layout avoids a nested layout request, and measuring at once gives the views page
		// size before onLayout.
		if (mInLayout) {
			addViewInLayout(child, index, params);
			child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size the parent offers; the children do not affect it.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

		// 第一次测量时创建页面
		mInLayout = true;
		// setAdapter and setCurrentItem defer page creation until now, when this first measure has
		// a size.
		if (mFirstLayout && mAdapter != null && mItems.isEmpty()) {
			populate();
		}
		mInLayout = false;

		// Every visible child is measured exactly to the padded area, so each page fills this
		// view.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(childWidthSpec, childHeightSpec);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Page offsets are multiples of the height, so the current page is realigned, e.g. page 3
		// at a new height of 800 gives scrollY 2400.
		if (h != oldh) {
			completeScroll();
			scrollTo(0, mCurItem * (h - getPaddingTop() - getPaddingBottom()));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int height = b - t - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			ItemInfo ii = infoForChild(child);
			if (ii == null) {
				continue;
			}
			// Page n sits n heights below the top padding, e.g. page 2 at top 2000 when the height
			// is 1000.
			int childTop = getPaddingTop() + height * ii.position;
			child.layout(getPaddingLeft(), childTop, getPaddingLeft() + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
		}
		// The deferred current page is scrolled into view once the height is known.
		if (mFirstLayout) {
			mFirstLayout = false;
			scrollTo(0, mCurItem * height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepts once a vertical move beyond the touch slop outweighs the horizontal one. A
		// horizontal move past the slop gives the rest of the gesture to the children.
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;

		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			mIsUnableToDrag = false;
			recycleVelocityTracker();
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN) {
			if (mIsBeingDragged) {
				return true;
			}
			if (mIsUnableToDrag) {
				return false;
			}
		}

		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			final float y = ev.getY();
			final float dy = Math.abs(y - mInitialMotionY);
			final float dx = Math.abs(ev.getX() - mInitialMotionX);
			// For example, with a slop of 16, dy 20 and dx 25 do not count as vertical, and
			// because dx exceeds 16 the gesture goes to the children.
			if (dy > mTouchSlop && dy > dx) {
				mIsBeingDragged = true;
				setScrollState(SCROLL_STATE_DRAGGING);
				mLastMotionY = y;
			} else if (dx > mTouchSlop) {
				mIsUnableToDrag = true;
			}
			break;
		}
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = mInitialMotionY = ev.getY();
			mInitialMotionX = ev.getX();
			mIsUnableToDrag = false;
			if (mScrollState == SCROLL_STATE_SETTLING) {
				// 正在归位时按下，立即接管拖动
				mScroller.abortAnimation();
				mIsBeingDragged = true;
				setScrollState(SCROLL_STATE_DRAGGING);
			} else {
				completeScroll();
				mIsBeingDragged = false;
			}
			break;
		}

		// The tracker is fed here too, so the release velocity includes moves made before
		// onTouchEvent took over.
		obtainVelocityTracker().addMovement(ev);
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pages, touches are not consumed.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		obtainVelocityTracker().addMovement(ev);

		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			completeScroll();
			mLastMotionY = mInitialMotionY = ev.getY();
			mInitialMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE: {
			final float y = ev.getY();
			if (!mIsBeingDragged) {
				final float dy = Math.abs(y - mInitialMotionY);
				if (dy > mTouchSlop) {
					mIsBeingDragged = true;
					mLastMotionY = y;
					setScrollState(SCROLL_STATE_DRAGGING);
				}
			}
			if (mIsBeingDragged) {
				float deltaY = mLastMotionY - y;
				mLastMotionY = y;
				// Dragging is limited to the neighbours of the current page, the only pages
				// created; on page 0 with height 1000, scrollY stays within 0..1000.
				int maxY = getPageHeight() * Math.min(mAdapter.getCount() - 1, mCurItem + 1);
				int minY = getPageHeight() * Math.max(0, mCurItem - 1);
				int newY = (int) Math.max(minY, Math.min(maxY, getScrollY() + deltaY));
				scrollTo(getScrollX(), newY);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			// A positive velocity (finger moving down) picks currentPage, which is the floor page
			// above, and a negative one picks the next. A slow release rounds instead: with height
			// 1000, scrollY 2300 gives 2.3 + 0.5 → page 2, and 2600 gives page 3.
			if (mIsBeingDragged) {
				VelocityTracker velocityTracker = mVelocityTracker;
				velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				int height = Math.max(1, getPageHeight());
				int currentPage = getScrollY() / height;
				float pageOffset = (float) (getScrollY() % height) / height;
				int nextPage;
				if (Math.abs(velocity) > mMinimumVelocity) {
					nextPage = velocity > 0 ? currentPage : currentPage + 1;
				} else {
					nextPage = (int) (currentPage + pageOffset + 0.5f);
				}
				mIsBeingDragged = false;
				recycleVelocityTracker();
				// setCurrentItemInternal clamps the page to the last one, and always=true animates
				// even when the page is unchanged.
				setCurrentItemInternal(nextPage, true, true);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				recycleVelocityTracker();
				// A cancelled drag snaps back to the current page.
				setCurrentItemInternal(mCurItem, true, true);
			}
			break;
		}
		// Every event is consumed so the rest of the gesture arrives here.
		return true;
	}

	/**
	 * Created lazily and recycled at the end of each gesture.
	 */
	private VelocityTracker obtainVelocityTracker() {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		return mVelocityTracker;
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
