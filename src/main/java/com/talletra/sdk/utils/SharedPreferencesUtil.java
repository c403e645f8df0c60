/*
 * Reads and writes strings in the named private preferences file; commit writes synchronously, and
 * a missing key returns defValue.
 */
package com.talletra.sdk.utils;

import android.content.Context;

/**
 * Strings kept in a named SharedPreferences file.
 */
public class SharedPreferencesUtil {

	public static String getStringValueOfFile(Context context, String key, String defValue, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void saveValueTOFile(Context context, String key, String value, String fileName) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
