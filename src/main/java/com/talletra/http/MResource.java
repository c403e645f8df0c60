/*
 * Finds a resource id by type and name in the app's package; getIdentifier returns 0 when none
 * matches.
 */
package com.talletra.http;

import android.content.Context;

/**
 * Looks a resource up by its type and name in the app's own package.
 */
public class MResource {

	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
