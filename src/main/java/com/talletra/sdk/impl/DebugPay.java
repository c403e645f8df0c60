/*
 * Pay component that forwards every pay request, with the activity given at construction, to
 * DebugSDK's simulated payment.
 */
package com.talletra.sdk.impl;

import android.app.Activity;

import com.talletra.sdk.IPay;
import com.talletra.sdk.PayParams;

public class DebugPay implements IPay {

	private Activity mActivity;

	public DebugPay(Activity activity) {
		mActivity =  activity;
	}

	@Override
	public void pay(PayParams data) {
		DebugSDK.getInstance().pay(mActivity, data);
	}

}
