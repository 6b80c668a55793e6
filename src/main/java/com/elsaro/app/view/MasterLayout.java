/*
 * Draws a circular progress button inside a frame and tracks its state in flg_frmwrk_mode, which
 * both the outer class and the inner CusView read and write. animation() and reset() set the mode
 * and zero the progress. setupprogress clamps the value, moves mode 2 to 3 on reaching 100, and
 * requests a redraw. onDraw picks the arc length and the label from the mode and progress.
 */
package com.elsaro.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 圆形下载进度按钮：flg_frmwrk_mode 1 待下载，2 下载中，3 下载完成（进度到100时自动切换）
 */
public class MasterLayout extends FrameLayout {
	public int flg_frmwrk_mode = 1;
	public CusView cusview;

	public MasterLayout(Context context) {
		this(context, null);
	}

	public MasterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		// A square of 120 dp converted to pixels, for example 240 px at density 2.0.
		int size = (int) (120 * getResources().getDisplayMetrics().density);
		cusview = new CusView(context);
		addView(cusview, new LayoutParams(size, size));
	}

	/** 开始下载 */
	public void animation() {
		flg_frmwrk_mode = 2;
		cusview.setupprogress(0);
	}

	/** 停止下载，回到待下载 */
	public void reset() {
		flg_frmwrk_mode = 1;
		cusview.setupprogress(0);
	}

	public class CusView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF oval = new RectF();
		private int progress;

		public CusView(Context context) {
			super(context);
		}

		public void setupprogress(int progress) {
			this.progress = Math.max(0, Math.min(100, progress));
			if (this.progress == 100 && flg_frmwrk_mode == 2) {
				flg_frmwrk_mode = 3;
			}
			postInvalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float w = getWidth(), h = getHeight(), stroke = w / 15;
			oval.set(stroke, stroke, w - stroke, h - stroke);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke);
			paint.setColor(Color.LTGRAY);
			canvas.drawOval(oval, paint);
			paint.setColor(0xFF4FA3E0);
			// The sweep is 360 * progress / 100, starting at the top, so progress 25 gives a
			// 90-degree arc; mode 1 always draws no arc.
			canvas.drawArc(oval, -90, 360 * (flg_frmwrk_mode == 1 ? 0 : progress) / 100f, false, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(w / 6);
			paint.setTextAlign(Paint.Align.CENTER);
			String text = flg_frmwrk_mode == 1 ? "下载" : flg_frmwrk_mode == 2 ? progress + "%" : "安装";
			// Subtracting half of descent + ascent centres the text vertically around h / 2.
			canvas.drawText(text, w / 2, h / 2 - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
