// Stand-in for the Baidu push SDK (a push cloud that can't be had here): the custom notification style,
// which only keeps its settings.
package com.baidu.android.pushservice;

import android.content.Context;

public class CustomPushNotificationBuilder {
	private final int layoutId, iconViewId, titleViewId, textViewId;
	private int notificationFlags, notificationDefaults, statusbarIcon, layoutDrawable;

	public CustomPushNotificationBuilder(Context context, int layoutId, int iconViewId, int titleViewId, int textViewId) {
		this.layoutId = layoutId;
		this.iconViewId = iconViewId;
		this.titleViewId = titleViewId;
		this.textViewId = textViewId;
	}

	public void setNotificationFlags(int flags) {
		notificationFlags = flags;
	}

	public void setNotificationDefaults(int defaults) {
		notificationDefaults = defaults;
	}

	public void setStatusbarIcon(int icon) {
		statusbarIcon = icon;
	}

	public void setLayoutDrawable(int drawable) {
		layoutDrawable = drawable;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public int[] getViewIds() {
		return new int[] { iconViewId, titleViewId, textViewId };
	}

	public int getNotificationFlags() {
		return notificationFlags;
	}

	public int getNotificationDefaults() {
		return notificationDefaults;
	}

	public int getStatusbarIcon() {
		return statusbarIcon;
	}

	public int getLayoutDrawable() {
		return layoutDrawable;
	}
}
