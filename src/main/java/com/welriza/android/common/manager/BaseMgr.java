/*
 * Holds the context every manager shares; each new manager overwrites it.
 */
package com.welriza.android.common.manager;

import android.content.Context;

public class BaseMgr {
	protected static Context myContext;
	public BaseMgr(Context context) {
		myContext = context;
	}
}
