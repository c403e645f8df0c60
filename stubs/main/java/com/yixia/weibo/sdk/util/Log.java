package com.yixia.weibo.sdk.util;

/** Stand-in for Yixia's recorder SDK (not served): its log, over Android's. */
public class Log {
	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
