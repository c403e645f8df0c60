/*
 * Each launch or repeat delivery of an intent goes through handle, where the WeChat API calls back
 * onReq or onResp, which pass the data to WXHelper.
 */
package com.torbenix.farm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torbenix.wxshare.WXHelper;

/**
 * WeChat starts this activity with its answers to login and share: it hands them to WXHelper and
 * finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this delivery, not the launch
		// one.
		setIntent(intent);
		handle(intent);
	}

	private void handle(Intent intent) {
		// A fresh API object is built per intent with WXHelper's app id, and this activity is the
		// callback handler.
		WXAPIFactory.createWXAPI(this, WXHelper.getAppid(), false).handleIntent(intent, this);
		// Finishes once handleIntent returns, whatever it returned.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		WXHelper.handleReq(req);
	}

	@Override
	public void onResp(BaseResp resp) {
		WXHelper.handleResp(resp);
	}
}
