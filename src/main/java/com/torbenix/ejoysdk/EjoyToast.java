/*
 * Shows a toast for a Lua invoke, passing "message" and the "option" object as text to
 * ToastOpener. A missing field only prints a stack trace.
 */
package com.torbenix.ejoysdk;

import com.torbenix.ejoysdk.toast.ToastOpener;

import org.json.JSONObject;

public class EjoyToast {
	public static void open(JSONObject json, byte[] chunk) {
		try {
			String message = json.getString("message");
			String optionString = json.getJSONObject("option").toString();
			ToastOpener.open(LuaVM.getInstance().getCtx(), message, optionString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
