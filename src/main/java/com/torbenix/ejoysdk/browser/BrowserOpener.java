/*
 * Opens and closes the SDK browser dialog. open packs the url, injection and option strings into
 * fragment arguments, and close and isOpened both go by BrowserDialogFragment's static showing
 * instance. The strings pass through unparsed; the fragment reads them.
 */
package com.torbenix.ejoysdk.browser;

import android.app.Activity;
import android.os.Bundle;

public class BrowserOpener {

	/**
	 * Shows a BrowserDialogFragment with the page, its injection and its option.
	 */
	public static void open(Activity activity, String url, String injectionString, String optionString) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("injection", injectionString);
		bundle.putString("option", optionString);
		BrowserDialogFragment fragment = new BrowserDialogFragment();
		fragment.setArguments(bundle);
		// Uses the framework fragment manager, not the support one, under a fixed tag.
		fragment.show(activity.getFragmentManager(), "ejoysdk_browser");
	}

	public static void close() {
		// close does nothing when no dialog is showing.
		if (BrowserDialogFragment.getShowingInstance() != null) {
			BrowserDialogFragment.getShowingInstance().dismiss();
		}
	}

	public static boolean isOpened() {
		return BrowserDialogFragment.getShowingInstance() != null;
	}
}
