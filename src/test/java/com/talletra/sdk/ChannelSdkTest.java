/*
 * Tests ChannelSdkTest covers the default test channel against the stub server: launch log, login
 * with update check and heartbeat, pay states, user-call codes and game-server reporting. Each
 * test starts fresh from SdkTestBase and calls init itself where needed.
 */
package com.talletra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talletra.sdk.components.ChannelPay;
import com.talletra.sdk.components.ChannelStatistics;
import com.talletra.sdk.components.ChannelUser;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.GameApi;
import stubs.StubServer;

public class ChannelSdkTest extends SdkTestBase {

	@Test
	public void initCreatesComponentsAndPostsLaunchLog() throws Exception {
		init();
		assertEquals(1, (int) codes.get(0));
		assertTrue(ChannelUser.getInstance().isFunctionSupport("login"));
		// The launch log is posted in the background, so the test waits until the stub has
		// recorded it.
		await(() -> !StubServer.calls("/game/mchv2/dc/launchLog2").isEmpty());
		StubServer.Call call = StubServer.calls("/game/mchv2/dc/launchLog2").get(0);
		// These are the appid and channel id of the test SDK configuration, also seen in the uid
		// and gameId checks below.
		assertEquals("1001", call.params.get("appid"));
		assertEquals("YTest", call.params.get("channelid"));
		assertTrue(GameApi.checkTicket(call.params.get("ticket")));
	}

	@Test
	public void loginChecksUpdateThenStoresResultAndStartsHeartbeat() throws Exception {
		init();
		LoginResult result = login();
		assertEquals(1, StubServer.calls("/game/mchv2/update/index").size());
		// The uid is the channel id plus "_1". The gameId adds the appid in front: "1001" + "_" +
		// "YTest_1" gives "1001_YTest_1".
		assertEquals("YTest_1", result.getUid());
		assertEquals("1001_YTest_1", result.getGameId());
		assertSame(result, ChannelSDK.getInstance().getLoginResult());
		// A non-null scheduler field shows that login started the heartbeat.
		assertNotNull(HeartBeatTest.field("scheduler"));
	}

	@Test
	public void payAnswersUnpaidUntilTheServerPays() throws Exception {
		PayParams params = new PayParams("gold_60", "order-7");
		// A pay before init gets no answer. This is why the first pay result awaited below belongs
		// to the second pay.
		ChannelPay.getInstance().pay(params);
		init();
		LoginResult user = login();
		ChannelPay.getInstance().pay(params);
		await(() -> pays.size() == 1);
		// 11 is the answer while the stub server treats the order as unpaid.
		assertEquals(11, pays.get(0).getErrorCode());
		GameApi.setPaid(true);
		ChannelPay.getInstance().pay(params);
		await(() -> pays.size() == 2);
		// After GameApi.setPaid(true), the same params get 10, together with the product and order
		// id back.
		assertEquals(10, pays.get(1).getErrorCode());
		assertEquals("gold_60", pays.get(1).getProductId());
		assertEquals("order-7", pays.get(1).getExternalTradeNo());
		List<StubServer.Call> calls = StubServer.calls("/game/mchv2/trade/payForTest");
		// Only the two pays after init reached the server; both carry the login token.
		assertEquals(2, calls.size());
		assertEquals(user.getToken(), calls.get(0).params.get("token"));
	}

	@Test
	public void userCallsAnswerWithTheirCodes() throws Exception {
		// Before init, even logout is reported as unsupported.
		assertFalse(ChannelUser.getInstance().isFunctionSupport("logout"));
		init();
		assertTrue(ChannelUser.getInstance().isFunctionSupport("logout"));
		assertFalse(ChannelUser.getInstance().isFunctionSupport("realNameRegister"));
		ChannelUser user = ChannelUser.getInstance();
		user.logout(activity);
		user.showToolBar(activity);
		user.hideToolBar(activity);
		user.pause(activity);
		user.exit(activity);
		for (String id : new String[] { "enterServer", "createRole", "levelUp" }) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("_id", id);
			data.put("roleName", "hero");
			user.submitData(data, activity);
		}
		await(() -> codes.size() == 9);
		// Codes in call order: init's 1, logout 8, the three toolbar and pause calls 19 each, exit
		// 15, and 17 for each of the three submitData calls.
		assertEquals("[1, 8, 19, 19, 19, 15, 17, 17, 17]", codes.toString());

		LoginResult first = login();
		user.accountSwitch(activity);
		await(() -> logins.size() == 2);
		// A switch brings a new token, and that new login becomes the SDK's current login result.
		assertNotEquals(first.getToken(), logins.get(1).getToken());
		assertSame(logins.get(1), ChannelSDK.getInstance().getLoginResult());
	}

	@Test
	public void gameServerIsReportedOnlyAfterLogin() throws Exception {
		init();
		GameServer server = () -> "s7";
		ChannelStatistics.getInstance().setGameServer(server, activity);
		// The test is checking that a call is absent, so it cannot await a condition; it sleeps
		// for a fixed time instead.
		Thread.sleep(300);
		assertTrue(StubServer.calls("/game/mchv2/dc/fake_verify").isEmpty());

		LoginResult user = login();
		ChannelStatistics.getInstance().setGameServer(server, activity);
		await(() -> !StubServer.calls("/game/mchv2/dc/fake_verify").isEmpty());
		assertEquals(user.getToken(), StubServer.calls("/game/mchv2/dc/fake_verify").get(0).params.get("token"));
		// An empty external order id still goes through to a pay result.
		ChannelPay.getInstance().pay(new PayParams("gold_60", ""));
		await(() -> pays.size() == 1);
		String ua = StubServer.calls("/game/mchv2/trade/payForTest").get(0).params.get("ua");
		// The ua parameter is a JSON string whose "gameserver" holds the reported server's name.
		assertEquals("s7", new JSONObject(ua).getString("gameserver"));
	}
}
