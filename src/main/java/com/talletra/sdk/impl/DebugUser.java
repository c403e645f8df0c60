/*
 * Debug-channel user component. Constructing it runs the simulated SDK init, and each IUser call
 * is forwarded to the DebugSDK singleton, which delivers results through ChannelSDK callbacks.
 */
package com.talletra.sdk.impl;

import android.app.Activity;

import com.talletra.sdk.ChannelSDK;
import com.talletra.sdk.IUser;
import com.talletra.sdk.utils.StringUtils;

import java.util.Map;

public class DebugUser implements IUser {

	private Activity mActivity;

	/**
	 * Construction runs initSDK at once, so ChannelSDK receives init result code 1 as soon as this
	 * object exists.
	 */
	public DebugUser(Activity activity) {
		mActivity = activity;
		initSDK();
	}

	private void initSDK() {
		DebugSDK.getInstance().initSDK(mActivity,
				ChannelSDK.getInstance().getSDKParams());
	}

	/**
	 * login takes no activity, so the one given to the constructor is used for the request; the
	 * other forwarders mostly ignore their activity argument.
	 */
	@Override
	public void login() {
		DebugSDK.getInstance().login(mActivity);
	}

	@Override
	public void logout(Activity activity) {
		DebugSDK.getInstance().logout();
	}

	@Override
	public void showToolBar(Activity activity) {
		DebugSDK.getInstance().showToolBar();
	}

	@Override
	public void hideToolBar(Activity activity) {
		DebugSDK.getInstance().hideToolBar();
	}

	/**
	 * Null or empty names return false. Matching is exact and case-sensitive, and
	 * antiAddictionQuery and realNameRegister are not in the list.
	 */
	@Override
	public boolean isFuncitonSupport(String functionName) {
		if (StringUtils.isEmpty(functionName)) {
			return false;
		}
		return functionName.equals("exit") || functionName.equals("login")
				|| functionName.equals("logout")
				|| functionName.equals("showToolBar")
				|| functionName.equals("hideToolBar")
				|| functionName.equals("accountSwitch")
				|| functionName.equals("exit") || functionName.equals("pause")
				|| functionName.equals("accountSwitch")
				|| functionName.equals("submitData");
	}

	@Override
	public void accountSwitch(Activity activity) {
		DebugSDK.getInstance().accountSwitch(activity);
	}

	@Override
	public void exit(Activity activity) {
		DebugSDK.getInstance().exit(activity);
	}

	@Override
	public void pause(Activity activity) {
		DebugSDK.getInstance().pause();
	}

	@Override
	public void submitLoginGameRole(Map<String, String> data, Activity activity) {
		DebugSDK.getInstance().submitData(data);
	}

	/**
	 * This and realNameRegister have empty bodies, so these calls produce no callback.
	 */
	@Override
	public void antiAddictionQuery(Activity activity) {

	}

	@Override
	public void realNameRegister(Activity activity) {

	}

}
