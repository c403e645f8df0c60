/*
 * Gives each video test a fresh start of the app. @Before starts the stub server, resets
 * VideoServers' answers to their defaults, then drops and re-creates the SDK's singletons by
 * reflection before calling init. Subclasses change VideoServers and call restartSdk to play the
 * next launch of the app, which keeps what earlier starts saved in the files dir.
 */
package com.talvetra.game.video.sdk;

import android.app.Application;

import com.talvetra.game.video.sdk.http.manager.NewRefereeManager;
import com.talvetra.game.video.sdk.http.manager.RefereeService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

import stubs.StubServer;
import stubs.VideoServers;

/**
 * Each test is a new start of the game, which inits the video SDK against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VideoTestBase {
	protected Application app;

	@Before
	public void startGame() throws Exception {
		StubServer.start();
		VideoServers.interval = 3600;
		VideoServers.strategy = "old";
		VideoServers.broken = false;
		VideoServers.gameApiFallbacks = new String[] { "game-api-b.example" };
		app = RuntimeEnvironment.getApplication();
		restartSdk();
	}

	/** Drops the SDK's singletons, as a new start of the app does, and inits it again. */
	protected void restartSdk() throws Exception {
		// With the static instances nulled, the next getInstance builds new ones.
		// NewRefereeManager keeps its instance, so its hosts map is cleared in place instead.
		setStatic(SDKKit.class, "instance", null);
		setStatic(RefereeService.class, "instance", null);
		Field hosts = NewRefereeManager.class.getDeclaredField("hosts");
		hosts.setAccessible(true);
		((Map<?, ?>) hosts.get(NewRefereeManager.getInstance())).clear();
		// GameVideoSdk keeps its instance in the nested SingletonHolder, so a new one is built
		// with the private constructor and stored there before init runs on it.
		Constructor<GameVideoSdk> constructor = GameVideoSdk.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		setStatic(Class.forName(GameVideoSdk.class.getName() + "$SingletonHolder"), "instance", constructor.newInstance());
		GameVideoSdk.getInstance().init("farm_videos", "1001", app);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
