/*
 * Action-bar activity with a return button on the left and an optional right-side control. The
 * left slot holds a button that calls onReturnClick, which finishes by default. The right slot's
 * container is saved in parent and filled on demand by createRight, createConfirmView or
 * createRight(View). Clicks on the default right view go to the onConfirmClick hook, and the
 * setRightText overloads switch the default view between image, text or both.
 */
package com.elsaro.app.activity;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsaro.app.R;

public class BaseActionBarReturnAct extends BaseActionBarAct {

	protected View actionBarLeftView;
	protected View actionBarRightView;

	@Override
	protected void onCustLeftViewCreate(LinearLayout parent) {
		super.onCustLeftViewCreate(parent);

		// The guard stops a second return button being added if the hook runs again.
		if (actionBarLeftView == null) {

			actionBarLeftView = myInflater.inflate(R.layout.com_actionbar_return, null);
			actionBarLeftView.setClickable(true);

			actionBarLeftView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onReturnClick(view);
				}
			});

			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layout.gravity = Gravity.CENTER;

			parent.addView(actionBarLeftView, layout);
		}
	}

	protected void onReturnClick(View v) {
		finish();
	}


	private ImageView rightImg;
	private TextView rightText;

	/**
	 * Set from onCustRightViewCreate during onCreate, so the create methods below work only after
	 * onCreate has run.
	 */
	protected LinearLayout parent;

	@Override
	protected void onCustRightViewCreate(LinearLayout parent) {
		this.parent = parent;
	}

	/**
	 * Shows only the image; the text is hidden.
	 */
	protected View createRightView(int resourceid) {
		createRight();
		setRightText(resourceid);
		return actionBarRightView;
	}

	protected View createRightView(String text, int resourceid) {
		createRight();
		setRightText(resourceid, text);
		return actionBarRightView;
	}

	protected View createRightView(String text) {
		createRight();
		setRightText(text);
		return actionBarRightView;
	}

	/**
	 * A null view falls back to the default right view. A custom view replaces the slot contents
	 * but gets no click listener here. Hiding the default image and text requires createRight() to
	 * have run before.
	 */
	protected View createRight(View v) {
		View view = null;
		if (v == null) {
			view = createRight();
		} else {
			hideRightImg();
			hideRightText();
			view = actionBarRightView = v;
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layout.gravity = Gravity.CENTER_VERTICAL;
			parent.removeAllViews();
			parent.addView(actionBarRightView, layout);
		}
		return view;
	}

	protected View createRight() {
		// Whichever create method runs first sets actionBarRightView; later calls return it as is.
		// For example, createConfirmView followed by createRight leaves rightText and rightImg
		// null.
		if (actionBarRightView == null) {
			actionBarRightView = myInflater.inflate(R.layout.actionbar_right_view, null);
			rightText = (TextView) actionBarRightView.findViewById(R.id.actionbar_right_text);
			rightImg = (ImageView) actionBarRightView.findViewById(R.id.actionbar_right_img);

			actionBarRightView.setClickable(true);
			actionBarRightView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onConfirmClick(view);
				}
			});

			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			parent.removeAllViews();
			parent.addView(actionBarRightView, layout);
		}
		return actionBarRightView;
	}

	/**
	 * Unlike createRight, this does not clear parent first, so earlier children stay beside the
	 * confirm view.
	 */
	protected View createConfirmView() {
		if (actionBarRightView == null) {

			actionBarRightView = myInflater.inflate(R.layout.com_actionbar_confirm, null);
			actionBarRightView.setClickable(true);

			actionBarRightView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onConfirmClick(view);
				}
			});

			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			parent.addView(actionBarRightView, layout);
		}
		return actionBarRightView;
	}

	/**
	 * Default does nothing; subclasses override it to handle right-side clicks.
	 */
	protected void onConfirmClick(View v) {
	}

	/**
	 * Shows the image and the text together; it behaves the same as setRightText(int, String) with
	 * the arguments swapped.
	 */
	protected void setRightText(String text, int resourceid) {
		rightImg.setImageResource(resourceid);
		rightText.setText(text);
		rightText.setVisibility(View.VISIBLE);
		rightImg.setVisibility(View.VISIBLE);
	}

	protected void setRightText(int resourceid) {
		rightImg.setImageResource(resourceid);
		rightText.setVisibility(View.GONE);
		rightImg.setVisibility(View.VISIBLE);
	}


	/**
	 * Shows a bitmap instead of a resource image and hides the text.
	 */
	protected void setRightText(Bitmap bit) {
		rightImg.setImageBitmap(bit);
		rightText.setVisibility(View.GONE);
		rightImg.setVisibility(View.VISIBLE);
	}

	protected void setRightText(int resourceid, String text) {
		rightImg.setImageResource(resourceid);
		rightText.setText(text);
		rightText.setVisibility(View.VISIBLE);
		rightImg.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the text alone and hides the image.
	 */
	protected void setRightText(String text) {
		rightText.setText(text);
		rightText.setVisibility(View.VISIBLE);
		rightImg.setVisibility(View.GONE);
	}

	/**
	 * Shows the image alone and hides the text.
	 */
	protected void showRightImg() {
		rightText.setVisibility(View.GONE);
		rightImg.setVisibility(View.VISIBLE);
	}

	private void hideRightImg() {
		rightImg.setVisibility(View.GONE);
	}

	private void hideRightText() {
		rightText.setVisibility(View.GONE);
	}



}
