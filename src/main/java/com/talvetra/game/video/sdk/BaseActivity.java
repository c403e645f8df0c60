/*
 * Shows an indeterminate progress dialog that cannot be cancelled, and dismisses it; calling
 * hideProgress with no dialog shown does nothing.
 */
package com.talvetra.game.video.sdk;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The video SDK's screens, with a progress dialog.
 */
public class BaseActivity extends Activity {
	private ProgressDialog progressDialog;

	protected void showProgress(String title, String message) {
		progressDialog = ProgressDialog.show(this, title, message, true, false);
	}

	protected void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
