/*
 * Draws the ImageView's image and, on top of it, a clockwise arc that starts at the top and is
 * proportional to a progress value from 0 to 100; at 0 no arc is drawn. setProgress clamps the
 * value and uses postInvalidate, so it can be called from a non-UI thread.
 */
package cn.com.tordavia.joyenglish.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import cn.com.tordavia.joyenglish.R;

/**
 * 带圆环进度的图片按钮（播放/录音/回放），进度范围 0-100，0 时不画圆环。
 */
public class ImageProgressButton extends ImageView {

	private static final int MAX = 100;

	private int mProgress = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private float mRingWidth;

	public ImageProgressButton(Context context) {
		this(context, null);
	}

	public ImageProgressButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The ring is 3dp thick on every screen density.
		mRingWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRingWidth);
		mPaint.setColor(getResources().getColor(R.color.widget_round_progress_fg));
	}

	/**
	 * 设置进度
	 * 
	 * @param progress
	 *            0-100，超出范围的值取边界
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		} else if (progress > MAX) {
			progress = MAX;
		}
		mProgress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mProgress <= 0) {
			return;
		}
		// The oval is the largest centred square, inset by half the stroke so the stroke stays
		// inside the view. For example, 100x80 with a 6px stroke gives left 13, top 3, right 87
		// and bottom 77.
		float half = mRingWidth / 2;
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2 + half;
		float top = (getHeight() - size) / 2 + half;
		mOval.set(left, top, left + size - mRingWidth, top + size - mRingWidth);
		// -90 degrees is twelve o'clock, so a progress of 25 sweeps 90 degrees.
		canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
	}
}
