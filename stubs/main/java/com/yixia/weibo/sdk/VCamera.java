package com.yixia.weibo.sdk;

import android.content.Context;

/** Stand-in for Yixia's recorder SDK (not served): its settings; the cache path always ends with '/'. */
public class VCamera {
	private static String videoCachePath;

	public static void setVideoCachePath(String path) {
		videoCachePath = path.endsWith("/") ? path : path + "/";
	}

	public static String getVideoCachePath() {
		return videoCachePath;
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void initialize(Context context) {
	}

	public static void stopPollingService() {
	}
}
