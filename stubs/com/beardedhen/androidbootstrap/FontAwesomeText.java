// Stand-in for com.beardedhen.androidbootstrap.FontAwesomeText (the served versions lack it): a
// TextView that would draw a Font Awesome glyph. There is no icon font here, so the icon name is
// only kept as the content description; rotation is a plain RotateAnimation.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

public class FontAwesomeText extends TextView {

	public enum AnimationSpeed {
		FAST(500), MEDIUM(1000), SLOW(2000);

		private final long duration;

		AnimationSpeed(long duration) {
			this.duration = duration;
		}
	}

	public FontAwesomeText(Context context) {
		super(context);
	}

	public FontAwesomeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIcon(String faIcon) {
		setContentDescription(faIcon);
	}

	public void startRotate(Context context, boolean clockwise, AnimationSpeed speed) {
		RotateAnimation rotate = new RotateAnimation(clockwise ? 0 : 360, clockwise ? 360 : 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(speed.duration);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		startAnimation(rotate);
	}

	public void stopAnimation() {
		clearAnimation();
	}
}
