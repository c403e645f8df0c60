package com.baidu.android.pushservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.baidu.push.PushHelper;

/**
 * Stand-in for Baidu's push service (not served). startWork binds the device: the service answers
 * with the device's user id, made from the API key and the device's id, through
 * PushHelper.setUserId on the main thread, as the app's push receiver would pass it.
 */
public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		final String userId = Integer.toHexString((apiKey + ":" + device).hashCode());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				PushHelper.setUserId(userId);
			}
		});
	}

	public static void setDefaultNotificationBuilder(Context context, CustomPushNotificationBuilder builder) {
	}
}
