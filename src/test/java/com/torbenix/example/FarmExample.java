/*
 * Runs the app's start as a single example: MainActivity under Robolectric with StubServer
 * answering /farm/hello. A Lua chunk then registers an APP_EVENT listener, makes an HTTP GET and a
 * 200 ms timer call, reads the screen synchronously, and counts every answer in the global
 * received. The deep link sent with newIntent gives the fourth answer, so the test polls Lua until
 * received is 4.
 */
package com.torbenix.example;

import android.content.Intent;
import android.net.Uri;

import com.talletra.sdk.SdkTestBase;
import com.torbenix.ejoysdk.LuaVM;
import com.torbenix.farm.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

/**
 * The README's start of the app: MainActivity under Robolectric with the stub server; Lua calls the
 * bridge and prints what it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class FarmExample {

	@Test
	public void run() throws Exception {
		StubServer.start();
		StubServer.route("/farm/hello", call -> call.reply(200, "hello from the stub server"));
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		LuaVM lua = LuaVM.getInstance();
		// At this point getLastResult holds what the loader returned while the activity was set
		// up.
		System.out.println("Lua loader: " + lua.getLastResult());
		lua.doString("received = 0\n"
				+ "local function show(what) print('Lua received ' .. what); received = received + 1 end\n"
				+ "ejoysdk.on('APP_EVENT', function(cbid, msg) show('app event ' .. msg) end)\n"
				+ "ejoysdk.async_call('HTTP_GET', '{\"url\":\"https://game-api.example/farm/hello\"}',"
				+ " function(msg, body) show(msg .. ' ' .. body) end)\n"
				+ "ejoysdk.async_call('TIMER_ONCE', '{\"delay\":200}', function(msg) show('timer ' .. msg) end)\n"
				+ "show('screen ' .. ejoysdk.sync_call('SYSINFO_SCREEN', '{}'))");
		app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("farm://gift?id=7")));
		// Each poll runs a Lua chunk and compares the VM's last result as text, so the number 4
		// reads as "4".
		SdkTestBase.await(() -> {
			lua.doString("return received");
			return lua.getLastResult().equals("4");
		});
	}
}
