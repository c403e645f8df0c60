/*
 * Holds the SDK's shared state as a singleton. init stores the activity and the listener, loads
 * the parameters from the assets and initialises the user and pay components. Every later result
 * goes back to the listener through onResult, onLoginResult or onPayResult. The lifecycle methods
 * are passed on to whatever ActivityCallbackAdapter was set and do nothing until one is. init must
 * run before anything that reads getSDKParams or getContext.
 */
package com.talletra.sdk;

import android.app.Activity;
import android.content.Intent;

import com.talletra.sdk.components.ChannelPay;
import com.talletra.sdk.components.ChannelUser;
import com.talletra.sdk.utils.SDKTools;

/**
 * The SDK's front: init reads the SDK parameters, creates the components and reports every result
 * to the game's listener.
 */
public class ChannelSDK {
	private static final String CONFIG_FILE = "channel_sdk.properties";
	private static ChannelSDK instance;
	private Activity context;
	private ChannelSDKListener listener;
	private SDKConfigData sdkParams;
	private VersionInfo versionInfo = new VersionInfo();
	private LoginResult loginResult;
	private ActivityCallbackAdapter activityCallback;

	private ChannelSDK() {

	}

	public static ChannelSDK getInstance() {
		if (instance == null) {
			instance = new ChannelSDK();
		}
		return instance;
	}

	public void init(Activity activity, ChannelSDKListener listener) {
		this.context = activity;
		this.listener = listener;
		SDKTools.init(activity);
		// The parameters and the activity are stored before the components are initialised, so
		// ComponentFactory can already read both of them through getSDKParams and getContext.
		sdkParams = new SDKConfigData(SDKTools.getAssetPropConfig(activity, CONFIG_FILE));
		versionInfo.appid = sdkParams.getString("appid");
		ChannelUser.getInstance().init();
		ChannelPay.getInstance().init();
		HttpManager.getInstance().appBecomeActive(activity);
	}

	public Activity getContext() {
		return context;
	}

	public SDKConfigData getSDKParams() {
		return sdkParams;
	}

	public VersionInfo getSDKVersionInfo() {
		return versionInfo;
	}

	/**
	 * Returns null before init, when no parameters are loaded yet.
	 */
	public String getCurrChannel() {
		return sdkParams == null ? null : sdkParams.getString("channel");
	}

	public LoginResult getLoginResult() {
		return loginResult;
	}

	public void setLoginResult(LoginResult loginResult) {
		this.loginResult = loginResult;
	}

	public void onResult(int code, String msg) {
		// With no listener set, the result is dropped.
		if (listener != null) {
			listener.onResult(code, msg);
		}
	}

	public void onLoginResult(LoginResult result) {
		// The heartbeat starts on every login result, even when no listener is set.
		HeartBeatManager.getInstance().startHeartBeat();
		if (listener != null) {
			listener.onLoginResult(result);
		}
	}

	public void onPayResult(PayResult result) {
		if (listener != null) {
			listener.onPayResult(result);
		}
	}

	public void setActivityCallback(ActivityCallbackAdapter callback) {
		this.activityCallback = callback;
	}

	public void onCreate() {
		if (activityCallback != null) {
			activityCallback.onCreate();
		}
	}

	public void onPause() {
		if (activityCallback != null) {
			activityCallback.onPause();
		}
	}

	public void onResume() {
		if (activityCallback != null) {
			activityCallback.onResume();
		}
	}

	public void onStop() {
		if (activityCallback != null) {
			activityCallback.onStop();
		}
	}

	public void onRestart() {
		if (activityCallback != null) {
			activityCallback.onRestart();
		}
	}

	public void onDestroy() {
		if (activityCallback != null) {
			activityCallback.onDestroy();
		}
	}

	public void onBackPressed() {
		if (activityCallback != null) {
			activityCallback.onBackPressed();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityCallback != null) {
			activityCallback.onActivityResult(requestCode, resultCode, data);
		}
	}
}
