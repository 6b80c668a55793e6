/*
 * Image view for cropping. The bitmap is placed by a matrix that starts centred and is then moved
 * by one-finger drags and scaled by pinches, and a ClipView frame is drawn over it in each onDraw.
 * clip() renders the drawable through the same matrix into a square bitmap whose side is the view
 * width minus twice ClipView.BORDERDISTANCE, centred vertically, so the result matches the frame.
 * setImageBitmap resets centring, so a new image is centred again on the next layout.
 */
package com.elsaro.app.module.common.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 头像裁剪图片：可单指拖动、双指缩放，叠加ClipView的裁剪框，clip()返回框内的正方形图片
 */
public class ClipImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final ClipView clipView;
	private float lastX, lastY, lastDist;
	private boolean centered;

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		clipView = new ClipView(context);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		centered = false;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Drawable d = getDrawable();
		// 首次布局时把图片居中
		if (!centered && d != null && getWidth() > 0) {
			matrix.reset();
			// Centres the image at its natural size; for example, a 400x300 image in a 600x800
			// view is shifted by 100, 250.
			matrix.postTranslate((getWidth() - d.getIntrinsicWidth()) / 2f, (getHeight() - d.getIntrinsicHeight()) / 2f);
			setImageMatrix(matrix);
			centered = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDist = distance(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的手指继续拖动
			int i = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(i);
			lastY = event.getY(i);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float dist = distance(event);
				// Below 10 px the distance ratio is unstable, so that step is skipped; for
				// example, fingers moving from 100 to 150 px apart scale by 1.5 around their
				// midpoint.
				if (lastDist > 10f && dist > 10f) {
					float s = dist / lastDist;
					matrix.postScale(s, s, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				}
				lastDist = dist;
			} else {
				// With one finger, the image moves by the change since the last event.
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			setImageMatrix(matrix);
			break;
		}
		// Consumes every event so that later MOVE and POINTER events keep arriving.
		return true;
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1), y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The frame is never added to a view hierarchy, so it is laid out to this view's size on
		// each draw.
		clipView.layout(0, 0, getWidth(), getHeight());
		clipView.draw(canvas);
	}

	/** 裁剪出裁剪框内的图片 */
	public Bitmap clip() {
		// For example, a width of 720 with a BORDERDISTANCE of 50 gives a 620 px side.
		int side = getWidth() - 2 * ClipView.BORDERDISTANCE;
		Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Shifts the canvas so the frame's top-left corner, BORDERDISTANCE from the left and
		// (height - side) / 2 from the top in integer division, lands at the bitmap's origin.
		canvas.translate(-ClipView.BORDERDISTANCE, -(getHeight() - side) / 2);
		canvas.concat(getImageMatrix());
		getDrawable().draw(canvas);
		return bitmap;
	}
}
