/*
 * Draws a crop overlay: a clear square centered vertically, whose side is the view width less 50
 * pixels on each side, framed by white lines, with the rest of the view shaded semi-transparent
 * black. Nothing is kept between draws, so each onDraw recomputes the geometry from the current
 * size.
 */
package com.elsaro.app.module.common.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View
{
	/**
	 * 四边阴影的大小
	 */
	public static final int BORDERDISTANCE = 50 ;
	private Paint mPaint;

	public ClipView(Context context)
	{
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mPaint = new Paint();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		final int width = getWidth();
		final int height = getHeight();
		// Side of the clear square; e.g. width 500 and height 800 give 400, so the hole spans x
		// 50–450 and y 200–600.
		final int circleWidth = width - 2 * BORDERDISTANCE;
		// 4个矩形添加半透明阴影
		mPaint.setColor(0xaa000000);

		// Four bands cover everything but the hole: full-width top and bottom bands, then left and
		// right strips between them, the right one starting at width − 50.
		canvas.drawRect(0, 0, width, (height - circleWidth) / 2, mPaint);
		canvas.drawRect(0,   (height + circleWidth) / 2, width, height, mPaint);
		canvas.drawRect(0,   (height - circleWidth) / 2, BORDERDISTANCE,   (height + circleWidth) / 2, mPaint);
		canvas.drawRect(circleWidth + BORDERDISTANCE,   (height - circleWidth) / 2, width,  (height + circleWidth) / 2, mPaint);

		// 添加四条边

		mPaint.setColor(0xffffffff);
		mPaint.setStrokeWidth(2);

		// 上边
		canvas.drawLine(BORDERDISTANCE,  (height - circleWidth) / 2, width
				- BORDERDISTANCE,  (height - circleWidth) / 2, mPaint);
		// 下边
		canvas.drawLine(BORDERDISTANCE,  (height + circleWidth) / 2, width
				- BORDERDISTANCE,  (height + circleWidth) / 2, mPaint);
		// 左边
		canvas.drawLine(BORDERDISTANCE,  (height - circleWidth) / 2, BORDERDISTANCE,
				 (height + circleWidth) / 2, mPaint);
		// 右边
		canvas.drawLine(width - BORDERDISTANCE,  (height - circleWidth) / 2, width
				- BORDERDISTANCE,  (height + circleWidth) / 2, mPaint);
	}
}
