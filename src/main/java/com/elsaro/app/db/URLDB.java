/*
 * Provides one shared DBBase instance bound to the "URLDB" store name, with no members beyond it.
 */
package com.elsaro.app.db;

import com.welriza.android.common.db.DBBase;

public class URLDB extends DBBase {
	// ============================初始化
	private static URLDB instance_ = null;

	public static URLDB getInstance() {
		if (instance_ == null) {
			instance_ = new URLDB();
			instance_.setPREFERENCE_NAME("URLDB");
		}
		return instance_;
	}

	private URLDB() {
	}

}
