/*
 * Replaces the checkbox's button image with a state list of the app's selected and unselected
 * icons; only the constructor taking attributes is declared.
 */
package com.elsaro.app.module.common.widget.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.elsaro.app.R;

/**
 * 列表中使用的勾选框，选中/未选中使用应用自己的图标
 */
public class MyCheckBox extends CheckBox {
	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.item_selected));
		// The empty state set matches every state, so it has to be added after the checked entry,
		// because a state list uses the first entry that matches.
		d.addState(new int[0], getResources().getDrawable(R.drawable.item_noselect));
		setButtonDrawable(d);
	}
}
