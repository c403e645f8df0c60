package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Baidu's push service (not served): the base of the app's push receiver. It reads the
 * bind answer that PushManager.startWork broadcasts and passes it to onBind.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	/**
	 * Only bind answers pass through here; Baidu's receiver also gets messages, notifications and
	 * unbinds.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		onBind(context, intent.getIntExtra(PushManager.ERROR_CODE, -1), intent.getStringExtra(PushManager.APP_ID),
				intent.getStringExtra(PushManager.USER_ID), intent.getStringExtra(PushManager.CHANNEL_ID),
				intent.getStringExtra(PushManager.REQUEST_ID));
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);
}
