/*
 * Reads and writes strings in one private preferences file shared by all callers; commit writes
 * synchronously, and a missing key gives defValue.
 */
package com.talvetra.game.video.sdk;

import android.content.Context;

/**
 * The video SDK's saved strings.
 */
public class SharedPrefsUtil {
	private static final String FILE_NAME = "game_video_sdk";

	public static void saveValue(Context context, String key, String value) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getValue(Context context, String key, String defValue) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}
}
