/*
 * A vertical index strip of A to Z and "#" that reports the letter under the finger. The view's
 * height is split into 27 equal slots. onDraw centres each letter in its slot and highlights the
 * slot in choose. dispatchTouchEvent updates choose from the touch's y position, calls the
 * listener when the letter changes, and clears both on up or cancel.
 */
package com.welriza.android.common.widget.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welriza.android.common.R;

/**
 * 拼音列表右侧的字母条：按住或滑过某个字母时通知监听者。
 */
public class PinyListSideBarView extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	// 当前按住的字母，-1 为没有
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PinyListSideBarView(Context context) {
		super(context);
	}

	public PinyListSideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each slot is the height divided by 27. The text size is 80% of the smaller of that slot
		// and the width, so the letters fit both ways.
		float h = getHeight() / (float) LETTERS.length;
		paint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x33, 0x99, 0xFF) : Color.DKGRAY);
			// Each letter is centred horizontally, with its baseline 80% of the way down its slot.
			canvas.drawText(LETTERS[i], (getWidth() - paint.measureText(LETTERS[i])) / 2, h * i + h * 0.8f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
		} else {
			setBackgroundResource(R.drawable.com_widget_pinylist_sidebar);
			// The y position is scaled to a slot index. With a height of 540, y = 100 gives 100 /
			// 540 × 27 = 5.0, so "F". A y just above the top truncates toward 0, so it picks "A".
			int c = (int) (event.getY() / getHeight() * LETTERS.length);
			// The listener fires only when the slot changes and the index is in range. Holding
			// still, or sliding below the last slot, sends nothing.
			if (c != choose && c >= 0 && c < LETTERS.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
			}
		}
		invalidate();
		// Consuming every event keeps the whole gesture on this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	/**
	 * Receives the letter as a one-character string: A to Z, or "#".
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
