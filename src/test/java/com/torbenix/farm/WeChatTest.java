/*
 * Drives WXHelper's WeChat login, sharing and payment against WXAPIFactory, StubServer and
 * WeChatServers. It then checks what was sent to WeChat, which events reached Lua and which alerts
 * were shown. Requests are read from WXAPIFactory.sentRequests after the main looper is idled.
 * Answers are played back by launching the app's own entry activity with the intent that
 * WXAPIFactory.answerIntent builds. Lua keeps every APP_EVENT message in its events table, and
 * nextEvent reads them strictly in order, so a test must take events in the order they were
 * raised.
 */
package com.torbenix.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torbenix.wxshare.WXHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubs.ShadowJniProxy;
import stubs.StubServer;
import stubs.WeChatServers;

/** WeChat's answers come as the WeChat app sends them: an intent to the app's entry activities. */
public class WeChatTest extends FarmTestBase {
	/**
	 * Counts the Lua events this test has read so far; nextEvent pre-increments it, so the first
	 * call reads events[1], which matches Lua's 1-based tables.
	 */
	private int eventsTaken;

	/**
	 * Runs before every test. sentRequests is a static list that outlives a test, so it is cleared
	 * here. tokenSeconds is reset because one test sets it to 0. The app id "wx-farm" is what the
	 * pay test later finds in PayReq.appId.
	 */
	@Before
	public void startWeChatHelper() {
		lua("events = {} ejoysdk.on('APP_EVENT', function(cbid, msg) events[#events + 1] = msg end)");
		assertTrue(WXHelper.init("wx-farm"));
		WXHelper.set_ejoy_platform_url("https://platform.example/");
		WXAPIFactory.sentRequests.clear();
		WeChatServers.tokenSeconds = 7200;
	}

	/**
	 * Puts WeChat's package on the device, which is all that the installed and supported checks of
	 * the SDK look for.
	 */
	private void installWeChat() {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = WXAPIFactory.WECHAT_PACKAGE;
		shadowOf(activity.getPackageManager()).installPackage(weChat);
	}

	private static BaseReq lastSent() {
		// Idles the main looper first, so that requests posted to it have been sent; an empty list
		// makes get(-1) throw.
		shadowOf(Looper.getMainLooper()).idle();
		return WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
	}

	/** The app event that reaches Lua after the last one taken, as JSON. */
	private JSONObject nextEvent() throws Exception {
		return new JSONObject(awaitLua("events[" + (++eventsTaken) + "]"));
	}

	/** Answers as the WeChat app does: starts the app's entry activity with the answer's intent. */
	private void answer(BaseResp resp, int errCode, String errStr) throws Exception {
		resp.errCode = errCode;
		resp.errStr = errStr;
		Intent intent = WXAPIFactory.answerIntent(activity, resp);
		// Fails unless the manifest declares the entry activity that the answer targets:
		// WXPayEntryActivity for payments and WXEntryActivity for everything else.
		assertNotNull(activity.getPackageManager().resolveActivity(intent, 0));
		Class<? extends Activity> entry = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// The entry activity must pass the answer on and finish itself during setup.
		assertTrue(Robolectric.buildActivity(entry, intent).setup().get().isFinishing());
	}

	private JSONObject authorise(String code) throws Exception {
		// Asserts that login asked WeChat for authorisation, then answers OK with the given code
		// and returns the event that follows.
		WXHelper.login();
		assertTrue(lastSent() instanceof SendAuth.Req);
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = code;
		answer(resp, BaseResp.ErrCode.ERR_OK, null);
		return nextEvent();
	}

	private String alertMessage() {
		// Idles so that a dialog posted to the main looper is showing, then reads the message of
		// the latest dialog, which must be an AlertDialog.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void installAndSupportFollowWeChatsPackage() {
		assertFalse(WXHelper.isInstall());
		assertFalse(WXHelper.isSupport());
		installWeChat();
		assertTrue(WXHelper.isInstall());
		assertTrue(WXHelper.isSupport());
	}

	@Test
	public void sharesCarryTheirMessageAndScene() throws Exception {
		installWeChat();
		// Writes a 64 by 64 PNG, so that the shares have a real file to read as a thumbnail and as
		// an image.
		File picture = new File(activity.getCacheDir(), "harvest.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// When the last argument is true, the share goes to WXSceneSession (0); when it is false,
		// as in sendText below, it goes to WXSceneTimeline (1).
		assertTrue(WXHelper.sendUrl("My farm", "Come and see", "https://game-api.example/farm", picture.getPath(), true));
		SendMessageToWX.Req url = (SendMessageToWX.Req) lastSent();
		assertEquals(SendMessageToWX.Req.WXSceneSession, url.scene);
		assertEquals("My farm", url.message.title);
		assertEquals("Come and see", url.message.description);
		assertEquals("https://game-api.example/farm", ((WXWebpageObject) url.message.mediaObject).webpageUrl);
		assertNotNull(url.message.thumbData);
		// An empty thumbnail path still yields thumbData.
		assertTrue(WXHelper.sendUrl("My farm", "", "https://game-api.example/farm", "", false));
		assertNotNull(((SendMessageToWX.Req) lastSent()).message.thumbData);
		// From here on, an unreadable file fails to decode, and the URL share must still go out.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		assertTrue(WXHelper.sendUrl("My farm", "", "https://game-api.example/farm", "/none.png", false));
		assertEquals("https://game-api.example/farm", ((WXWebpageObject) ((SendMessageToWX.Req) lastSent()).message.mediaObject).webpageUrl);

		assertTrue(WXHelper.sendText("Harvest time", false));
		SendMessageToWX.Req text = (SendMessageToWX.Req) lastSent();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, text.scene);
		assertEquals("Harvest time", ((WXTextObject) text.message.mediaObject).text);

		// With a readable image file, the image's PNG bytes go out in WXImageObject.imageData.
		assertTrue(WXHelper.sendImage("", picture.getPath(), picture.getPath(), true));
		assertTrue(((WXImageObject) ((SendMessageToWX.Req) lastSent()).message.mediaObject).imageData.length > 0);

		// An empty title, an empty text or a missing image file each make the call return false
		// without sending anything, so the count stays the same.
		int sent = WXAPIFactory.sentRequests.size();
		assertFalse(WXHelper.sendUrl("", "x", "https://game-api.example/farm", "", true));
		assertFalse(WXHelper.sendText("", true));
		assertFalse(WXHelper.sendImage("", "/none.png", picture.getPath(), true));
		assertEquals(sent, WXAPIFactory.sentRequests.size());

		// Each share answer reaches ShadowJniProxy.shareResults, as 1 for ERR_OK and as 0 for -2.
		answer(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK, null);
		answer(new SendMessageToWX.Resp(), -2, "cancel");
		assertEquals("[1, 0]", ShadowJniProxy.shareResults.toString());
	}

	@Test
	public void loginAuthorisesOnceThenUsesOrRefreshesTheSavedToken() throws Exception {
		// Without WeChat, login only shows an alert and sends no request.
		WXHelper.login();
		assertEquals("没有安装微信或者版本过低", alertMessage());
		assertTrue(WXAPIFactory.sentRequests.isEmpty());

		installWeChat();
		// The first login goes through WeChat and makes exactly one call to the platform's nonce
		// endpoint.
		JSONObject first = authorise("code-1");
		assertEquals("onLoginSuccess", first.getString("type"));
		assertEquals(WXHelper.getOpenID(), first.getString("openId"));
		assertEquals(WXHelper.getAccessToken(), first.getString("accessToken"));
		assertEquals(1, StubServer.calls("/notify/weixin/nonce").size());

		// With a saved token, login answers from it and returns the same token without a new
		// request; the final count of 1 proves this.
		WXHelper.login();
		assertEquals(first.getString("accessToken"), nextEvent().getString("accessToken"));
		// Setting the saved atet to 1 makes the next login refresh through the refresh_token
		// endpoint instead of asking WeChat. The openId stays the same and the token changes.
		activity.getSharedPreferences("wx", 0).edit().putLong("atet", 1L).commit();
		WXHelper.login();
		JSONObject refreshed = nextEvent();
		assertEquals(first.getString("openId"), refreshed.getString("openId"));
		assertFalse(first.getString("accessToken").equals(refreshed.getString("accessToken")));
		assertEquals(1, StubServer.calls("/sns/oauth2/refresh_token").size());
		assertEquals(1, WXAPIFactory.sentRequests.size());

		// After logout nothing is reused, so the next login asks WeChat again, which makes two
		// requests in all.
		WXHelper.logout();
		authorise("code-2");
		assertEquals(2, WXAPIFactory.sentRequests.size());
	}

	@Test
	public void loginFailuresReachTheViewWithTheirCodes() throws Exception {
		installWeChat();
		// An unreachable platform URL gives errcode 50002 and an alert.
		WXHelper.set_ejoy_platform_url("https://localhost:9/");
		assertEquals(50002, authorise("code-a").getInt("errcode"));
		assertEquals("平台信息交换失败", alertMessage());
		WXHelper.set_ejoy_platform_url("https://platform.example/");
		// An empty code gives 51000.
		assertEquals(51000, authorise("").getInt("errcode"));
		// With tokenSeconds at 0, the first exchange of code-b gives 50003, and a second use of
		// the same code gives 40163.
		WeChatServers.tokenSeconds = 0;
		assertEquals(50003, authorise("code-b").getInt("errcode"));
		assertEquals(40163, authorise("code-b").getInt("errcode"));

		WXHelper.login();
		// A refused authorisation (-4) reaches Lua as onLoginFail with that code, and its errStr
		// is shown as the alert.
		answer(new SendAuth.Resp(), -4, "auth denied");
		JSONObject denied = nextEvent();
		assertEquals("onLoginFail", denied.getString("type"));
		assertEquals(-4, denied.getInt("errcode"));
		assertEquals("auth denied", alertMessage());

		// A saved refresh token of "forged", with atet at 1 forcing a refresh, fails with 40030.
		activity.getSharedPreferences("wx", 0).edit().putString("accesstoken", "old").putString("refreshtoken", "forged")
				.putString("openid", "o1").putLong("atet", 1L).commit();
		WXHelper.login();
		assertEquals(40030, nextEvent().getInt("errcode"));
	}

	@Test
	public void buyPaysThroughWeChatAndItsAnswerReachesTheView() throws Exception {
		// Without WeChat, buy raises an event whose reason is the not-installed message.
		WXHelper.buy("{}");
		assertEquals("没有安装微信或者版本过低", nextEvent().getString("reason"));
		installWeChat();
		// With code SUCCESS, the wx object becomes a PayReq. prepayid goes to prepayId, package
		// goes to packageValue, and appId comes from init.
		WXHelper.buy("{\"code\":\"SUCCESS\",\"desc\":\"\",\"wx\":{\"partnerid\":\"p1\",\"prepayid\":\"pre9\","
				+ "\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}}");
		PayReq pay = (PayReq) lastSent();
		assertEquals("wx-farm", pay.appId);
		assertEquals("pre9", pay.prepayId);
		assertEquals("Sign=WXPay", pay.packageValue);
		// Any other code raises a failure event whose reason is desc.
		WXHelper.buy("{\"code\":\"SOLD_OUT\",\"desc\":\"no seeds left\"}");
		assertEquals("no seeds left", nextEvent().getString("reason"));
		// SUCCESS without a wx object gives "JSON decode error".
		WXHelper.buy("{\"code\":\"SUCCESS\"}");
		assertEquals("JSON decode error", nextEvent().getString("reason"));

		// Pay answers go to WXPayEntryActivity. 0 raises onBuySuccess, -1 raises a reason that
		// ends with its errStr, and -2 raises a cancel reason.
		answer(new PayResp(), 0, null);
		assertEquals("onBuySuccess", nextEvent().getString("type"));
		answer(new PayResp(), -1, "bank");
		assertEquals("支付异常bank", nextEvent().getString("reason"));
		answer(new PayResp(), -2, null);
		assertEquals("用户取消支付", nextEvent().getString("reason"));
	}
}
