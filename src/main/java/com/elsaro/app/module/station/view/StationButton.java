/*
 * A top-bar button that wraps an inflated layout of a text label and a coloured view in a
 * FrameLayout. The colour pairs come from the station_top_nav attributes as resource IDs, with -1
 * meaning unset. setActiveStyle switches each pair between its normal and active colour. Built
 * with only a Context, the button has no text or colours, and setActiveStyle changes nothing.
 */
package com.elsaro.app.module.station.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsaro.app.R;
import com.welriza.android.common.utils.DisplayUtils;

public class StationButton extends FrameLayout {

	protected View progress ;
	protected TextView textView ;
	protected RelativeLayout mycontent ;
	private String text;
	/**
	 * Each field holds a colour resource ID, not a colour value. -1 marks an attribute that was
	 * not given.
	 */
	private int textColor = -1 ;
	private int textActColor = -1 ;
	private int bgColor = -1 ;
	private int bgActColor = -1 ;
	private int viewColor = -1 ;
	private int viewActColor = -1 ;
	
	public StationButton(Context context) {
		super(context);
		initView();
	}

	public StationButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.station_top_nav);
		// attribute indices within the station_top_nav styleable
		text = ta.getString(0);
		textColor = ta.getResourceId(1,-1);
		textActColor = ta.getResourceId(2,-1);
		bgColor = ta.getResourceId(3,-1);
		bgActColor = ta.getResourceId(4,-1);
		viewColor = ta.getResourceId(5,-1);
		viewActColor = ta.getResourceId(6,-1);
		// The TypedArray is recycled before initView, so all attribute values must already be
		// copied into fields.
		ta.recycle();
		initView();
	}
	
	private void initView(){
		mycontent = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.station_topbar_button_item, null);
		textView = (TextView) mycontent.findViewById(android.R.id.text1);
		// Adds 2dp of bottom padding, converted to pixels for the screen density.
		textView.setPadding(0, 0, 0, DisplayUtils.dip2px(getContext(), 2));
		progress = mycontent.findViewById(android.R.id.background);
		textView.setText(text);
		if(bgColor != -1){
			mycontent.setBackgroundColor(getResources().getColor(bgColor));
		}
		if(viewColor != -1){
			progress.setBackgroundColor(getResources().getColor(viewColor));
		}
		if(textColor != -1){
			textView.setTextColor(getResources().getColor(textColor));
		}
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mycontent,layout);
	}
	public void setText(String text){
		textView.setText(text);
	}
	
	/**
	 * Each pair changes only when its active colour is set. The inactive state then falls back to
	 * the matching normal colour ID.
	 */
	public void setActiveStyle(boolean isActive){
		if(bgActColor !=  -1){
			int i = isActive ? bgActColor : bgColor ;
			mycontent.setBackgroundColor(getResources().getColor(i));
		}
		if(viewActColor !=  -1){
			int  i = isActive ? viewActColor : viewColor ;
			progress.setBackgroundColor(getResources().getColor(i));
		}
		if(textActColor !=  -1){
			int i = isActive ? textActColor : textColor ;
			textView.setTextColor(getResources().getColor(i));
		}
	}
}
