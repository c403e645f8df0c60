package com.yixia.camera.demo.log;

/** Stand-in for Yixia's recorder demo (not served): its error log, over Android's. */
public class Logger {
	public static void e(Throwable e) {
		android.util.Log.e("Logger", "error", e);
	}
}
