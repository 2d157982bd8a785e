/*
 * Draws two centred sentences itself instead of the TextView text: the current one at the top and
 * a dimmer preview below it. play runs a 600 ms animation on the view's message queue. Both lines
 * move up by the current sentence's height plus half a line while the current one fades out and
 * the preview darkens. At the end the preview becomes current, the text given to play becomes the
 * new preview, and a message goes to the handler. pause and resume keep the elapsed time, and init
 * stops any animation and sets the texts and position directly.
 */
package cn.com.tordavia.joyenglish.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.core.eval.EvalConstants;

/**
 * 两行滚动文字（提词器）：上面是当前句子，下面是下一句的预览。{@link #play(String, Handler)}
 * 让下一句向上滚动成为当前句，结束后向handler发送 {@link EvalConstants#MSG_SCROLL_OVER}。
 */
public class VerticalScrollTextView extends TextView {

	/**
	 * 一次滚动的时长（毫秒）
	 */
	private static final long SCROLL_DURATION = 600;
	/**
	 * About 60 frames per second.
	 */
	private static final long FRAME_DELAY = 16;

	private String mCurText = "";
	private String mNextText = "";
	/**
	 * 滚动完成后作为预览的句子
	 */
	private String mPendingText = "";

	/**
	 * 当前滚动的距离（像素）
	 */
	private float mOffset = 0;
	/**
	 * 当前句的透明度 0-255，滚动时逐渐变淡
	 */
	private int mAlpha = 0xff;

	private boolean mScrolling = false;
	private boolean mPaused = false;
	/**
	 * 已经滚动的时间，暂停时保留
	 */
	private long mElapsed = 0;
	private long mLastFrameTime = 0;
	private Handler mHandler;

	private StaticLayout mCurLayout;
	private StaticLayout mNextLayout;
	private int mLayoutWidth = -1;

	/**
	 * Advances by clock time, not frame count, so late frames still finish on time. For example,
	 * 300 ms elapsed gives a fraction of 0.5, half the scroll distance and alpha 127.
	 */
	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			// play and resume set mLastFrameTime before posting, so the first step counts only the
			// time since then.
			mElapsed += now - mLastFrameTime;
			mLastFrameTime = now;
			if (mElapsed >= SCROLL_DURATION) {
				finishScroll();
			} else {
				float fraction = (float) mElapsed / SCROLL_DURATION;
				mOffset = getScrollDistance() * fraction;
				mAlpha = (int) (0xff * (1 - fraction));
				invalidate();
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public VerticalScrollTextView(Context context) {
		super(context);
	}

	public VerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 显示当前句和下一句，停止正在进行的滚动
	 * 
	 * @param cur
	 *            当前句
	 * @param next
	 *            下一句，没有时为空串
	 * @param offset
	 *            滚动距离（像素），0 表示当前句在顶部
	 * @param alpha
	 *            当前句的透明度 0-255
	 */
	public void init(String cur, String next, int offset, int alpha) {
		// Cancelling pending frames first stops an earlier animation from finishing later,
		// overwriting these texts or sending a message.
		removeCallbacks(mScrollRunnable);
		mScrolling = false;
		mPaused = false;
		mCurText = cur == null ? "" : cur;
		mNextText = next == null ? "" : next;
		mOffset = offset;
		mAlpha = alpha;
		invalidateLayouts();
	}

	/**
	 * 开始滚动：下一句上移成为当前句，新的下一句为 next。滚动结束后向 handler 发送
	 * MSG_SCROLL_OVER。
	 */
	public void play(String next, Handler handler) {
		removeCallbacks(mScrollRunnable);
		// Kept aside until the scroll ends, because the current preview is what scrolls up now.
		mPendingText = next == null ? "" : next;
		mHandler = handler;
		mScrolling = true;
		mPaused = false;
		mElapsed = 0;
		mOffset = 0;
		mAlpha = 0xff;
		mLastFrameTime = SystemClock.uptimeMillis();
		post(mScrollRunnable);
	}

	/**
	 * 暂停滚动
	 */
	public void pause() {
		if (mScrolling && !mPaused) {
			mPaused = true;
			// Removing the callback freezes the frame, and mElapsed keeps the progress made so
			// far.
			removeCallbacks(mScrollRunnable);
		}
	}

	/**
	 * 继续暂停的滚动
	 */
	public void resume() {
		if (mScrolling && mPaused) {
			mPaused = false;
			// Restarting the frame clock leaves the paused interval out of the elapsed time.
			mLastFrameTime = SystemClock.uptimeMillis();
			post(mScrollRunnable);
		}
	}

	/**
	 * @return 是否在滚动中（包括暂停）
	 */
	public boolean isScrolling() {
		return mScrolling;
	}

	private void finishScroll() {
		mScrolling = false;
		mPaused = false;
		// Shifts the sentences: the preview becomes current, the pending text becomes the preview,
		// and drawing returns to the rest position.
		mCurText = mNextText;
		mNextText = mPendingText;
		mOffset = 0;
		mAlpha = 0xff;
		invalidateLayouts();
		if (mHandler != null) {
			mHandler.sendEmptyMessage(EvalConstants.MSG_SCROLL_OVER);
		}
	}

	private float getScrollDistance() {
		ensureLayouts();
		// The distance equals the gap onDraw leaves before the preview, so at the end of the
		// scroll the preview sits where the current sentence was.
		return mCurLayout == null ? 0 : mCurLayout.getHeight() + getLineHeight() / 2f;
	}

	private void invalidateLayouts() {
		// A width of -1 makes ensureLayouts rebuild both layouts on the next draw.
		mLayoutWidth = -1;
		requestLayout();
		invalidate();
	}

	private void ensureLayouts() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0) {
			mCurLayout = null;
			mNextLayout = null;
			return;
		}
		// Rebuilds only when the content width changed or no layout exists yet.
		if (width != mLayoutWidth || mCurLayout == null) {
			mLayoutWidth = width;
			mCurLayout = makeLayout(mCurText, width);
			mNextLayout = makeLayout(mNextText, width);
		}
	}

	private StaticLayout makeLayout(String text, int width) {
		// Each layout gets its own copy of the TextView paint, so the colour and alpha set in
		// onDraw do not affect the view's paint or the other layout.
		TextPaint paint = new TextPaint(getPaint());
		return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, false);
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// A new text size changes line heights, so the cached layouts are dropped.
		invalidateLayouts();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// An exact height is kept as given.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			return;
		}
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0) {
			return;
		}
		// Room for both sentences: the current one and the preview under it.
		int height = makeLayout(mCurText, width).getHeight() + getLineHeight() / 2
				+ makeLayout(mNextText, width).getHeight() + getPaddingTop() + getPaddingBottom();
		// The height is never smaller than TextView's own measurement and is capped by any AT_MOST
		// limit.
		height = Math.max(height, getMeasuredHeight());
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(getMeasuredWidth(), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ensureLayouts();
		if (mCurLayout == null) {
			return;
		}
		int color = getCurrentTextColor();

		canvas.save();
		// Clipped to the padded area, so text scrolled upward disappears at the top padding.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		canvas.translate(getPaddingLeft(), getPaddingTop() - mOffset);

		// 当前句
		mCurLayout.getPaint().setColor(color);
		// Scales the fade by the text colour's own alpha; for example, mAlpha 127 with an opaque
		// colour gives 127.
		mCurLayout.getPaint().setAlpha(mAlpha * Color.alpha(color) / 0xff);
		mCurLayout.draw(canvas);

		// 下一句，滚动时由淡变深
		canvas.translate(0, mCurLayout.getHeight() + getLineHeight() / 2f);
		float fraction = mScrolling ? Math.min(1f, (float) mElapsed / SCROLL_DURATION) : 0f;
		mNextLayout.getPaint().setColor(color);
		// Preview alpha runs from 128 at rest to 255 at the end of a scroll, again scaled by the
		// colour's alpha.
		mNextLayout.getPaint().setAlpha((int) ((0x80 + 0x7f * fraction) * Color.alpha(color) / 0xff));
		mNextLayout.draw(canvas);
		canvas.restore();
	}
}
