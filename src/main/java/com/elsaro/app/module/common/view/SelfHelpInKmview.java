/*
 * Input panel made of an EditText, a custom KeyboardView that types into it, and a submit button.
 * The system soft keyboard is suppressed so the only input comes from the custom keyboard. A text
 * watcher switches the button's background between a non-empty and an empty look, and a button tap
 * passes the current text to btnCallback.
 */
package com.elsaro.app.module.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.elsaro.app.R;
import com.elsaro.app.view.KeyboardView;
import com.welriza.android.common.develop.ICallback;

import java.lang.reflect.Method;

public class SelfHelpInKmview extends FrameLayout implements View.OnClickListener {
	private KeyboardView keyboard;
	private EditText et;
	private Button button;
	private Context context;
	private ICallback btnCallback;

	public SelfHelpInKmview(Context context) {
		this(context, null);
	}

	public SelfHelpInKmview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.selfhelp_inkm_view, this);
		keyboard = (KeyboardView) findViewById(R.id.KeyboardView);
		et = (EditText) findViewById(R.id.selfhelp_inkm_edit);
		// Focus goes to the field so the custom keyboard's input has a target from the start.
		et.requestFocus();
		// 屏蔽系统软键盘，改用自定义键盘输入
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			et.setInputType(InputType.TYPE_NULL);
		} else {
			try {
				// The cast requires the view's context to be an Activity; if it is not, the catch
				// below falls back to TYPE_NULL.
				Activity activity = (Activity) getContext();
				activity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus;
				setShowSoftInputOnFocus = cls.getMethod(
						"setShowSoftInputOnFocus", boolean.class);

				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(et, false);
			} catch (Exception e) {
				et.setInputType(InputType.TYPE_NULL);
			}
		}
		button = (Button) findViewById(R.id.selfhelp_inkm_btn);
		button.setOnClickListener(this);

		// Hands the field to the keyboard so its key presses edit this EditText.
		keyboard.setEt(et);
		et.addTextChangedListener(mTextWatcher);
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void afterTextChanged(Editable s) {
			// Background follows the text: button_orange_gray when there is at least one
			// character, circle_gray_gray when the field is empty.
			if (s.length() > 0) {
				button.setBackgroundResource(R.drawable.button_orange_gray);
			} else {
				button.setBackgroundResource(R.drawable.circle_gray_gray);
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == button) {
			if (btnCallback != null) {
				// The text is passed on even when it is empty; any check is left to the callback.
				btnCallback.onCallback(et.getText().toString());
			}
		}
	}

	public ICallback getBtnCallback() {
		return btnCallback;
	}

	public void setBtnCallback(ICallback btnCallback) {
		this.btnCallback = btnCallback;
	}
}
