/*
 * Starts the game. onCreate publishes the activity to AndroidHelper, shows a GameView, then
 * creates the LuaVM singleton, and only after that uses it for SDK init, lifecycle forwarding and
 * URL hand-off. VIEW intents reach Lua both at launch and through onNewIntent.
 */
package com.torbenix.farm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.baidu.push.PushHelper;
import com.talletra.sdk.utils.SDKTools;
import com.torbenix.bubly.BuglyHelper;
import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.LuaCallbackHandler;
import com.torbenix.ejoysdk.LuaVM;

/**
 * The program's start: starts the crash report, shows the game view, starts the Lua VM with the
 * SDK's loader and registers the device for push (its API key is the meta-data "api_key"). A VIEW
 * intent's URL is handed to Lua.
 */
public class MainActivity extends FragmentActivity {
	public GameView mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so that later code using AndroidHelper already finds this activity.
		AndroidHelper.mContext = this;
		BuglyHelper.initCrashReport(getApplicationContext());
		mView = new GameView(this);
		setContentView(mView);
		// init must come before any LuaVM.getInstance() call; the next line and onStart both
		// depend on this order.
		LuaVM.init(this, LuaVM.luaNewState(), new LuaCallbackHandler());
		LuaVM.getInstance().sdkInit(getAssets(), true);
		new PushHelper(this, SDKTools.getMetaData(this, "api_key")).registerDevice();
		// Covers a launch by a VIEW intent; later intents to the running activity arrive through
		// onNewIntent.
		handleOpenUrl(getIntent());
	}

	@Override
	protected void onStart() {
		super.onStart();
		LuaVM.getInstance().onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LuaVM.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleOpenUrl(intent);
	}

	private void handleOpenUrl(Intent intent) {
		// Only VIEW intents with data are passed on. A plain launcher intent has a different
		// action and passes nothing.
		if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
			LuaCall.handleOpenUrl(intent.getData().toString());
		}
	}
}
