/*
 * Shows a vertical panel that lists invoice types as radio buttons, with OK and Cancel buttons,
 * inflated into the view itself. Unlike the payee view, initView creates no buttons, so setDatas
 * must be called to fill the group. The types come from a JSON array of strings or, when that
 * array is null or empty, from a single default type in resources. OK hands the checked button's
 * text to the confirm callback, and Cancel calls the cancel callback with no arguments.
 */
package com.elsaro.app.module.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.elsaro.app.R;
import com.welriza.android.common.develop.ICallback;

import java.util.ArrayList;
import java.util.List;

public class InvoiceTypeSelectView extends LinearLayout implements View.OnClickListener {

	private RadioGroup radioGroup;
	private Button okBtn;
	private Button cancelBtn;
	
	private ICallback onConfirmListener;
	private ICallback onCancelListener;

	public InvoiceTypeSelectView(Context context) {
		super(context);
		
		initView();
	}

	public InvoiceTypeSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.shop_order_form_invoice_type, this, true);
		this.setOrientation(LinearLayout.VERTICAL);
		radioGroup = (RadioGroup) this.findViewById(R.id.shop_order_form_invoice_type_group);
		
		okBtn = (Button) this.findViewById(R.id.shop_order_form_invoice_type_ok);
		okBtn.setOnClickListener(this);
		cancelBtn = (Button) this.findViewById(R.id.shop_order_form_invoice_type_cancel);
		cancelBtn.setOnClickListener(this);
	}
	
	/**
	 * For example, datas ["A","B"] with defaultVal "B" gives two buttons with the second checked.
	 * With datas null you get one default button, which is checked only if defaultVal equals that
	 * resource string.
	 */
	public void setDatas(JSONArray datas, String defaultVal) {
		// Clearing first means each call replaces the previous list instead of appending to it.
		radioGroup.removeAllViews();
		List<String> typeList = new ArrayList<String>();
		if (datas==null || datas.isEmpty()) {
			typeList.add(getResources().getString(R.string.shop_order_form_invoice_type_default));
		}else {
			for (int i = 0; i < datas.size(); i++) {
				// Each element is read as a string, so the button labels are the array's values in
				// order.
				String type = datas.getString(i);
				typeList.add(type);
			}
		}
		
		
		
		int checkId = -1;
		for (String type : typeList) {
			RadioButton button = new RadioButton(this.getContext());
			button.setText(type);
			radioGroup.addView(button);
			if (type.equals(defaultVal)) {
				// The id is read after addView because RadioGroup assigns an id to a RadioButton
				// that has none when it is added.
				checkId = button.getId();
			}
		}
		// With no match, nothing is checked and OK does nothing until a type is picked.
		if (checkId != -1) {
			radioGroup.check(checkId);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == okBtn) {
			if (onConfirmListener!=null) {
				int checkId = radioGroup.getCheckedRadioButtonId();
				// Needs a checked button: an id of -1 means nothing is picked, so the tap is
				// ignored.
				if (checkId == -1) {
					return;
				}
				RadioButton checked = (RadioButton) this.findViewById(checkId);
				// The callback receives getText() as a CharSequence, not a String.
				onConfirmListener.onCallback(checked.getText());
			}
		}else if (v == cancelBtn) {
			if (onCancelListener!=null) {
				onCancelListener.onCallback();
			}
		}
	}

	public void setOnConfirmListener(ICallback onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
	}

	public void setOnCancelListener(ICallback onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

}
