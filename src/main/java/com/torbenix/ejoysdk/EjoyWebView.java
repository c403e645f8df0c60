/*
 * Opens, closes and queries an in-app browser through BrowserOpener for Lua calls. open needs
 * "url", "injection" and "option". A missing field stops it, and only a stack trace is printed.
 */
package com.torbenix.ejoysdk;

import com.torbenix.ejoysdk.browser.BrowserOpener;

import org.json.JSONObject;

public class EjoyWebView {

	public static void open(JSONObject json, byte[] chunk) {
		try {
			String url = json.getString("url");
			String injectionString = json.getJSONObject("injection").toString();
			String optionString = json.getJSONObject("option").toString();
			BrowserOpener.open(LuaVM.getInstance().getCtx(), url, injectionString, optionString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void close(JSONObject json, byte[] chunk) {
		try {
			BrowserOpener.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serves the WEBVIEW_IS_OPENED sync call, which returns this object as a JSON string.
	 */
	public static JSONObject isOpened(JSONObject json, byte[] chunk) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("isOpened", BrowserOpener.isOpened());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
