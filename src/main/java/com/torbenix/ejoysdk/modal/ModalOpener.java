/*
 * Shows the SDK modal dialog, passing the callback id, title and raw option string to the fragment
 * as arguments.
 */
package com.torbenix.ejoysdk.modal;

import android.app.Activity;
import android.os.Bundle;

public class ModalOpener {

	/**
	 * Shows a ModalDialogFragment; the chosen button's index answers cbid on dismiss.
	 */
	public static void open(Activity activity, int cbid, String title, String optionString) {
		Bundle bundle = new Bundle();
		// The fragment keeps cbid in its arguments, so the id survives until the dialog answers.
		bundle.putInt("cbid", cbid);
		bundle.putString("title", title);
		bundle.putString("option", optionString);
		ModalDialogFragment fragment = new ModalDialogFragment();
		fragment.setArguments(bundle);
		fragment.show(activity.getFragmentManager(), "ejoysdk_modal");
	}
}
