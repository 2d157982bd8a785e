/*
 * Draws a full background ring and, over it, a progress arc whose sweep is progress / max of a
 * full turn, drawn clockwise from startDegree. The setters and onDraw are synchronized on the
 * view, and the setters call postInvalidate. Values can therefore be changed from another thread,
 * and each frame reads max and progress together.
 */
package cn.com.tordavia.joyenglish.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.com.tordavia.joyenglish.R;

/**
 * 圆环进度条（歌曲播放进度）。进度从 startDegree 开始顺时针画，可以在非UI线程中设置。
 */
public class RoundProgressBar extends View {

	private int max = 100;
	private int progress = 0;
	/**
	 * 起始角度，0 为3点钟方向，270 为12点钟方向
	 */
	private int startDegree = 270;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final float mRoundWidth;
	private final int mRoundColor;
	private final int mProgressColor;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRoundWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		mRoundColor = getResources().getColor(R.color.widget_round_progress_bg);
		mProgressColor = getResources().getColor(R.color.widget_round_progress_fg);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRoundWidth);
	}

	public synchronized void setStartDegree(int startDegree) {
		this.startDegree = startDegree;
		postInvalidate();
	}

	/**
	 * 设置最大值，小于等于0时取1
	 */
	public synchronized void setMax(int max) {
		// A max of 0 or less becomes 1, so the sweep never divides by zero; progress is then
		// pulled down to the new max.
		this.max = max > 0 ? max : 1;
		if (progress > this.max) {
			progress = this.max;
		}
		postInvalidate();
	}

	/**
	 * 设置进度，超出 0-max 的值取边界
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = mRoundWidth / 2;
		float size = Math.min(getWidth(), getHeight());
		// The oval is the largest centred square, shrunk by the stroke width so the 3dp stroke
		// stays inside the bounds.
		float left = (getWidth() - size) / 2 + half;
		float top = (getHeight() - size) / 2 + half;
		mOval.set(left, top, left + size - mRoundWidth, top + size - mRoundWidth);

		mPaint.setColor(mRoundColor);
		canvas.drawOval(mOval, mPaint);

		mPaint.setColor(mProgressColor);
		// Sweep in degrees; for example, progress 30 of max 120 gives 90 degrees clockwise from
		// startDegree.
		canvas.drawArc(mOval, startDegree, 360f * progress / max, false, mPaint);
	}
}
