/*
 * Drives the channel SDK end to end: init with a printing listener, then login, server report, pay
 * and exit. Each await waits for the running count of listener answers to reach the next step's
 * total. The listener also counts every callback, so the steps can wait on that one counter.
 */
package com.talletra.example;

import android.app.Activity;

import com.talletra.sdk.ChannelSDK;
import com.talletra.sdk.ChannelSDKListener;
import com.talletra.sdk.LoginResult;
import com.talletra.sdk.PayParams;
import com.talletra.sdk.PayResult;
import com.talletra.sdk.SdkTestBase;
import com.talletra.sdk.components.ChannelPay;
import com.talletra.sdk.components.ChannelStatistics;
import com.talletra.sdk.components.ChannelUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import stubs.StubServer;

/**
 * The README's example: a game's calls to the channel SDK, run under Robolectric against the stub
 * server. Each answer is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelSdkExample {

	@Test
	public void run() throws Exception {
		// The stub server must be running before init, because init already posts to it.
		StubServer.start();
		// Atomic because the listener may be called from SDK threads while the main thread polls
		// the count.
		AtomicInteger answers = new AtomicInteger();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		ChannelSDK.getInstance().init(game, new ChannelSDKListener() {
			public void onResult(int code, String msg) {
				System.out.println("EXAMPLE result " + code + ": " + msg);
				answers.incrementAndGet();
			}

			public void onLoginResult(LoginResult result) {
				System.out.println("EXAMPLE login uid=" + result.getUid() + " token=" + result.getToken());
				answers.incrementAndGet();
			}

			public void onPayResult(PayResult result) {
				System.out.println("EXAMPLE pay " + result.getErrorCode() + " for " + result.getProductId());
				answers.incrementAndGet();
			}
		});
		ChannelUser.getInstance().login(game);
		// The count is 2 after init's onResult plus login's onLoginResult.
		SdkTestBase.await(() -> answers.get() == 2);
		// The game server is set after login, because it is reported only for a logged-in user.
		ChannelStatistics.getInstance().setGameServer(() -> "s1", game);
		// The pay adds one onPayResult, bringing the total to 3.
		ChannelPay.getInstance().pay(new PayParams("gold_60", "order-1"));
		SdkTestBase.await(() -> answers.get() == 3);
		ChannelUser.getInstance().exit(game);
		// exit answers through onResult, giving 4.
		SdkTestBase.await(() -> answers.get() == 4);
	}
}
