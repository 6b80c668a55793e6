/*
 * Shows a vertical panel with a radio group of two payee choices (VAL_PERSON and VAL_COMPANY), an
 * edit field for a company name, and OK and Cancel buttons, all inflated into the view itself.
 * Both constructors call initView, which wires the listeners and fills the group through setDatas
 * with VAL_PERSON checked. Checking VAL_COMPANY shows the edit field, and any other choice hides
 * it. On OK the confirm callback gets the checked label, or for VAL_COMPANY the typed name, and a
 * blank name raises a toast instead. Cancel calls the cancel callback with no arguments, and a
 * button with no callback set does nothing.
 */
package com.elsaro.app.module.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.elsaro.app.R;
import com.welriza.android.common.develop.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InvoicePayeeSelectView extends LinearLayout implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * The labels double as values: the checked button's text is compared with VAL_COMPANY, and for
	 * any other choice that text is what the confirm callback receives.
	 */
	private static final String VAL_PERSON = "个人";
	private static final String VAL_COMPANY = "公司";

	private RadioGroup radioGroup;
	private Button okBtn;
	private Button cancelBtn;
	private EditText editText;

	private ICallback onConfirmListener;
	private ICallback onCancelListener;

	public InvoicePayeeSelectView(Context context) {
		super(context);

		initView();
	}

	public InvoicePayeeSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	private void initView() {
		// Attaching to this puts the layout's views under this LinearLayout, so the findViewById
		// calls on this find them.
		LayoutInflater.from(getContext()).inflate(
				R.layout.shop_order_form_invoice_payee, this, true);
		this.setOrientation(LinearLayout.VERTICAL);
		radioGroup = (RadioGroup) this.findViewById(R.id.shop_order_form_invoice_payee_group);
		// The listener is registered before setDatas runs, so the initial check of VAL_PERSON
		// already fires onCheckedChanged and the edit field starts hidden.
		radioGroup.setOnCheckedChangeListener(this);
		editText = (EditText) this.findViewById(R.id.shop_order_form_invoice_payee_edit);
		
		okBtn = (Button) this.findViewById(R.id.shop_order_form_invoice_payee_ok);
		okBtn.setOnClickListener(this);
		cancelBtn = (Button) this.findViewById(R.id.shop_order_form_invoice_payee_cancel);
		cancelBtn.setOnClickListener(this);
		
		setDatas(VAL_PERSON);
	}
	
	/**
	 * The two choices are fixed, and defaultVal only picks which one is checked; with no match
	 * nothing is checked. For example, setDatas(VAL_COMPANY) checks the second button, and through
	 * onCheckedChanged that makes the edit field visible.
	 */
	public void setDatas(String defaultVal) {
		// Clearing first keeps repeated calls from stacking duplicate buttons.
		radioGroup.removeAllViews();
		List<String> dataList = new ArrayList<String>();
		dataList.add(VAL_PERSON);
		dataList.add(VAL_COMPANY);
		
		int checkId = -1;
		for (String data : dataList) {
			RadioButton button = new RadioButton(this.getContext());
			button.setText(data);
			radioGroup.addView(button);
			if (data.equals(defaultVal)) {
				// getId is read after addView because RadioGroup gives an id to a RadioButton
				// child that has none as it is added; read before that it would still be -1.
				checkId = button.getId();
			}
		}
		if (checkId != -1) {
			radioGroup.check(checkId);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == okBtn) {
			if (onConfirmListener!=null) {
				// If nothing is checked, the id is -1 or stale, findViewById finds no view, and
				// the confirm is ignored.
				int checkId = radioGroup.getCheckedRadioButtonId();
				RadioButton checked = (RadioButton) this.findViewById(checkId);
				if (checked == null) {
					return;
				}
				String text = checked.getText().toString();
				// For a company the label is replaced by the edit field's content, so the callback
				// receives the name, not VAL_COMPANY.
				if (VAL_COMPANY.equals(text)) {
					text = null;
					if (editText.getText()!=null) {
						text = editText.getText().toString();
					}
					// isBlank counts null, empty and whitespace-only text as missing, and then the
					// callback is not called.
					if (StringUtils.isBlank(text)) {
						Toast.makeText(this.getContext(), "请输入公司名称", Toast.LENGTH_LONG).show();
						return;
					}
				}
				onConfirmListener.onCallback(text);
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

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Runs on every change of the checked button, including the checks made by setDatas.
		RadioButton checked = (RadioButton) this.findViewById(checkedId);
		if (VAL_COMPANY.equals(checked.getText())) {
			editText.setVisibility(View.VISIBLE);
		} else {
			editText.setVisibility(View.GONE);
		}
	}

}
