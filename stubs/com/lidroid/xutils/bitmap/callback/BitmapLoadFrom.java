// Stand-in for xUtils (com.lidroid.xutils, not served): where a displayed image came from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
