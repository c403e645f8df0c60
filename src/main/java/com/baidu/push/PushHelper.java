/*
 * Starts the push service with an API key, installs a custom notification layout as the default,
 * and forwards the push user id to MainActivity's view. The constructor must run first, because it
 * stores the Context that setUserId and registerDevice cast to MainActivity. The id and the
 * register request may arrive in either order, and whichever of setUserId or registerDevice runs
 * second passes the id to onRegisterDevice.
 */
package com.baidu.push;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.torbenix.farm.MainActivity;
import com.torbenix.farm.RR;

public class PushHelper {
	private static Context mContext=null;
	private static String mUserId = null;
	/**
	 * Set by registerDevice, so that a later setUserId knows to forward the id at once.
	 */
	private static boolean  mCallRegister = false;
	public PushHelper(Context context, String apiKey) {
		mContext = context;
		// 以apikey的方式登录
		PushManager.startWork(context, 0,
				apiKey);

		Resources resource = context.getResources();
	    String pkgName = context.getPackageName();
		// Layout and view ids are looked up by name at run time, so resources with these names
		// must exist in the app package; getIdentifier returns 0 for a missing name.
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				resource.getIdentifier(
			            "notification_custom_builder", "layout", pkgName),
				resource.getIdentifier("notification_icon", "id",
						pkgName), resource.getIdentifier(
						"notification_title1", "id", pkgName),
				resource.getIdentifier(
						"notification_text1", "id", pkgName));
				cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
				cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE);
				cBuilder.setStatusbarIcon(RR.drawable_app_57(context));
				cBuilder.setLayoutDrawable(RR.drawable_icon(context));
            PushManager.setDefaultNotificationBuilder(context, cBuilder);
	}

	public static void setUserId(String userId) {
		mUserId = userId;
		if(mCallRegister){
			MainActivity activity = (MainActivity) mContext;
			if(activity != null)
				activity.mView.onRegisterDevice(mUserId, "");
		}
	}

	public static String getUserId() {
		return mUserId;
	}

	public void registerDevice() {
		mCallRegister = true;
		if(mUserId != null){
			MainActivity activity = (MainActivity) mContext;
			activity.mView.onRegisterDevice(mUserId, "");
		}
	}

}
