/*
 * Provides one shared DBBase instance bound to the "STRING" store name, adding no methods of its
 * own.
 */
package com.elsaro.app.db;

import com.welriza.android.common.db.DBBase;

public class StringDB extends DBBase {
	// ============================初始化
	private static StringDB instance_ = null;

	public static StringDB getInstance() {
		if (instance_ == null) {
			instance_ = new StringDB();
			instance_.setPREFERENCE_NAME("STRING");
		}
		return instance_;
	}

	private StringDB() {
	}

}
