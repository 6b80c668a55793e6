/*
 * Builds a 4 by 3 grid of buttons from KEYS and edits the EditText given to setEt. Digits replace
 * the current selection, the clear key empties the field, and the delete key removes the selection
 * or the character before the cursor. Presses do nothing until a field is set.
 */
package com.elsaro.app.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 数字键盘：1-9、清空、0、删除，按键内容写入setEt指定的输入框光标处
 */
public class KeyboardView extends LinearLayout implements View.OnClickListener {
	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "清空", "0", "删除" };
	private EditText et;

	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		for (int r = 0; r < 4; r++) {
			LinearLayout row = new LinearLayout(context);
			for (int c = 0; c < 3; c++) {
				Button key = new Button(context);
				// Row r and column c map to KEYS[r * 3 + c]; for example, r = 3 and c = 1 give
				// index 10, the 0 key.
				key.setText(KEYS[r * 3 + c]);
				key.setOnClickListener(this);
				row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setEt(EditText et) {
		this.et = et;
	}

	@Override
	public void onClick(View v) {
		if (et == null) {
			return;
		}
		String key = ((Button) v).getText().toString();
		Editable text = et.getText();
		// Negative selection values, as when the field has no cursor, are raised to 0. min and max
		// order the two ends because a selection can run backwards.
		int start = Math.max(0, et.getSelectionStart()), end = Math.max(0, et.getSelectionEnd());
		if ("清空".equals(key)) {
			text.clear();
		} else if ("删除".equals(key)) {
			if (start != end) {
				text.delete(Math.min(start, end), Math.max(start, end));
			} else if (start > 0) {
				text.delete(start - 1, start);
			}
		} else {
			text.replace(Math.min(start, end), Math.max(start, end), key);
		}
	}
}
