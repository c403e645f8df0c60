/*
 * Exposes device facts and a URL opener as static methods that all take a request JSON object and
 * a byte chunk. Each reads its context from the LuaVM singleton's activity. The two readers always
 * return a JSONObject, which stays empty for any key whose put failed.
 */
package com.torbenix.ejoysdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public class EjoySysinfo {

	/**
	 * The device's advertising identity: Android's ANDROID_ID.
	 */
	public static JSONObject idfa(JSONObject json, byte[] chunk) {
		JSONObject ret = new JSONObject();
		try {
			// getString can return null, and org.json's put with a null value stores no key, so
			// the answer may then be an empty object.
			ret.put("idfa", Settings.Secure.getString(LuaVM.getInstance().getCtx().getContentResolver(),
					Settings.Secure.ANDROID_ID));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The screen's size in pixels and its density.
	 */
	public static JSONObject getScreen(JSONObject json, byte[] chunk) {
		DisplayMetrics metrics = LuaVM.getInstance().getCtx().getResources().getDisplayMetrics();
		JSONObject ret = new JSONObject();
		try {
			ret.put("width", metrics.widthPixels);
			ret.put("height", metrics.heightPixels);
			ret.put("density", metrics.density);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Opens "url" in the app that views it.
	 */
	public static void openUrl(JSONObject json, byte[] chunk) {
		Activity activity = LuaVM.getInstance().getCtx();
		// A missing "url" becomes the empty string, so the intent carries an empty Uri;
		// startActivity throws ActivityNotFoundException when no app handles the intent.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("url"))));
	}
}
