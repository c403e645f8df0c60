/*
 * Covers each bridge command that Lua reaches through ejoysdk.invoke, sync_call and async_call:
 * HTTP, modal dialogs, a one-shot timer, the keystore, system info, toasts, logs, the in-app
 * browser and deep links. Async answers arrive as Lua callbacks, so tests keep them in globals and
 * poll with awaitLua, and they idle the main looper where the bridge posts work to the UI thread.
 * Sync calls return JSON text; bad JSON or an unknown name gives nil and no answer.
 */
package com.torbenix.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.webkit.JsPromptResult;
import android.widget.FrameLayout;

import com.torbenix.ejoysdk.LuaVM;
import com.torbenix.ejoysdk.browser.BrowserDialogFragment;
import com.torbenix.ejoysdk.browser.BrowserWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.stream.Collectors;

import stubs.ShadowLuaVM;
import stubs.StubServer;

public class LuaBridgeTest extends FarmTestBase {

	@Test
	public void startRunsTheLoaderAndShowsTheGameView() {
		// The loader's return value is the VM's last result after start. The activity is both
		// AndroidHelper's context and the host of the game view as the content's first child, and
		// ejoysdk_native is available to Lua.
		assertEquals("ejoysdk loaded", LuaVM.getInstance().getLastResult());
		assertSame(activity, AndroidHelper.mContext);
		assertSame(activity.mView, ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals("function", lua("return type(ejoysdk_native.async_call)"));
	}

	@Test
	public void httpGetAndPostAnswerStatusHeadersAndBody() throws Exception {
		// The route echoes the method, the X-Game header and the body, and adds a Farm header and
		// status 201, so the test can see each part reach Lua.
		StubServer.route("/test/echo", call -> {
			call.exchange().getResponseHeaders().add("Farm", "yes");
			call.reply(201, call.method + " " + call.header("X-Game") + " " + new String(call.body, "UTF-8"));
		});
		lua("ejoysdk.async_call('HTTP_GET', '{\"url\":\"https://game-api.example/test/echo\",\"params\":{\"headers\":{\"X-Game\":\"farm\"}}}',"
				+ " function(msg, chunk) got = msg; body = chunk end)");
		awaitLua("got");
		// The callback's first argument is JSON with status and headers and the second is the
		// body; a GET sends no body, so the echo ends with a space.
		JSONObject get = new JSONObject(lua("return got"));
		assertEquals(201, get.getInt("status"));
		assertEquals("yes", get.getJSONObject("headers").getString("Farm"));
		assertEquals("GET farm ", lua("return body"));

		// The fourth argument of async_call is sent as the POST body.
		lua("ejoysdk.async_call('HTTP_POST', '{\"url\":\"https://game-api.example/test/echo\",\"params\":{\"headers\":{\"X-Game\":\"farm\"}}}',"
				+ " function(msg, chunk) posted = chunk end, 'seeds=12')");
		assertEquals("POST farm seeds=12", awaitLua("posted"));

		// Nothing answers on localhost port 9 here, and a failed connection reaches Lua as status
		// 0 rather than as a missing callback.
		lua("ejoysdk.async_call('HTTP_GET', '{\"url\":\"https://localhost:9/none\"}', function(msg) refused = msg end)");
		assertEquals(0, new JSONObject(awaitLua("refused")).getInt("status"));
	}

	@Test
	public void modalAnswersTheChosenButtonOnDismiss() {
		// The buttons are listed in order, so the second, Yes, is the positive button and answers
		// index 1.
		lua("ejoysdk.async_call('MODAL_OPEN', '{\"title\":\"Leave?\",\"option\":{\"message\":\"Quit the farm\",\"buttons\":[\"No\",\"Yes\"]}}',"
				+ " function(msg) two = msg end)");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("{\"index\":1}", awaitLua("two"));

		// Without buttons, the dialog gets a single negative button titled OK, which answers index
		// 0.
		lua("ejoysdk.async_call('MODAL_OPEN', '{\"title\":\"Saved\",\"option\":{\"message\":\"Done\"}}', function(msg) one = msg end)");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog single = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("OK", single.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		single.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("{\"index\":0}", awaitLua("one"));
	}

	@Test
	public void modalAnswersOnlyTheUsersChoiceAcrossARotation() {
		// Recreating the activity while the dialog shows must not answer the callback. After
		// ShadowLuaVM's record is cleared, exactly one ASYNC_CALL, for callback 1 with index 1,
		// must come from the click after the recreate.
		lua("ejoysdk.async_call('MODAL_OPEN', '{\"title\":\"Leave?\",\"option\":{\"buttons\":[\"No\",\"Yes\"]}}', print)");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowLuaVM.callbacks.clear();
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[ASYNC_CALL 1 {\"index\":1}]", ShadowLuaVM.callbacks.stream()
				.filter(c -> c.startsWith("ASYNC_CALL")).collect(Collectors.toList()).toString());
	}

	@Test
	public void timerAnswersAfterItsDelay() {
		// The 500 ms delay counts in looper time: after 400 ms the callback has not run, and after
		// 100 more it has run with an empty JSON object.
		lua("ejoysdk.async_call('TIMER_ONCE', '{\"delay\":500}', function(msg) fired = msg end)");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals("nil", lua("return fired"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("{}", lua("return fired"));
	}

	@Test
	public void keystoreSetsGetsDeletesAndClears() {
		// Values are kept per service and key; a deleted key, or any key after KEYSTORE_CLEAR,
		// reads as an empty string rather than nil.
		lua("ejoysdk.invoke('KEYSTORE_SET', '{\"service\":\"farm\",\"key\":\"coins\",\"value\":\"40\"}')");
		lua("ejoysdk.invoke('KEYSTORE_SET', '{\"service\":\"farm\",\"key\":\"seeds\",\"value\":\"7\"}')");
		assertEquals("{\"value\":\"40\"}", lua("return ejoysdk.sync_call('KEYSTORE_GET', '{\"service\":\"farm\",\"key\":\"coins\"}')"));
		lua("ejoysdk.invoke('KEYSTORE_DELETE', '{\"service\":\"farm\",\"key\":\"coins\"}')");
		assertEquals("{\"value\":\"\"}", lua("return ejoysdk.sync_call('KEYSTORE_GET', '{\"service\":\"farm\",\"key\":\"coins\"}')"));
		lua("ejoysdk.invoke('KEYSTORE_CLEAR', '{\"service\":\"farm\"}')");
		assertEquals("{\"value\":\"\"}", lua("return ejoysdk.sync_call('KEYSTORE_GET', '{\"service\":\"farm\",\"key\":\"seeds\"}')"));
	}

	@Test
	public void sysinfoToastAndLog() throws Exception {
		// SYSINFO_IDFA answers with the ANDROID_ID setting under idfa, and SYSINFO_SCREEN with the
		// display's size in pixels.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("{\"idfa\":\"a1b2c3\"}", lua("return ejoysdk.sync_call('SYSINFO_IDFA', '{}')"));
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		JSONObject screen = new JSONObject(lua("return ejoysdk.sync_call('SYSINFO_SCREEN', '{}')"));
		assertEquals(metrics.widthPixels, screen.getInt("width"));
		assertEquals(metrics.heightPixels, screen.getInt("height"));

		// SYSINFO_OPEN_URL starts an ACTION_VIEW activity for the URL, TOAST_OPEN shows the
		// message, and LOG_PARAMS logs its JSON under the ejoysdk tag after "log params".
		lua("ejoysdk.invoke('SYSINFO_OPEN_URL', '{\"url\":\"https://game-api.example/news\"}')");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://game-api.example/news", view.getDataString());

		lua("ejoysdk.invoke('TOAST_OPEN', '{\"message\":\"Harvest ready\",\"option\":{\"duration\":\"long\"}}')");
		assertEquals("Harvest ready", ShadowToast.getTextOfLatestToast());
		lua("ejoysdk.invoke('LOG_PARAMS', '{\"level\":3}')");
		assertTrue(ShadowLog.getLogsForTag("ejoysdk").stream().anyMatch(l -> l.msg.equals("log params{\"level\":3}")));
	}

	private static String prompt(BrowserWebView page, String url, String call) {
		// The receiver does nothing, so only the string that the client sets on the result is
		// read.
		JsPromptResult result = new JsPromptResult(done -> { });
		shadowOf(page).getWebChromeClient().onJsPrompt(page, url, "jsinterface://", call, result);
		return result.getStringResult();
	}

	@Test
	public void webViewOpensWithItsBridgeAndCloses() throws Exception {
		// The listener appends each WEBVIEW_EVENT as id, message and a semicolon, so web keeps the
		// whole sequence of events.
		lua("ejoysdk.on('WEBVIEW_EVENT', function(cbid, msg) web = (web or '') .. cbid .. msg .. ';' end)");
		// injection maps a domain to the data its pages may read; width 300 is only an option of
		// the browser dialog.
		lua("ejoysdk.invoke('WEBVIEW_OPEN', '{\"url\":\"https://game-api.example/page\","
				+ "\"injection\":{\"game-api.example\":{\"startupData\":{\"level\":3}}},\"option\":{\"width\":300}}')");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{\"isOpened\":true}", lua("return ejoysdk.sync_call('WEBVIEW_IS_OPENED', '{}')"));
		// The web view is the first child of the view of the showing browser fragment.
		BrowserWebView page = (BrowserWebView) ((FrameLayout) BrowserDialogFragment.getShowingInstance().getView()).getChildAt(0);
		assertEquals("https://game-api.example/page", shadowOf(page).getLastLoadedUrl());
		String url = "https://game-api.example/page";

		assertEquals("{\"retval\":{\"level\":3}}", prompt(page, url, "{\"name\":\"getStartupData\"}"));
		// notifyLua sends a WEBVIEW_EVENT with the call's args and the domain's injected item. web
		// then holds "1{...};", and dropping the first and last characters leaves the JSON.
		assertEquals("{\"retval\":{}}", prompt(page, url, "{\"name\":\"notifyLua\",\"args\":{\"bought\":\"hoe\"}}"));
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject event = new JSONObject(lua("return web").substring(1, lua("return web").length() - 1));
		assertEquals("hoe", event.getJSONObject("args").getString("bought"));
		assertEquals(3, event.getJSONObject("item").getJSONObject("startupData").getInt("level"));
		// An unknown name answers an error text, and a page from a domain missing from injection
		// is refused.
		assertTrue(prompt(page, url, "{\"name\":\"fly\"}").contains("Not Support native function name"));
		assertEquals("{\"error\":\"not allow in current domain\"}", prompt(page, "https://other.example/", "{\"name\":\"getStartupData\"}"));

		// closeBrowser from the page closes the browser and sends a close event with the page URL,
		// its slashes escaped by org.json as \/.
		assertEquals("{\"retval\":{}}", prompt(page, url, "{\"name\":\"closeBrowser\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{\"isOpened\":false}", lua("return ejoysdk.sync_call('WEBVIEW_IS_OPENED', '{}')"));
		assertTrue(lua("return web").endsWith(";1{\"url\":\"https:\\/\\/game-api.example\\/page\",\"type\":\"close\"};"));

		// Closing from Lua rather than from the page must also clear the showing instance and send
		// a close event.
		lua("ejoysdk.invoke('WEBVIEW_OPEN', '{\"url\":\"https://game-api.example/page\",\"injection\":{},\"option\":{}}')");
		shadowOf(Looper.getMainLooper()).idle();
		lua("ejoysdk.invoke('WEBVIEW_CLOSE', '{}')");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(BrowserDialogFragment.getShowingInstance());
		assertTrue(lua("return web").endsWith("type\":\"close\"};"));
	}

	@Test
	public void openUrlReachesLuaAndBadCallsAreDropped() {
		lua("ejoysdk.on('APP_EVENT', function(cbid, msg) app = msg end)");
		// A deep link delivered to the running activity reaches APP_EVENT as handleOpenUrl with
		// the URL.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("farm://gift?id=7")));
		assertEquals("{\"type\":\"handleOpenUrl\",\"url\":\"farm:\\/\\/gift?id=7\"}", awaitLua("app"));

		// Sync calls with bad JSON or an unknown name give nil. Async callbacks for such calls
		// never run, even after a second of looper time, and the VM keeps working afterwards.
		assertEquals("nil", lua("return ejoysdk.sync_call('KEYSTORE_GET', 'not json')"));
		assertEquals("nil", lua("return ejoysdk.sync_call('WEATHER', '{}')"));
		lua("ejoysdk.async_call('TIMER_ONCE', 'not json', function() late = 1 end)");
		lua("ejoysdk.async_call('WEATHER', '{}', function() late = 1 end)");
		lua("ejoysdk.invoke('WEATHER', '{}')");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("nil", lua("return late"));
		assertEquals("7", lua("return 3 + 4"));
	}
}
