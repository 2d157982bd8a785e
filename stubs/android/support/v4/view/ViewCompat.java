/*
 * Replaces android.support.v4.view.ViewCompat of support-v4 r7 (the newest support-v4 on Maven
 * Central) with the same members plus postInvalidateOnAnimation(View), which hellocharts 1.5.8 calls
 * at run time and r7 lacks. Compiled ahead of r7, so r7's ViewPager and the charts both use this
 * copy. Runs the platform's own View methods (API 14 and later), as r7's ICS implementation does.
 */
package android.support.v4.view;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Static helpers for View features, taken straight from the platform's View.
 */
public class ViewCompat {
	public static final int OVER_SCROLL_ALWAYS = 0;
	public static final int OVER_SCROLL_IF_CONTENT_SCROLLS = 1;
	public static final int OVER_SCROLL_NEVER = 2;

	public static boolean canScrollHorizontally(View v, int direction) {
		return v.canScrollHorizontally(direction);
	}

	public static boolean canScrollVertically(View v, int direction) {
		return v.canScrollVertically(direction);
	}

	public static int getOverScrollMode(View v) {
		return v.getOverScrollMode();
	}

	public static void setOverScrollMode(View v, int mode) {
		v.setOverScrollMode(mode);
	}

	public static void onPopulateAccessibilityEvent(View v, AccessibilityEvent event) {
		v.onPopulateAccessibilityEvent(event);
	}

	public static void onInitializeAccessibilityEvent(View v, AccessibilityEvent event) {
		v.onInitializeAccessibilityEvent(event);
	}

	public static void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
		v.onInitializeAccessibilityNodeInfo((AccessibilityNodeInfo) info.getImpl());
	}

	public static void setAccessibilityDelegate(View v, AccessibilityDelegateCompat delegate) {
		v.setAccessibilityDelegate((View.AccessibilityDelegate) delegate.getBridge());
	}

	/**
	 * Redraws the view on the next animation frame.
	 */
	public static void postInvalidateOnAnimation(View view) {
		view.postInvalidateOnAnimation();
	}
}
