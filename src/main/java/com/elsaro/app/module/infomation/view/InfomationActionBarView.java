/*
 * Action bar that differs from MyActionBarView only by its title: both constructors defer to the
 * parent, and the onCustTitleCreate override writes a fixed Chinese label into the given title
 * view.
 */
package com.elsaro.app.module.infomation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elsaro.app.view.MyActionBarView;

public class InfomationActionBarView extends MyActionBarView {

	public InfomationActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InfomationActionBarView(Context context) {
		super(context);
	}

	@Override
	protected void onCustTitleCreate(TextView myTitleView) {
		myTitleView.setText("发现");
	}

}
