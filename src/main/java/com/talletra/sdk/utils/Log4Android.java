/*
 * Wraps Log.i and Log.d with a fixed tag; String.valueOf makes a null message log as the text
 * null.
 */
package com.talletra.sdk.utils;

import android.util.Log;

/**
 * Log lines under one tag: the name given, or the simple class name of the object given.
 */
public class Log4Android {
	private String tag;

	public Log4Android(String tag) {
		this.tag = tag;
	}

	public Log4Android(Object object) {
		this(object.getClass().getSimpleName());
	}

	public void i(String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void d(String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
