/*
 * Looks up drawable resource ids at run time by name within the app's own package.
 */
package com.torbenix.farm;

import android.content.Context;

/**
 * The app's drawables, looked up by name.
 */
public class RR {

	public static int drawable_icon(Context context) {
		// getIdentifier returns 0 when no drawable named "icon" exists, so a caller must not treat
		// 0 as a valid id.
		return context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
	}

	public static int drawable_app_57(Context context) {
		return context.getResources().getIdentifier("app_57", "drawable", context.getPackageName());
	}
}
