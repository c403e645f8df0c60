/*
 * Puts each test on a fresh SDK. Before every test it starts the stub server, marks orders unpaid,
 * clears the SDK singletons by reflection and builds a new activity. The shared listener appends
 * every answer to three lists, which the helpers login and await read.
 */
package com.talletra.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talletra.sdk.components.ChannelPay;
import com.talletra.sdk.components.ChannelStatistics;
import com.talletra.sdk.components.ChannelUser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.GameApi;
import stubs.StubServer;

/**
 * Each test is a new start of the game: the SDK's singletons are dropped, the stub server runs,
 * and a listener like the game's records what the SDK reports.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected Activity activity;
	/**
	 * Copy-on-write lists, because SDK answers can arrive on other threads while the test thread
	 * reads the lists.
	 */
	protected final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
	protected final List<LoginResult> logins = new CopyOnWriteArrayList<LoginResult>();
	protected final List<PayResult> pays = new CopyOnWriteArrayList<PayResult>();
	protected final ChannelSDKListener listener = new ChannelSDKListener() {
		public void onResult(int code, String msg) {
			codes.add(code);
		}

		public void onLoginResult(LoginResult result) {
			logins.add(result);
		}

		public void onPayResult(PayResult result) {
			pays.add(result);
		}
	};

	@Before
	public void startGame() throws Exception {
		StubServer.start();
		GameApi.setPaid(false);
		// Each listed class must have a static field named "instance", or the setup throws
		// NoSuchFieldException; clearing it makes the next getInstance build a new object.
		for (Class<?> type : new Class<?>[] { ChannelSDK.class, ChannelUser.class, ChannelPay.class,
				ChannelStatistics.class, BDSDK.class }) {
			Field field = type.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	protected void init() {
		ChannelSDK.getInstance().init(activity, listener);
	}

	/**
	 * Waits for a login beyond the count at the call and returns the newest one.
	 */
	protected LoginResult login() {
		int before = logins.size();
		ChannelUser.getInstance().login(activity);
		await(() -> logins.size() > before);
		return logins.get(logins.size() - 1);
	}

	/** Runs the main looper, its clock too, until the condition holds; ten seconds at most. */
	public static void await(BooleanSupplier condition) {
		// Wall-clock time, so the limit holds even while the looper's clock is advanced.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Moves the main looper's clock 100 ms forward and runs what falls due, such as
			// delayed posts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				// The sleep gives background threads time to deliver their answers before the
				// condition is checked again.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
