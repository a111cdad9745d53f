package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the JPush push-service SDK (not served by any registry). It only keeps what the
 * app hands it (alias, tags, builder, push time) so that the app's effect can be seen, and
 * answers callbacks with code 0; nothing goes to the network and no push arrives from it.
 */
public class JPushInterface {
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	public static boolean initialized;
	public static String alias;
	public static Set<String> tags;
	public static BasicPushNotificationBuilder builder;
	public static Set<Integer> pushDays;
	public static int pushStartHour;
	public static int pushEndHour;

	public static void init(Context context) {
		initialized = true;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		setAliasAndTags(context, alias, tags);
		// Answers at once with code 0; JPush replies asynchronously, after the server call.
		callback.gotResult(0, alias, tags);
	}

	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
		JPushInterface.builder = builder;
	}

	public static void setPushTime(Context context, Set<Integer> days, int startHour, int endHour) {
		pushDays = days;
		pushStartHour = startHour;
		pushEndHour = endHour;
	}

	/**
	 * Clears nothing, unlike JPush.
	 */
	public static void clearAllNotifications(Context context) {
	}
}
