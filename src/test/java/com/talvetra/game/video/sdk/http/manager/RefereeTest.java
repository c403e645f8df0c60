/*
 * Checks how the referee service picks API hosts. The first start fetches /referee/config and
 * saves the list in encrypted form in the files dir, and later starts reuse it until the interval
 * the server gave has passed. Tests move time with the main looper, restart the SDK and count the
 * calls StubServer records. Failures against a host move posts to its fallback, and a reply naming
 * the new strategy makes NewRefereeManager serve the hosts.
 */
package com.talvetra.game.video.sdk.http.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talletra.exception.MDKException;
import com.talletra.sdk.SdkTestBase;
import com.talletra.sdk.utils.Utils;
import com.talvetra.game.video.sdk.VideoTestBase;
import com.talvetra.game.video.sdk.utils.FileUtils;

import org.json.JSONArray;
import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import stubs.StubServer;
import stubs.VideoServers;

public class RefereeTest extends VideoTestBase {
	private static final String REFEREE = "/referee/config";
	private static final String STATS = "/game/2/videoInfo/upload";

	/** Waits for the referee's answers, and for the host lists' work on them to end. */
	private static void awaitRefereeCalls(int count) {
		// The call count alone is not enough: the answer is handled on RefereeService's executor,
		// so the helper also waits for that executor to go idle before a test reads the host
		// lists.
		SdkTestBase.await(() -> StubServer.calls(REFEREE).size() == count);
		ThreadPoolExecutor executor = RefereeService.getInstance().executor;
		SdkTestBase.await(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
	}

	private static void later(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** One post to the game API; whether the answer came back. */
	private static boolean post() {
		try {
			// An empty anonymous subclass gives access to doPost; the post goes to STATS on
			// whichever host the referee chose, and a failure arrives as MDKException.
			new BaseAPI() {
			}.doPost(ApiConfig.BASE_URL + STATS, new HashMap<String, String>());
			return true;
		} catch (MDKException e) {
			return false;
		}
	}

	private static List<String> statsHosts() {
		return StubServer.calls(STATS).stream().map(call -> call.host).collect(Collectors.toList());
	}

	/**
	 * The first temp entry holds the fallback that the referee list gives for the host.
	 */
	private static String fallbackOf(String host) {
		return RefereeService.getInstance().getApiHost(host).getTempArray()[0].ip;
	}

	@Test
	public void oldStrategySavesTheListAndReloadsItOutsideTheInterval() throws Exception {
		// A worked timeline: the first fetch saved interval 3600 s, so a restart 25 h later
		// fetches again and saves 172800 s (48 h). A restart 30 h after that reuses the saved
		// list, still with fallback b. One 20 h later (50 h since the last fetch) fetches and gets
		// c.
		awaitRefereeCalls(1);
		VideoServers.interval = 172800;
		later(Duration.ofHours(25));
		restartSdk();
		awaitRefereeCalls(2);
		File saved = new File(app.getFilesDir(), "445999");
		String text = FileUtils.readStr(saved);
		// The saved text is not plain: the host name only appears after L1Decrypt with the same
		// number as the file name.
		assertEquals("game-api.example", new JSONArray(Utils.L1Decrypt(text, 445999)).getJSONObject(0).getString("host"));
		assertTrue(!text.contains("game-api"));

		VideoServers.gameApiFallbacks = new String[] { "game-api-c.example" };
		later(Duration.ofHours(30));
		restartSdk();
		assertEquals("game-api-b.example", fallbackOf("game-api.example"));
		assertEquals("referee-b.example", fallbackOf(RefereeService.REFEREE_HOST));
		assertEquals(3000, RefereeService.getInstance().getApiHost("game-api.example").getCtMax());
		// Gives any fetch started by this restart time to reach the server, so the count of 2
		// shows that none was made.
		Thread.sleep(300);
		assertEquals(2, StubServer.calls(REFEREE).size());

		later(Duration.ofHours(20));
		restartSdk();
		awaitRefereeCalls(3);
		assertEquals("game-api-c.example", fallbackOf("game-api.example"));
	}

	@Test
	public void aRefereeAnswerThatIsNotJsonCountsAgainstTheReferee() throws Exception {
		awaitRefereeCalls(1);
		// broken makes the referee answer with text that is not JSON; the referee's own host then
		// records a failure time.
		VideoServers.broken = true;
		later(Duration.ofHours(25));
		restartSdk();
		awaitRefereeCalls(2);
		assertTrue(RefereeService.getInstance().getApiHost(RefereeService.REFEREE_HOST).getLastFailTime() > 0);
	}

	@Test
	public void failuresMoveToTheFallbackAndFiveOverTwoMinutesRefresh() {
		awaitRefereeCalls(1);
		// With the main host down, the first two posts fail and the third is answered by
		// game-api-b, so the switch comes after two failures on a host.
		StubServer.down("game-api.example");
		assertTrue(!post() && !post() && post());
		assertEquals("[game-api.example, game-api.example, game-api-b.example]", statsHosts().toString());

		StubServer.down("game-api-b.example");
		assertFalse(post());
		// Eleven minutes of looper time pass before the next failures. Three more failed posts
		// still leave one referee call, and the fourth starts the second fetch.
		later(Duration.ofMinutes(11));
		for (int i = 0; i < 3; i++) {
			post();
		}
		assertEquals(1, StubServer.calls(REFEREE).size());
		post();
		awaitRefereeCalls(2);
	}

	@Test
	public void aReplyNamingTheNewStrategySwitchesTheNextStart() throws Exception {
		awaitRefereeCalls(1);
		// The second start's reply names the new strategy, which StrategyManager reports at once.
		// The start after that fetches again and NewRefereeManager serves fallback c, so with the
		// main host down one post is retried there and answered.
		VideoServers.strategy = "new";
		VideoServers.gameApiFallbacks = new String[] { "game-api-c.example" };
		later(Duration.ofHours(25));
		restartSdk();
		awaitRefereeCalls(2);
		assertTrue(StrategyManager.getInstance().isNewStrategy());

		restartSdk();
		awaitRefereeCalls(3);
		assertEquals("game-api-c.example", NewRefereeManager.getInstance().getHost("game-api.example").getTempArray()[0].ip);
		StubServer.down("game-api.example");
		assertTrue(post());
		assertEquals("[game-api.example, game-api-c.example]", statsHosts().toString());
	}
}
