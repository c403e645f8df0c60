/*
 * Simulated channel SDK used for integration checks. Each operation either calls a test login or
 * payment endpoint through HttpManagerApi, or schedules a result one second later. It then reports
 * to ChannelSDK through onResult, onLoginResult or onPayResult and logs a numbered check case
 * between LINE banners. Login and account switch store a LoginResult in ChannelSDK, and pay needs
 * it, so login must succeed before pay can reach the server. The delayed methods build a Handler
 * on the calling thread, so they must be called from a thread with a Looper.
 */
package com.talletra.sdk.impl;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.talletra.http.HttpCallBack;
import com.talletra.http.HttpManagerApi;
import com.talletra.sdk.ChannelSDK;
import com.talletra.sdk.LoginResult;
import com.talletra.sdk.PayParams;
import com.talletra.sdk.PayResult;
import com.talletra.sdk.SDKConfigData;
import com.talletra.sdk.utils.Log4Android;
import com.talletra.sdk.utils.SDKTools;
import com.talletra.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugSDK {
	/**
	 * All check-log lines use TAG, and each case is framed by LINE banners, with CASE_NO and
	 * DESCRIPTION prefixes.
	 */
	private static final String TAG = "ChannelSDK";
	private static final String LINE = "=============DemoChannelSdkCheckLog============";
	private static final String DESCRIPTION = "Description:";
	private static final String CASE_NO = "CaseNo:";
	private static DebugSDK mInstance;
	private Log4Android log = new Log4Android("DebugSDK");

	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner check stops two threads that both saw null from each creating one.
	 */
	public static DebugSDK getInstance() {
		if (mInstance == null) {
			synchronized (DebugSDK.class) {
				if (mInstance == null) {
					mInstance = new DebugSDK();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Ignores both arguments and reports init success at once with onResult code 1, so the result
	 * arrives while the DebugUser constructor is still running.
	 */
	void initSDK(Activity activity, SDKConfigData param) {

		ChannelSDK.getInstance().onResult(1, "sdk init SUCCESS. ");
		Log.i(TAG, LINE);
		Log.i(TAG,
				CASE_NO
						+ "1"
						+ " \n"
						+ DESCRIPTION
						+ " 初始化成功, sdk 版本号 =  2.1.0"
						+ "\n" + LINE);

	}

	void login(final Activity activity) {

		// Logged before the request is even sent; the real outcome is known only in the callback.
		log.i("登录成功");
		HttpCallBack<String> callback = new HttpCallBack<String>() {

			@Override
			public void doSucess(String response, String... extraDatas) {

				try {
					// The response must hold a "data" object with uid, gameid, name, channelid,
					// token and vtoken. Any missing key throws JSONException, which is only
					// printed, so no login callback fires.
					JSONObject returnObj = new JSONObject(response);
					JSONObject data = returnObj.getJSONObject("data");
					String uid = data.getString("uid");
					String gameid = data.getString("gameid");
					String name = data.getString("name");
					String channelid = data.getString("channelid");
					String token = data.getString("token");
					String vtoken = data.getString("vtoken");
					LoginResult result = new LoginResult(uid, gameid, name,
							channelid, "测试", token, vtoken);

					// The result is stored before listeners are notified, so a listener that reads
					// getLoginResult, and any later pay, sees the new account.
					ChannelSDK.getInstance().setLoginResult(result);
					ChannelSDK.getInstance().onLoginResult(result);
					Log.i(TAG, LINE);
					Log.i(TAG, CASE_NO + "2\n" + DESCRIPTION + "登录成功 \n" + LINE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void doCancel() {
			}

			@Override
			public void doFailure(Exception error, int msg) {
				// Failure only logs case 3; the game gets no login callback.
				Log.i(TAG, LINE);
				Log.i(TAG, CASE_NO + "3\n" + DESCRIPTION + "登录失败 \n" + LINE);
			}

		};
		Map<String, String> map = new HashMap<String, String>();
		// The test login sends fixed values: empty token, channel "YTest", code and uid "1", plus
		// the configured appid and the device user agent.
		map.put("token", "");
		map.put("appid", ChannelSDK.getInstance().getSDKVersionInfo().appid);
		map.put("channelid", "YTest");
		map.put("code", "1");
		map.put("uid", "1");
		map.put("os", "android");
		map.put("ua", SDKTools.getUserAgentStr(activity));

		String url = "https://game-api.example/game/mchv2/auth/loginForTest";

		HttpManagerApi.getInstance().getResponseFromApi(map, url, callback,
				activity);
	}

	/**
	 * Each callback reports a PayResult carrying the request's product id and external string:
	 * code 10 on success, 20 on cancel, 11 on failure.
	 */
	void pay(final Activity activity, final PayParams data) {

		HttpCallBack<String> callback = new HttpCallBack<String>() {

			@Override
			public void doSucess(String response, String... extraDatas) {

				PayResult result = new PayResult(10, data.getProductId(),data.getExtenalString());

				ChannelSDK.getInstance().onPayResult(result);
				Log.i(TAG, LINE);
				Log.i(TAG, CASE_NO + "8 \n" + DESCRIPTION + "支付成功 \n" + LINE);

			}

			@Override
			public void doCancel() {

				PayResult result = new PayResult(20, data.getProductId(),data.getExtenalString());
				ChannelSDK.getInstance().onPayResult(result);
			}

			@Override
			public void doFailure(Exception err, int msg) {

				PayResult result = new PayResult(11, data.getProductId(),data.getExtenalString());
				ChannelSDK.getInstance().onPayResult(result);
				Log.i(TAG, LINE);
				Log.i(TAG, CASE_NO + "7 \n" + DESCRIPTION + "支付失败 \n" + LINE);

			}

		};
		Map<String, String> map = new HashMap<String, String>();
	
		// A login is required first. With no login result, the pay fails at once with 11.
		LoginResult loginResult = ChannelSDK.getInstance().getLoginResult();
		if (loginResult == null) {
			// Invoking the callback directly gives the game the same PayResult and case-7 log as a
			// server failure, and no request is sent.
			callback.doFailure(null, 0);
			return;
		}
		log.i("gameId=" + loginResult.getGameId());
		map.put("token", loginResult.getToken());
		map.put("appid", ChannelSDK.getInstance().getSDKVersionInfo().appid);
		map.put("channelid", "YTest");
		map.put("uid", loginResult.getUid());
		map.put("gameid", loginResult.getGameId());
		// An empty or missing external string is sent as an empty app_trade_no rather than left
		// out of the map.
		if (!StringUtils.isEmpty(data.getExtenalString())) {
			map.put("app_trade_no", data.getExtenalString());
		} else {
			map.put("app_trade_no", "");
		}
		map.put("productid", data.getProductId());
		map.put("os", "android");
		map.put("ua", SDKTools.getUserAgentStr(activity));

		String url = "https://game-api.example/game/mchv2/trade/payForTest";

		HttpManagerApi.getInstance()
				.getResponseFromApi(map, url, callback, activity);
	}

	void logout() {
		// Handler() binds to the calling thread's Looper; the Runnable runs on that thread 1000 ms
		// later and reports onResult code 8.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ChannelSDK.getInstance().onResult(8, "您已经接入成功！");
				Log.i(TAG, LINE);
				Log.i(TAG,
						CASE_NO + "9" + DESCRIPTION + "logout 成功 \n" + LINE);
			}
		}, 1000 * 1);
	}

	/**
	 * showToolBar, hideToolBar and pause all report onResult code 19 after one second and differ
	 * only in the logged case number: 5, 6 and 14.
	 */
	void showToolBar() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ChannelSDK.getInstance().onResult(19, "您已经接入成功！");
				Log.i(TAG, LINE);
				Log.i(TAG, CASE_NO + "5" + "\n" + DESCRIPTION + "展示悬浮窗成功 \n"
						+ LINE);
			}
		}, 1000 * 1);
	}

	void hideToolBar() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ChannelSDK.getInstance().onResult(19, "您已经接入成功！");
				Log.i(TAG, LINE);
				Log.i(TAG, CASE_NO + "6" + "\n" + DESCRIPTION + "隐藏悬浮窗成功 \n"
						+ LINE);
			}
		}, 1000 * 1);
	}

	void pause() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ChannelSDK.getInstance().onResult(19, "您已经接入成功！");
				Log.i(TAG, LINE);
				Log.i(TAG,
						CASE_NO + "14" + "\n" + DESCRIPTION + "暂停页接入成功 \n"
								+ LINE);
			}
		}, 1000 * 1);

	}
	
	
	/**
	 * Repeats the test login request without the "ua" field. On success it replaces the stored
	 * LoginResult exactly as login does and logs case 15; failure and cancel are silent.
	 */
	void accountSwitch(final Activity activity) {
		
		HttpCallBack<String> callback = new HttpCallBack<String>() {

			@Override
			public void doSucess(String response, String... extraDatas) {

				try {
					JSONObject returnObj = new JSONObject(response);
					JSONObject data = returnObj.getJSONObject("data");
					String uid = data.getString("uid");
					String gameid = data.getString("gameid");
					String name = data.getString("name");
					String channelid = data.getString("channelid");
					String token = data.getString("token");
					String vtoken = data.getString("vtoken");
					LoginResult result = new LoginResult(uid, gameid, name,
							channelid, "测试", token, vtoken);

					ChannelSDK.getInstance().setLoginResult(result);
					ChannelSDK.getInstance().onLoginResult(result);
					Log.i(TAG, LINE);
					Log.i(TAG,
							CASE_NO + "15"+"\n" + DESCRIPTION + "切换账号接入成功 \n" + LINE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void doCancel() {
			}

			@Override
			public void doFailure(Exception error, int msg) {
			}

		};
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", "");
		map.put("appid", ChannelSDK.getInstance().getSDKVersionInfo().appid);
		map.put("channelid", "YTest");
		map.put("code", "1");
		map.put("uid", "1");
		map.put("os", "android");

		String url = "https://game-api.example/game/mchv2/auth/loginForTest";

		HttpManagerApi.getInstance().getResponseFromApi(map, url, callback,
				activity);
	}
	
	
	
	/**
	 * The Runnable captures the map reference and reads it a second later, so changes the caller
	 * makes in the meantime show up in the log.
	 */
	void submitData(final Map<String, String> data) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Missing keys come back as null and print as "null" in the log line.
				String id = data.get("_id");
				String roleId = data.get("roleId");// 开发者游戏内角色ID
				String roleName = data.get("roleName");
				String roleCTime = data.get("roleCTime");
				String roleLevel = data.get("roleLevel");
				String zoneId = data.get("zoneId");
				String zoneName = data.get("zoneName");
				String balance = data.get("balance");
				String vip = data.get("vip");
				String partyName = data.get("partyName");
				// "_id" selects the logged case: enterServer is 11, createRole 12, levelUp 13.
				// equals is called on the literal, so a null _id just matches nothing.
				if ("enterServer".equals(id)) {
					Log.i(TAG, LINE);
					Log.i(TAG,
							CASE_NO
									+ "11"
									+ "\n"
									+ DESCRIPTION
									+ "进入服务器 id ="
									+ id
									+ ","
									+ "roleId = "
									+ roleId
									+ ", "
									+ "roleName = "
									+ roleName
									+ ","
									+ "roleCTime = "
									+ roleCTime
									+ ", "
									+ "roleLevel =" + roleLevel + ", "
									+ "zoneId = " + zoneId + ", "
									+ "zoneName = " + zoneName + ","
									+ "balance = " + balance + ", " + "vip = "
									+ vip + ", " + "partyName = " + partyName
									+ "  \n" + LINE);

				} else if ("levelUp".equals(id)) {
					Log.i(TAG, LINE);
					Log.i(TAG,
							CASE_NO
									+ "13"
									+ "\n"
									+ DESCRIPTION
									+ "角色升级 id ="
									+ id
									+ ","
									+ "roleId = "
									+ roleId
									+ ", "
									+ "roleName = "
									+ roleName
									+ ","
									+ "roleCTime = "
									+ roleCTime
									+ ", "
									+ "roleLevel =" + roleLevel + ", "
									+ "zoneId = " + zoneId + ", "
									+ "zoneName = " + zoneName + ","
									+ "balance = " + balance + ", " + "vip = "
									+ vip + ", " + "partyName = " + partyName
									+ "  \n" + LINE);
				} else if ("createRole".equals(id)) {
					Log.i(TAG, LINE);
					Log.i(TAG,
							CASE_NO
									+ "12"
									+ "\n"
									+ DESCRIPTION
									+ "创建角色 id ="
									+ id
									+ ","
									+ "roleId = "
									+ roleId
									+ ", "
									+ "roleName = "
									+ roleName
									+ ","
									+ "roleCTime = "
									+ roleCTime
									+ ", "
									+ "roleLevel =" + roleLevel + ", "
									+ "zoneId = " + zoneId + ", "
									+ "zoneName = " + zoneName + ","
									+ "balance = " + balance + ", " + "vip = "
									+ vip + ", " + "partyName = " + partyName
									+ "  \n" + LINE);
				}
				// Code 17 is reported for every _id, including unknown or missing ones that logged
				// nothing.
				ChannelSDK.getInstance().onResult(17, "您已经接入成功！");

			}
		}, 1000 * 1);
	}

	/**
	 * The activity is unused. After one second exit reports code 15 and logs that there is no
	 * channel exit screen, so the game must show its own.
	 */
	void exit(final Activity activity) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ChannelSDK.getInstance().onResult(15, "您已经接入成功！");
				Log.i(TAG, LINE);
				Log.i(TAG,
						CASE_NO + "18" + "\n" + DESCRIPTION
								+ "退出接口接入成功，无渠道退出界面，游戏需要展示自己的退出界面   \n" + LINE);

			}
		}, 1000 * 1);
	}
}
