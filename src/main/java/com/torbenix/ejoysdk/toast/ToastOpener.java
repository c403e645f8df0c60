/*
 * Shows a toast whose length comes from the option JSON.
 */
package com.torbenix.ejoysdk.toast;

import android.app.Activity;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class ToastOpener {

	/**
	 * Shows the message; the option {"duration": "long"} keeps it longer.
	 */
	public static void open(Activity activity, String message, String optionString) throws JSONException {
		// Only the exact string "long" picks LENGTH_LONG; a missing key or any other value gives
		// LENGTH_SHORT. An unparseable option throws JSONException before any toast is shown.
		boolean isLong = "long".equals(new JSONObject(optionString).optString("duration"));
		Toast.makeText(activity, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
