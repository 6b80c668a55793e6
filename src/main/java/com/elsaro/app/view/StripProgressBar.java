/*
 * Draws a thin horizontal bar whose filled width follows a progress value from 0 to 100. Its
 * height is fixed at 3 dp, whatever the layout asks for.
 */
package com.elsaro.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页加载用的细条进度条，进度0-100
 */
public class StripProgressBar extends View {
	/**
	 * This paint holds the fill colour, which the constructor sets once.
	 */
	private final Paint paint = new Paint();
	private int progress;

	public StripProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF4FA3E0);
	}

	public void setProgress(int progress) {
		// Out-of-range values are clamped, so 150 becomes 100 and -5 becomes 0. The call to
		// invalidate then schedules onDraw to repaint the bar.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width follows the parent's spec size. The height is 3 × density, truncated to whole
		// pixels, so a density of 2.0 gives 6 px.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				(int) (3 * getResources().getDisplayMetrics().density));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The fill runs from the left edge to width × progress / 100. At 720 px wide and progress
		// 50, it ends at 360.
		canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
	}
}
