/*
 * Builds a general dialog body from my_dialog_view: an optional title, a text or custom body, and
 * either a left/right button pair or a single centre button. Both dividers start hidden: setting a
 * title or body shows the title divider, and setting a left or right button shows the button
 * divider. The static center constants are RelativeLayout rule verbs for setTitle(text, position).
 */
package com.elsaro.app.view.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsaro.app.R;

public class MyDialog extends FrameLayout {

	public static int center_left = RelativeLayout.ALIGN_PARENT_LEFT;
	public static int center_right = RelativeLayout.ALIGN_PARENT_RIGHT;
	public static int center = RelativeLayout.CENTER_IN_PARENT;

	private Context context;
	private TextView title, body, leftBtn, rightBtn, centextBtn;
	private RelativeLayout titleLayout, bodyLayout;
	private View buttonDivider,btnTwoLay;
	private View titleDivider;

	public MyDialog(Context context) {
		this(context, null);
	}

	public MyDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		// Inflated without a parent and added afterwards, so the ids below are found through this
		// FrameLayout.
		View view = LayoutInflater.from(context).inflate(R.layout.my_dialog_view, null);

		addView(view);
		titleLayout = (RelativeLayout) findViewById(R.id.mydialog_title_layout);
		bodyLayout = (RelativeLayout) findViewById(R.id.mydialog_body_layout);
		findViewById(R.id.mydialog_button_layout);
		btnTwoLay= findViewById(R.id.mydialog_button_layout_two);
		title = (TextView) findViewById(R.id.mydialog_title);
		body = (TextView) findViewById(R.id.mydialog_body);
		leftBtn = (TextView) findViewById(R.id.mydialog_button_left);
		rightBtn = (TextView) findViewById(R.id.mydialog_button_right);
		centextBtn = (TextView) findViewById(R.id.mydialog_button_centext);
		centextBtn.setClickable(true);

		titleDivider = findViewById(R.id.title_divider);
		titleDivider.setVisibility(View.GONE);
		buttonDivider = findViewById(R.id.below_divider);
		buttonDivider.setVisibility(View.GONE);
	}

	// Public Methods
	public void setBody(String text) {
		body.setText(text);
		titleDivider.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the text body and appends view to the body layout; each call adds one more view and
	 * keeps the earlier ones.
	 */
	public void setBody(View view) {
		body.setVisibility(View.GONE);
		bodyLayout.addView(view);
		titleDivider.setVisibility(View.VISIBLE);
	}

	public void setTitle(String text) {
		title.setText(text);
		titleDivider.setVisibility(View.VISIBLE);
	}

	/**
	 * New layout parameters replace the title's existing ones, so only the one rule given applies;
	 * e.g. center puts the title in the middle of its parent.
	 */
	public void setTitle(String text, int position) {
		titleDivider.setVisibility(View.VISIBLE);
		title.setText(text);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(position);
		title.setLayoutParams(lp);
	}

	public void setLeftButtonText(String text) {
		buttonDivider.setVisibility(View.VISIBLE);
		leftBtn.setText(text);
	}

	public void setLeftButtonText(String text, OnClickListener listener) {
		buttonDivider.setVisibility(View.VISIBLE);
		leftBtn.setText(text);
		leftBtn.setOnClickListener(listener);
	}

	public void setRightButtonText(String text) {
		buttonDivider.setVisibility(View.VISIBLE);
		rightBtn.setText(text);
	}

	public void setRightButtonText(String text, OnClickListener listener) {
		buttonDivider.setVisibility(View.VISIBLE);
		rightBtn.setText(text);
		rightBtn.setOnClickListener(listener);
	}

	/**
	 * Shows the single centre button and hides the two-button row, so the left and right buttons
	 * are no longer visible. Unlike the left and right setters, it does not show the button
	 * divider.
	 */
	public void setCentextButtonText(String text, OnClickListener listener) {
		centextBtn.setText(text);
		centextBtn.setVisibility(View.VISIBLE);
		centextBtn.setOnClickListener(listener);
		btnTwoLay.setVisibility(View.GONE);
	}

	public TextView getLeftBtn() {
		return leftBtn;
	}

	/**
	 * Only replaces the reference returned by getLeftBtn and shows the divider; the given view is
	 * not added to the layout.
	 */
	public void setLeftBtn(TextView leftBtn) {
		buttonDivider.setVisibility(View.VISIBLE);
		this.leftBtn = leftBtn;
	}

	public TextView getRightBtn() {
		return rightBtn;
	}

	public void setRightBtn(TextView rightBtn) {
		buttonDivider.setVisibility(View.VISIBLE);
		this.rightBtn = rightBtn;
	}

	public void showTitleView(boolean isShow) {
		if (isShow)
			titleLayout.setVisibility(View.VISIBLE);
		else
			titleLayout.setVisibility(View.GONE);
	}
}
