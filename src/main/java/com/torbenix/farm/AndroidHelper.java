/*
 * Holds the app's running context statically and builds dialogs from it for other code.
 */
package com.torbenix.farm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * Helpers of the app for the SDK parts: mContext is the running MainActivity.
 */
public class AndroidHelper {
	/**
	 * Must hold an Activity before createAlertDlg runs; a null value throws NullPointerException,
	 * and a non-Activity context throws ClassCastException.
	 */
	public static Context mContext;

	/** An alert with one button, shown on the UI thread. */
	public static void createAlertDlg(final String title, final String message, final String button) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With a null listener, a click on the button only dismisses the alert.
				new AlertDialog.Builder(mContext).setTitle(title).setMessage(message)
						.setPositiveButton(button, null).show();
			}
		});
	}
}
