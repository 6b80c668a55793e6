/*
 * A radio-button picker for invoice content. setDatas rebuilds one button per option and
 * pre-checks the default, and the OK and Cancel buttons report through two separate callbacks. The
 * confirm callback receives the checked button's text, and the cancel callback receives no
 * arguments.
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

/**
 * 发票内容视图
 * 
 */
public class InvoiceContentSelectView extends LinearLayout implements View.OnClickListener {

	private RadioGroup radioGroup;

	private Button okBtn, cancelBtn;
	
	public InvoiceContentSelectView(Context context) {
		super(context);
		initView();
	}

	public InvoiceContentSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {

		LayoutInflater.from(getContext()).inflate(R.layout.shop_order_form_invoice_content, this, true);
		setOrientation(LinearLayout.VERTICAL);
		radioGroup = (RadioGroup) findViewById(R.id.shop_order_form_invoice_content_group);
		
		okBtn = (Button) findViewById(R.id.shop_order_form_invoice_content_ok);
		okBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.shop_order_form_invoice_content_cancel);
		cancelBtn.setOnClickListener(this);
		
	}

	public void setDatas(JSONArray datas,String defaultVal) {
		
		// Clears the earlier buttons so that repeated calls do not pile up options.
		radioGroup.removeAllViews();
		
		List<String> contentList = new ArrayList<>();
		String content;
		
		// A null or empty list falls back to a single option taken from the
		// shop_order_form_invoice_content_default string.
		if (datas == null || datas.isEmpty()) {
			contentList.add(getResources()
					.getString(R.string.shop_order_form_invoice_content_default));

		} else {
			int i = 0;
			while (i < datas.size()) {
				content = datas.getString(i);
				contentList.add(content);
				i++;
			}
		}

		RadioButton button;
		int checkId = -1;
		for (String con : contentList) {
			button = new RadioButton(getContext());
			button.setText(con);
			radioGroup.addView(button);
			if(con.equals(defaultVal)){
				// The id is read after addView because RadioGroup gives an id-less child a
				// generated id when it is added. If several options equal defaultVal the last one
				// wins, and a null defaultVal never matches.
				checkId = button.getId();
			}
		}
		
		// -1 means no option matched, so nothing is pre-checked and the user must choose.
		if(checkId != -1){
			radioGroup.check(checkId);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		if(v == okBtn){
			if(this.onConfirmListener != null){
				RadioButton button;
				int checkId = radioGroup.getCheckedRadioButtonId();
				// getCheckedRadioButtonId returns -1 when nothing is checked, and looking up that
				// id then yields null.
				button = (RadioButton) InvoiceContentSelectView.this.findViewById(checkId);
				// nothing selected yet
				if (button != null) {
					onConfirmListener.onCallback(button.getText());
				}
			}
		}else if(v == this.cancelBtn){
			if(onCancelListener != null){
				onCancelListener.onCallback();
			}
		}
	}
	
	/**
	 * Both callbacks are optional; while one is null, its button does nothing.
	 */
	private ICallback onConfirmListener,onCancelListener;

	public void setOnConfirmListener(ICallback onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
	}

	public void setOnCancelListener(ICallback onCancelListener) {
		this.onCancelListener = onCancelListener;
	}
	
	
}
