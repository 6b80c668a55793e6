// Stand-in for Baidu push's custom notification layout (com.baidu.android.pushservice.CustomPushNotificationBuilder):
// keeps what it is given; no push server sends notifications here.
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder {
	public final int layoutId, iconId, titleId, textId;
	public int flags, defaults, statusbarIcon, layoutDrawable;

	public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
		this.layoutId = layoutId;
		this.iconId = iconId;
		this.titleId = titleId;
		this.textId = textId;
	}

	public void setNotificationFlags(int flags) {
		this.flags = flags;
	}

	public void setNotificationDefaults(int defaults) {
		this.defaults = defaults;
	}

	public void setStatusbarIcon(int icon) {
		statusbarIcon = icon;
	}

	public void setLayoutDrawable(int drawable) {
		layoutDrawable = drawable;
	}
}
