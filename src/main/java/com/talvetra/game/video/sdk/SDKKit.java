/*
 * Keeps the context that the video SDK reads everywhere. init must run first, because
 * getPreference and the referee code use that context.
 */
package com.talvetra.game.video.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvetra.game.video.sdk.http.manager.RefereeManager;

/**
 * The video SDK's context. init keeps it and starts the host lists.
 */
public class SDKKit {
	private static SDKKit instance;
	private Context context;

	public static SDKKit defaultkit() {
		if (instance == null) {
			instance = new SDKKit();
		}
		return instance;
	}

	public void init(Context context) {
		// The context is stored before the RefereeManager calls, so anything they read through
		// getContext is already set.
		this.context = context;
		RefereeManager.getInstance().initApiHost();
		RefereeManager.getInstance().checkUpdateRefereeConfig();
	}

	public Context getContext() {
		return context;
	}

	public SharedPreferences getPreference(String name, int mode) {
		return context.getSharedPreferences(name, mode);
	}
}
