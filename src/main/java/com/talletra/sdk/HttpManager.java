/*
 * Sends an app-launch record to a server from a new background thread each time appBecomeActive is
 * called, signed with a time-based ticket. One lazily created instance is shared.
 */
package com.talletra.sdk;

import android.app.Activity;

import com.talletra.exception.MDKException;
import com.talletra.http.BaseAPI;
import com.talletra.sdk.utils.Log4Android;
import com.talletra.sdk.utils.SDKTools;
import com.talletra.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 行为统计类，上传app对活跃，激活登信息做统计
 */
class HttpManager extends BaseAPI {

	private static HttpManager instance = null;
	private Log4Android log = new Log4Android("channelsdk");

	private HttpManager() {

	}

	public static HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	/**
	 * 每次进入app 上传启动次数
	 */
	public void appBecomeActive(final Activity activity) {
		new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("appid", ChannelSDK.getInstance().getSDKVersionInfo().appid);
				// A fresh ticket is built for every launch.
				params.put("ticket", getStricketClose());
				params.put("channelid", SDKTools.getMetaData(activity.getApplicationContext(), "market"));
				params.put("ua", SDKTools.getUserAgentStr(activity));
				log.i("上传启动次数===");
				try {
					String url = "https://game-api.example/game/mchv2/dc/launchLog2";
					doPost(url, params);
				} catch (MDKException e) {
					// A failed post is only printed; the launch record is not retried.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 激活码的生成规则 ticket:= Md5(timestamp+salt)+','+timestamp 说明：加密算法为md5
	 * md5加密的结果需要转化为小写字母
	 * 
	 */
	private static String getStricketClose() {
		long time = System.currentTimeMillis(); // 获取当前时间，精确到毫秒 ,用于标记
		// For a time of 1000 the result is the lowercase MD5 of "1000" followed by the salt text,
		// then ",1000".
		String md5one = StringUtils.md5(time + "YOUR_TICKET_SALT");
		String str = md5one.toLowerCase() + "," + time;
		return str;
	}

}
