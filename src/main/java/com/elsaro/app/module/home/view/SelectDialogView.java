/*
 * Shows a two-choice dialog body: a title plus left and right text buttons inflated from
 * select_car_dialog, each tap going to the callback set for its side.
 */
package com.elsaro.app.module.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elsaro.app.R;
import com.welriza.android.common.develop.ICallback;

public class SelectDialogView extends FrameLayout implements View.OnClickListener{
	
	private TextView title;
	private TextView leftView;
	private TextView rightView;
	private ICallback rightCallback;
	private ICallback leftCallback;

	public SelectDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public SelectDialogView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.select_car_dialog, this,true);
		title = (TextView) findViewById(R.id.dialog_text);
		leftView = (TextView) findViewById(R.id.dialog_left_text);
		leftView.setOnClickListener(this);
		rightView = (TextView) findViewById(R.id.dialog_right_text);
		rightView.setOnClickListener(this);
	}

	/**
	 * Callbacks receive a null argument array, so they must not read objects; a side with no
	 * callback set ignores taps.
	 */
	@Override
	public void onClick(View view) {
		if(view == leftView){
			if(leftCallback!=null){
				leftCallback.onCallback((Object[])null);
			}
		}else if(view == rightView){
			if(rightCallback!=null){
				rightCallback.onCallback((Object[])null);
			}
		}
	}
	
	/**
	 * Replaces any earlier callback; passing null makes the left side ignore taps.
	 */
	public void setLeftCallBack(ICallback leftCallback){
		this.leftCallback = leftCallback;
	}
	
	public void setRightCallBack(ICallback rightCallback){
		this.rightCallback = rightCallback;
	}

	public void setTitle(String title){
		this.title.setText(title);
	}
	
	public void setLeftText(String left) {
		leftView.setText(left);
	}

	public void setRightText(String right) {
		rightView.setText(right);
	}
}
