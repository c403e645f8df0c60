/*
 * Receives the push service's bind answer and, only when the error code is 0, hands the returned
 * user id to PushHelper; a failed bind leaves it unset.
 */
package com.baidu.push;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;

/** The app's push receiver: the push service's bind answer gives PushHelper the device's user id. */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		if (errorCode == 0) {
			PushHelper.setUserId(userId);
		}
	}
}
