package com.nortevia.zxing;

/**
 * The source of the Intent which initiated CaptureActivity.
 * 
 */
enum IntentSource {

	/**
	 * Normal first party Android application action
	 */
	NATIVE_APP_INTENT,

	/**
	 * No comment is given for this value.
	 */
	PRODUCT_SEARCH_LINK,

	ZXING_LINK,

	/**
	 * Meaning not started via an Intent
	 */
	NONE
	
}
