/*
 * Answers a Lua async call after a delay by posting to the main looper, so the response always
 * starts on the UI thread.
 */
package com.torbenix.ejoysdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class EjoyTimer {
	/**
	 * Answers cbid with an empty object once "delay" milliseconds have passed.
	 */
	public static void once(final int cbid, JSONObject json, byte[] chunk) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// The answer is an empty object with no chunk; only the timing carries meaning to
				// the caller.
				LuaCall.onAsyncCallResponse(cbid, new JSONObject(), null);
			}
		}, json.optLong("delay"));
	}
}
