/*
 * Receives every SDK outcome: plain codes and messages through onResult, and logins and payments
 * as typed results.
 */
package com.talletra.sdk;

/**
 * What the game hands to ChannelSDK.init: every result of the SDK reaches it.
 */
public interface ChannelSDKListener {
	void onResult(int code, String msg);

	void onLoginResult(LoginResult result);

	void onPayResult(PayResult result);
}
