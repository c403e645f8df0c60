/*
 * Implements IPay by forwarding each payment, with the Activity given at construction, to the
 * BDSDK singleton.
 */
package com.talletra.sdk;

import android.app.Activity;

public class BDPay implements IPay {

	private Activity activity;

	public BDPay(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void pay(PayParams data) {
		BDSDK.getInstance().pay(activity, data);
	}

}
