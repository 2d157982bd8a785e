/*
 * Draws the LETTERS entries evenly down its height and maps the vertical touch position to an
 * entry. Moving to a new entry highlights it, shows it in the optional TextView and reports it to
 * the listener. Releasing or cancelling clears the highlight and the background and hides the
 * TextView. Every touch event is consumed here.
 */
package cn.com.tordavia.joyenglish.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;

/**
 * 右侧 A-Z(#) 字母索引条。触摸时在 {@link #setTextView(TextView)} 设置的TextView中显示当前字母，
 * 并通过 {@link OnTouchingLetterChangedListener} 通知字母变化。
 */
public class SideBar extends View {

	/**
	 * 27 entries, and their order sets both the drawing rows and the index computed from a touch.
	 */
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	/**
	 * 当前选中的字母索引，-1 表示没有
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 显示当前字母的TextView，触摸时显示，松开后隐藏
	 */
	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Each letter gets an equal slice of the height, and the baseline is shifted by half the
		// ascent-plus-descent span so each glyph is centred in its slice.
		float singleHeight = (float) height / LETTERS.length;

		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(getResources().getColor(i == choose ? R.color.widget_sidebar_text_pressed : R.color.widget_sidebar_text));
			paint.setFakeBoldText(i == choose);
			float yPos = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], width / 2f, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// The index comes from the relative y. For example, height 540 with 27 letters makes 20px
		// rows, so y 45 gives 2 ("C"). Values outside 0..26 are ignored below.
		final int c = (int) (y / getHeight() * LETTERS.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The background turns transparent when the finger lifts; the pressed colour is set
			// again on every other action.
			setBackgroundColor(0x00000000);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			setBackgroundColor(getResources().getColor(R.color.widget_sidebar_pressed_bg));
			// Only a change of letter triggers the callbacks, so dragging within one row reports
			// once.
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * 触摸的字母变化时回调
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
