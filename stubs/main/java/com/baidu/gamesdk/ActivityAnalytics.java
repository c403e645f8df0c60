package com.baidu.gamesdk;

import android.app.Activity;

/** Stand-in for the Baidu game SDK (not served): its analytics, which do nothing here. */
public class ActivityAnalytics {
	public ActivityAnalytics(Activity activity) {
	}
}
