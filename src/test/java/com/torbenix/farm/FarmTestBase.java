/*
 * Starts MainActivity fresh before each test, which loads the Lua VM and its loader, and gives
 * subclasses two helpers for talking to Lua. lua runs a chunk and returns the VM's last result as
 * text, so "return x" gives x as text and an unset global reads as "nil". awaitLua polls that
 * until it changes.
 */
package com.torbenix.farm;

import com.talletra.sdk.SdkTestBase;
import com.torbenix.ejoysdk.LuaVM;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

/**
 * Each test starts the app's MainActivity, with its Lua VM and loader, against the stub server,
 * and talks to the bridge from Lua.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FarmTestBase {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startApp() throws Exception {
		StubServer.start();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** Runs a Lua chunk and gives its result as text. */
	protected static String lua(String chunk) {
		LuaVM.getInstance().doString(chunk);
		return LuaVM.getInstance().getLastResult();
	}

	/** Waits until the Lua expression is no longer nil, and gives it. */
	protected static String awaitLua(String expression) {
		SdkTestBase.await(() -> !"nil".equals(lua("return " + expression)));
		// The expression runs once more to produce the returned value, so it should have no side
		// effects.
		return lua("return " + expression);
	}
}
