package com.baidu.gamesdk;

import android.app.Activity;

import com.baidu.platformsdk.PayOrderInfo;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Random;

/**
 * Stand-in for the Baidu game SDK (not served), a sign-in and billing service. Init succeeds; login
 * succeeds with a uid and an access token of its own making (signed with the platform's secret, so
 * that the game server's stand-in can verify it); pay answers unpaid (-31) unless a test's own call
 * set another result; the account-switch and session listeners are kept so that a test can fire
 * them (switchAccount, endSession). Float view and lifecycle calls do nothing.
 */
public class BDGameSDK {
	/** The platform's secret, shared with the game server's verify. */
	public static final String PLATFORM_SECRET = "bd-platform-stub";
	private static final Random random = new Random();
	private static String loginUid;
	private static String accessToken;
	private static int payResult = -31;
	private static IResponse<Void> accountListener;
	private static IResponse<Void> sessionListener;

	public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
		response.onResponse(0, "init success", null);
	}

	/**
	 * Succeeds at once with a fresh random account, whereas the Baidu SDK shows its own sign-in
	 * screen.
	 */
	public static void login(IResponse<Void> response) {
		newAccount();
		response.onResponse(0, "login success", null);
	}

	private static void newAccount() {
		loginUid = String.valueOf(100000 + random.nextInt(900000));
		accessToken = loginUid + "." + sign(loginUid);
	}

	public static String sign(String uid) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((uid + PLATFORM_SECRET).getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void logout() {
		loginUid = null;
		accessToken = null;
	}

	public static boolean isLogined() {
		return accessToken != null;
	}

	public static String getLoginUid() {
		return loginUid;
	}

	public static String getLoginAccessToken() {
		return accessToken;
	}

	/** A test's own call: the result the next payments answer with (0, -30, -31, -32). */
	public static void setPayResult(int result) {
		payResult = result;
	}

	/**
	 * Answers at once with the set result and the order unchanged, and shows none of the SDK's
	 * payment screens.
	 */
	public static void pay(PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
		response.onResponse(payResult, "pay result " + payResult, order);
	}

	public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
		accountListener = listener;
	}

	public static void setSessionInvalidListener(IResponse<Void> listener) {
		sessionListener = listener;
	}

	/** A test's own call: the player logs in as another account in the float view. */
	public static void switchAccount() {
		newAccount();
		accountListener.onResponse(0, "account switched", null);
	}

	/** A test's own call: the platform ends the session. */
	public static void endSession() {
		sessionListener.onResponse(0, "session invalid", null);
	}

	public static void gameExit(Activity activity, OnGameExitListener listener) {
		listener.onGameExit();
	}

	public static void getAnnouncementInfo(Activity activity) {
	}

	public static void showFloatView(Activity activity) {
	}

	public static void closeFloatView(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}
}
