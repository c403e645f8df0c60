/*
 * Each callback method flattens its arguments into a JSON object whose "type" is the method's
 * name, then hands it to LuaCall.sendAppEvent. All methods share the private builder sendAppEvent.
 */
package com.torbenix.farm;

import android.content.Context;
import android.view.View;

import com.torbenix.ejoysdk.LuaCall;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's view. Results of WeChat, push and pay reach it, and each goes on to the game's Lua side
 * as an app event named after the method.
 */
public class GameView extends View {

	public GameView(Context context) {
		super(context);
	}

	public void onRegisterDevice(String userId, String channelId) {
		sendAppEvent("onRegisterDevice", "userId", userId, "channelId", channelId);
	}

	public void onLoginSuccess(String openId, String accessToken, String extra) {
		sendAppEvent("onLoginSuccess", "openId", openId, "accessToken", accessToken, "extra", extra);
	}

	public void onLoginFail(int platform, int errcode, String errmsg) {
		// The int values go into the event as JSON numbers, not strings.
		sendAppEvent("onLoginFail", "platform", platform, "errcode", errcode, "errmsg", errmsg);
	}

	public void onBuyFail(String reason) {
		sendAppEvent("onBuyFail", "reason", reason);
	}

	public void onBuySuccess(String orderId, String receipt) {
		sendAppEvent("onBuySuccess", "orderId", orderId, "receipt", receipt);
	}

	/**
	 * namesAndValues must alternate a String name with its value. An odd count throws
	 * ArrayIndexOutOfBoundsException, and a non-String name throws ClassCastException. For
	 * onBuyFail("no stock"), the event is {"type":"onBuyFail","reason":"no stock"}.
	 */
	private void sendAppEvent(String type, Object... namesAndValues) {
		try {
			JSONObject event = new JSONObject().put("type", type);
			for (int i = 0; i < namesAndValues.length; i += 2) {
				// org.json drops a key whose value is null, so a null argument leaves its name out
				// of the event.
				event.put((String) namesAndValues[i], namesAndValues[i + 1]);
			}
			LuaCall.sendAppEvent(0, event, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
