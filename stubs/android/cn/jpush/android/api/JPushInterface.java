/*
 * Stand-in for the push SDK: keeps its stopped or started state, alias and builders; no
 * message is ever pushed.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The push service of the app's process. Stopped until init; init starts it with no alias.
 */
public final class JPushInterface {
	private static final String TAG = "JPushInterface";
	private static boolean debugMode;
	private static boolean stopped = true;
	private static String alias;
	private static Set<String> tags;
	private static BasicPushNotificationBuilder defaultBuilder;
	private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * This init only marks push as running and forgets alias and tags; the real SDK's init also
	 * starts its push service.
	 */
	public static void init(Context context) {
		stopped = false;
		alias = null;
		tags = null;
		Log.i(TAG, "init");
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void stopPush(Context context) {
		stopped = true;
		Log.i(TAG, "stopPush");
	}

	public static void resumePush(Context context) {
		stopped = false;
		Log.i(TAG, "resumePush");
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
		Log.i(TAG, "alias=" + alias);
	}

	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
		defaultBuilder = builder;
	}

	public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
		builders.put(builderId, builder);
	}

	/** The alias last set, or null (for tests). */
	public static String getAlias() {
		return alias;
	}
}
