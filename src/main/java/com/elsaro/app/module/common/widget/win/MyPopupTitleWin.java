/*
 * Builds a popup with a title bar: the constructor inflates a root layout, fills its left and
 * right bar containers through overridable hooks, and installs that root as the window content.
 * Later setContentView calls put the caller's view inside the root's inner frame instead of
 * replacing the root, and getContentView returns that inner view. The default left hook adds a
 * return button that dismisses the popup.
 */
package com.elsaro.app.module.common.widget.win;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsaro.app.R;
import com.welriza.android.common.widget.popupwin.MyPopupWin;

public class MyPopupTitleWin extends MyPopupWin {
	private final String modelName = "MyPopupTitleWin";
	protected Context myContext ;
	private View root ;
	protected FrameLayout content ;	
	protected LinearLayout myCustLeftView ;
	protected LinearLayout myCustRightView ;
	protected TextView myTitleView ;
	protected View contentView ;
	
	/** 标题左边的静态返回按钮 */
	private View actionBarLeftView;	
	
	public MyPopupTitleWin(Context context) {
		super(context);
		myContext = context ;
		root = LayoutInflater.from(myContext).inflate(R.layout.common_popuptitlewin, null);
		content = (FrameLayout) root.findViewById(R.id.common_popuptitlewin_content) ;
		myCustLeftView = (LinearLayout) root.findViewById(R.id.common_baseactionbar_left) ;
		// Both hooks run inside this constructor, so a subclass override runs before the
		// subclass's own field initializers.
		onCustLeftViewCreate(myCustLeftView) ;
		myCustRightView = (LinearLayout) root.findViewById(R.id.common_baseactionbar_right) ;
		onCustRightViewCreate(myCustRightView) ;
		myTitleView = (TextView) root.findViewById(R.id.common_baseactionbar_title) ;
		myTitleView.getPaint().setFakeBoldText(true);
		// Calls super because the overridden setContentView would place root inside its own
		// content frame.
		super.setContentView(root);
	}
	
	@Override
	public void setContentView(View view) {
		contentView = view ;
		// Clearing first keeps exactly one child in the frame across repeated calls.
		content.removeAllViews();
		content.addView(contentView);
	}
	
	@Override
	public View getContentView(){
		return contentView ;
	}
	
	protected void onCustLeftViewCreate(LinearLayout parent) {
		//设置静态返回按钮
		if (actionBarLeftView == null) {
			actionBarLeftView = LayoutInflater.from(myContext).inflate(R.layout.com_actionbar_return, null);
			actionBarLeftView.setClickable(true);
			actionBarLeftView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onReturnClick(v);
				}
			});
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			parent.addView(actionBarLeftView,layout);
        }
	};
	
	public void onReturnClick(View view){
		this.dismiss() ;
	}

	protected void onCustRightViewCreate(LinearLayout parent) {
	};

	
	public void setTitle(String title){
		myTitleView.setText(title);
	}
}
