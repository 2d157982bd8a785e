/*
 * Addition to support-v4 r7 (the newest support-v4 on Maven Central, which lacks this class):
 * android.support.v4.widget.ScrollerCompat, which hellocharts 1.5.8 calls at run time. Wraps
 * android.widget.OverScroller.
 */
package android.support.v4.widget;

import android.content.Context;
import android.widget.OverScroller;

/**
 * Scroll and fling state of a chart, kept by an OverScroller.
 */
public class ScrollerCompat {
	private final OverScroller mScroller;

	ScrollerCompat(Context context) {
		mScroller = new OverScroller(context);
	}

	public static ScrollerCompat create(Context context) {
		return new ScrollerCompat(context);
	}

	public boolean computeScrollOffset() {
		return mScroller.computeScrollOffset();
	}

	public int getCurrX() {
		return mScroller.getCurrX();
	}

	public int getCurrY() {
		return mScroller.getCurrY();
	}

	public void abortAnimation() {
		mScroller.abortAnimation();
	}

	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY) {
		mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
	}
}
