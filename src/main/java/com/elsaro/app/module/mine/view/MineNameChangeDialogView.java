/*
 * Holds the content of a rename dialog: a name field plus submit and cancel buttons whose clicks
 * are reported through ICallback. A text watcher keeps changedName equal to the field's text. It
 * also switches the submit button between a clickable pressed look and an unclickable look. Submit
 * passes the tag SUMBIT together with the name, and cancel passes CANCEL.
 */
package com.elsaro.app.module.mine.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.elsaro.app.R;
import com.welriza.android.common.develop.ICallback;

import org.apache.commons.lang3.StringUtils;

public class MineNameChangeDialogView extends FrameLayout implements View.OnClickListener {
	public static final String SUMBIT = "sumbit";
	private EditText nameEdit;
	private ICallback sumbitCallback;
	private ICallback cancelCallback;
	public static final String CANCEL = "cancel";
	
	private Button cancelBtn;
	
	/**
	 * This starts as empty rather than null and is replaced on every text change.
	 */
	private String changedName = "";

	public MineNameChangeDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public MineNameChangeDialogView(Context context) {
		super(context);
		initView();
	}

	private Button sumbitBtn;

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.mine_name_change_dialog, this, true);
		sumbitBtn = (Button) this.findViewById(R.id.change_name_sure);
		cancelBtn = (Button) this.findViewById(R.id.change_name_cancel);
		cancelBtn.setOnClickListener(this);

		nameEdit = (EditText) this.findViewById(R.id.user_name_edit);

		// The submit button only becomes clickable once a non-blank name is entered
		nameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				changedName = arg0.toString();
				if (StringUtils.isNotBlank(changedName)) {
					sumbitBtn.setClickable(true);
					sumbitBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_press_anim));
					// The click listener is attached only here, so the submit button has no
					// listener until the first non-blank text. Once attached it stays, and
					// setClickable(false) is what blocks taps after the text is cleared.
					sumbitBtn.setOnClickListener(MineNameChangeDialogView.this);
	
				} else {
					sumbitBtn.setClickable(false);
					sumbitBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_unclick_draw));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	public void setSumbitCallback(ICallback sumbitCallback) {
		this.sumbitCallback = sumbitCallback;
	}

	public void setCancelCallback(ICallback cancelCallback) {
		this.cancelCallback = cancelCallback;
	}

	@Override
	public void onClick(View v) {
		if (v == sumbitBtn) {
			// A missing callback is skipped, so submit does nothing until setSumbitCallback is
			// called. The name is sent exactly as typed, including any leading or trailing spaces.
			if (sumbitCallback != null) {
				sumbitCallback.onCallback(this, SUMBIT, changedName);
			}

		} else if (v == cancelBtn) {
			if (cancelCallback != null) {
				cancelCallback.onCallback(this, CANCEL);
			}

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

}
