/*
 * Stand-in for the push SDK's notification builder: keeps what it is given, shows no notification.
 */
package cn.jpush.android.api;

import android.content.Context;

/**
 * How a pushed message is shown in the status bar.
 */
public class BasicPushNotificationBuilder {
	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
