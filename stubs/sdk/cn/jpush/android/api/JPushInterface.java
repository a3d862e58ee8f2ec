package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the push service's client: the service can't be had here, so every call is a
 * no-op and no registration id is ever assigned.
 */
public class JPushInterface {
	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Does nothing here; JPush's init starts its push service.
	 */
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static String getRegistrationID(Context context) {
		return "";
	}
}
