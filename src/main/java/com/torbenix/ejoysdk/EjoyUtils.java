/*
 * Backs the KEYSTORE calls with SharedPreferences. "service" names the preferences file and "key"
 * names an entry within it. The JSON-taking methods read these fields with optString, so an absent
 * field becomes an empty string. They then forward to private helpers that open the file in
 * private mode through the LuaVM activity.
 */
package com.torbenix.ejoysdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class EjoyUtils {

	/**
	 * A key that is not stored yields an empty string under "value", from the default used in
	 * getKey below.
	 */
	public static JSONObject getKey(JSONObject json, byte[] chunk) {
		JSONObject ret = new JSONObject();
		String value = getKey(json.optString("service"), json.optString("key"));
		if (value != null) {
			try {
				ret.put("value", value);
			} catch (JSONException e) {
			}
		}
		return ret;
	}

	public static void setKey(JSONObject json, byte[] chunk) {
		setKey(json.optString("service"), json.optString("key"), json.optString("value"));
	}

	public static void deleteKey(JSONObject json, byte[] chunk) {
		deleteKey(json.optString("service"), json.optString("key"));
	}

	public static void clearData(JSONObject json, byte[] chunk) {
		clearData(json.optString("service"));
	}

	private static void setKey(String service, String key, String val) {
		SharedPreferences prefs = LuaVM.getInstance().getCtx().getSharedPreferences(service, Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is stored before invoke returns to Lua.
		prefs.edit().putString(key, val).commit();
	}

	private static String getKey(String service, String key) {
		SharedPreferences prefs = LuaVM.getInstance().getCtx().getSharedPreferences(service, Context.MODE_PRIVATE);
		String ret = prefs.getString(key, "");
		return ret;
	}

	private static void deleteKey(String service, String key) {
		SharedPreferences prefs = LuaVM.getInstance().getCtx().getSharedPreferences(service, Context.MODE_PRIVATE);
		prefs.edit().remove(key).commit();
	}

	private static void clearData(String service) {
		SharedPreferences prefs = LuaVM.getInstance().getCtx().getSharedPreferences(service, Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
	}
}
