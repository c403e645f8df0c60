/*
 * Binds a Handler to the main looper, so every message sent through it runs on the UI thread.
 */
package com.torbenix.ejoysdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts Lua callbacks to the Lua thread: the UI thread, where the Lua VM was started.
 */
public class LuaCallbackHandler extends Handler {
	public LuaCallbackHandler() {
		super(Looper.getMainLooper());
	}
}
