/*
 * Called when Back is pressed on a mask, with the dialog's own context.
 */
package com.welriza.android.common.mask;

import android.content.Context;

public interface OnMaskCancelListener {
	
	void cancel(Context context);
}
