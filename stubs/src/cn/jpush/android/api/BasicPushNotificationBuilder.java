package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK's notification builder: it holds the defaults the app sets.
 */
public class BasicPushNotificationBuilder {
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
