/*
 * Runs the SDK with the Baidu user and pay classes in place of the default channel. Setup rewrites
 * the SDK's parameter map by reflection, then initialises the user and pay components again. Each
 * test then checks the result codes in order, along with the pay error codes, login fields and
 * stub-server calls.
 */
package com.talletra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.talletra.sdk.components.ChannelPay;
import com.talletra.sdk.components.ChannelUser;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import stubs.StubServer;

public class BaiduChannelTest extends SdkTestBase {
	/**
	 * Every pay in these tests buys the same product under the same order id.
	 */
	private final PayParams gold = new PayParams("gold_60", "order-9");

	/** As a channel packager does: the SDK parameters name the Baidu channel's classes. */
	@Before
	@SuppressWarnings("unchecked")
	public void baiduChannel() throws Exception {
		// init must run first, so that getSDKParams returns a filled config whose private map can
		// then be changed.
		init();
		Field configs = SDKConfigData.class.getDeclaredField("configs");
		configs.setAccessible(true);
		Map<String, String> params = (Map<String, String>) configs.get(ChannelSDK.getInstance().getSDKParams());
		params.put("channel", "baidu");
		params.put("user", "com.talletra.sdk.BDUser");
		params.put("pay", "com.talletra.sdk.BDPay");
		// Drops the codes so far; the [1] the tests start with comes from the component inits
		// below.
		codes.clear();
		// Sets the stub's answer for the next pay: -31 arrives as pay error code 11 in the first
		// payOnce.
		BDGameSDK.setPayResult(-31);
		ChannelUser.getInstance().init();
		ChannelPay.getInstance().init();
	}

	/**
	 * Takes the list size before paying, waits for a new entry, and reads exactly that entry, so
	 * earlier pays are never returned.
	 */
	private int payOnce() {
		int before = pays.size();
		ChannelPay.getInstance().pay(gold);
		await(() -> pays.size() > before);
		return pays.get(before).getErrorCode();
	}

	@Test
	public void initLoginAndPayGoThroughTheGameServer() throws Exception {
		assertEquals("[1]", codes.toString());
		Field debugMode = BDSDK.class.getDeclaredField("debugMode");
		debugMode.setAccessible(true);
		// Reads the private flag by reflection, because BDSDK exposes no getter for it.
		assertTrue("debugModel=1 asks for the debug domain", debugMode.getBoolean(BDSDK.getInstance()));
		LoginResult user = login();
		assertEquals(BDGameSDK.getLoginUid(), user.getUid());
		StubServer.Call verify = StubServer.calls("/game/mchv2/auth/login").get(0);
		// The Baidu access token reaches the game server's login check as its "code" parameter.
		assertEquals(BDGameSDK.getLoginAccessToken(), verify.params.get("code"));
		// The stub answers map as -31 → 11, 0 → 10 and -30 → 20, each through its own pay.
		assertEquals(11, payOnce());
		BDGameSDK.setPayResult(0);
		assertEquals(10, payOnce());
		BDGameSDK.setPayResult(-30);
		assertEquals(20, payOnce());
		// The sign request must carry the login token and the product id.
		StubServer.Call sign = StubServer.calls("/game/mchv2/trade/sign").get(0);
		assertEquals(user.getToken(), sign.params.get("token"));
		assertEquals("gold_60", sign.params.get("productid"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void logoutExitSwitchAndSessionEndAnswerTheGame() throws Exception {
		Field listener = BDGameSDK.class.getDeclaredField("accountListener");
		listener.setAccessible(true);
		((IResponse<Void>) listener.get(null)).onResponse(-21, "switch failed", null);
		assertFalse(BDSDK.getInstance().isLogined());
		LoginResult first = login();
		// A switch delivers a second login with a different uid, so the wait is on the logins list
		// reaching 2.
		BDGameSDK.switchAccount();
		await(() -> logins.size() == 2);
		assertNotEquals(first.getUid(), logins.get(1).getUid());
		BDGameSDK.endSession();
		ChannelUser.getInstance().logout(activity);
		ChannelUser.getInstance().exit(activity);
		// The codes list must match exactly in count and order, including the setup's 1.
		assertEquals("[1, 5, 8, 8, 16]", codes.toString());
	}

	@Test
	public void activityCallbackIsReachedThroughTheSdksLifecycle() {
		// The lifecycle calls and the pay without a login together add just the single code 2
		// after the setup's 1.
		ChannelSDK.getInstance().onResume();
		ChannelSDK.getInstance().onPause();
		ChannelSDK.getInstance().onStop();
		ChannelSDK.getInstance().onDestroy();
		ChannelPay.getInstance().pay(gold);
		assertEquals("[1, 2]", codes.toString());
	}

	@Test
	public void loginAndPayWithoutNetworkSayNoNetwork() {
		login();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline to the SDK.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ChannelPay.getInstance().pay(gold);
		BDSDK.getInstance().bdSdkLogin(activity);
		// Pay and login each answer 0, and no pay result is delivered.
		assertEquals("[1, 0, 0]", codes.toString());
		assertTrue(pays.isEmpty());
	}
}
