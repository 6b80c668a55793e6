/*
 * Plays a two-stage "add to cart" animation on an icon inflated from its own layout: the icon
 * first grows from 20% to full size over 700 ms, and when that finishes it shrinks back to 20%
 * while sliding toward the bottom-right of this view. Call startAnima only after layout, because
 * the slide's start and end points are read from current positions and sizes.
 */
package com.elsaro.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorSet;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.elsaro.app.R;

public class AddCartAnimationView extends FrameLayout {
	
	private Context context;
	private View cartIcon;
	            
	public AddCartAnimationView(Context context) {
		this(context, null);
	}

	public AddCartAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	private void init() {
		View addView = LayoutInflater.from(context).inflate(R.layout.add_cart_animation, this);
		this.cartIcon = addView.findViewById(R.id.add_cart_icon);
	}
	
	public void startAnima() {
		final AnimatorSet set1 = new AnimatorSet();
		set1.playTogether(ObjectAnimator.ofFloat(cartIcon, "scaleX", 0.2f, 1.0f),
				ObjectAnimator.ofFloat(cartIcon, "scaleY", 0.2f, 1.0f));
		set1.setDuration(700).start();
		
		final AnimatorSet set2 = new AnimatorSet();
		// End X is this view's width minus 80% of the icon's width, e.g. a 400 px view and a 100
		// px icon gives 320; Y is worked out the same way from heights. The start values are the
		// icon's layout position, read before the grow runs.
		set2.playTogether(ObjectAnimator.ofFloat(cartIcon, "X", cartIcon.getLeft(), this.getWidth() - cartIcon.getWidth()*0.8f),
				ObjectAnimator.ofFloat(cartIcon, "Y", cartIcon.getTop(),this.getHeight() - cartIcon.getHeight()*0.8f),
				ObjectAnimator.ofFloat(cartIcon, "scaleX", 1.0f, 0.2f),
				ObjectAnimator.ofFloat(cartIcon, "scaleY", 1.0f, 0.2f));

		// set2 is chained through this listener rather than played in sequence, so the slide
		// begins only from the grow's end callback.
		set1.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				set2.setDuration(700).start();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}
}
