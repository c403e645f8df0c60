package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Stand-in for Baidu's push service (not served). startWork binds the device: the service answers
 * with a broadcast (BIND_ACTION) to the app's package, which the app's push receiver, a
 * PushMessageReceiver declared in its manifest, reads. The user id is made from the API key and the
 * device's id; without an API key the bind fails (error code 1, no user id).
 */
public class PushManager {
	public static final String BIND_ACTION = "com.baidu.android.pushservice.action.BIND_ANSWER";
	static final String ERROR_CODE = "error_code";
	static final String APP_ID = "app_id";
	static final String USER_ID = "user_id";
	static final String CHANNEL_ID = "channel_id";
	static final String REQUEST_ID = "request_id";

	/**
	 * Answers at once with a local broadcast and ids hashed from the key and the device; Baidu's
	 * service binds through its servers and answers later.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		boolean bound = apiKey != null && apiKey.length() > 0;
		Intent answer = new Intent(BIND_ACTION).setPackage(context.getPackageName())
				.putExtra(ERROR_CODE, bound ? 0 : 1)
				.putExtra(REQUEST_ID, Long.toString(System.currentTimeMillis()));
		if (bound) {
			answer.putExtra(APP_ID, Integer.toHexString(apiKey.hashCode()))
					.putExtra(USER_ID, Integer.toHexString((apiKey + ":" + device).hashCode()))
					.putExtra(CHANNEL_ID, Integer.toHexString(String.valueOf(device).hashCode()));
		}
		context.sendBroadcast(answer);
	}

	public static void setDefaultNotificationBuilder(Context context, CustomPushNotificationBuilder builder) {
	}
}
