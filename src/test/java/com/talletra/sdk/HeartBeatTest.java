/*
 * Tests the heartbeat by running its private Runnable directly rather than waiting for the
 * schedule. The field helper here reads HeartBeatManager's private state by name, and
 * ChannelSdkTest reuses it.
 */
package com.talletra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.lang.reflect.Field;

import stubs.GameApi;
import stubs.StubServer;

public class HeartBeatTest extends SdkTestBase {

	/**
	 * Reads a private field of the manager singleton; a wrong name throws NoSuchFieldException.
	 */
	static Object field(String name) throws Exception {
		Field field = HeartBeatManager.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(HeartBeatManager.getInstance());
	}

	@Test
	public void beatCarriesTokenAndAnExpiredTokenStopsIt() throws Exception {
		init();
		LoginResult user = login();
		Runnable beeper = (Runnable) field("beeper");
		// A direct run sends one beat at once, with no timer involved.
		beeper.run();
		StubServer.Call beat = StubServer.calls("/game/mchv2/dc/heartbeat").get(0);
		assertEquals(user.getToken(), beat.params.get("token"));
		assertEquals(user.getUid(), beat.params.get("uid"));

		GameApi.expire(user.getToken());
		// The beat is still sent with the expired token. The server's answer then clears the
		// scheduler and the receiver flag.
		beeper.run();
		assertEquals(2, StubServer.calls("/game/mchv2/dc/heartbeat").size());
		assertNull(field("scheduler"));
		assertFalse((Boolean) field("isReceiver"));
	}
}
