/*
 * Every method is an empty hook, so a channel subclass overrides only the lifecycle events it
 * needs and gets no-ops for the rest.
 */
package com.talletra.sdk;

import android.content.Intent;

/**
 * The game activity's lifecycle, passed on by ChannelSDK; a channel overrides what it needs.
 */
public class ActivityCallbackAdapter {
	public void onCreate() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void onRestart() {
	}

	public void onDestroy() {
	}

	public void onBackPressed() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
