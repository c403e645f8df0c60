/*
 * Singleton that keeps the selected game server and, for a logged-in account, posts that choice to
 * the backend on a background thread. Its init does nothing, so getInstance alone is enough before
 * setGameServer.
 */
package com.talletra.sdk.components;

import android.app.Activity;

import com.talletra.exception.MDKException;
import com.talletra.http.BaseAPI;
import com.talletra.sdk.ChannelSDK;
import com.talletra.sdk.GameServer;
import com.talletra.sdk.utils.SDKTools;
import com.talletra.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ChannelStatistics extends BaseAPI{
    private static ChannelStatistics instance;
    private GameServer gameServer = null;
    
	private ChannelStatistics() {

	}

	public void init() {

	}

	public static ChannelStatistics getInstance() {
		if (instance == null) {
			instance = new ChannelStatistics();
		}
		return instance;
	}
    
	/**
	 * The server is stored even when nothing is uploaded, so getGameServer returns the last value
	 * passed here whatever the login state.
	 */
	public void setGameServer(GameServer  server,Activity activity) {
		this.gameServer = server;
		// 未登录帐号不用上传
		if (ChannelSDK.getInstance().getLoginResult() != null
				&& !StringUtils
						.isEmpty(ChannelSDK.getInstance().getLoginResult()
								.getGameId())) {
			// The upload runs on a new thread. The login result is read again inside run, so it is
			// whatever is stored when the thread executes, not when the check above passed.
			new Thread() {
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("appid", ChannelSDK.getInstance().getSDKVersionInfo().appid);
					// channelid is read from the application's meta-data under the "market" key.
					map.put("channelid", SDKTools.getMetaData(activity.getApplicationContext(), "market"));
					map.put("uid", ChannelSDK.getInstance().getLoginResult()
							.getUid());
		        map.put("gameid",ChannelSDK.getInstance().getLoginResult().getGameId());
		        map.put("token",ChannelSDK.getInstance().getLoginResult().getToken());
		        
		        log.i("上传分服信息接口。。。。。。。。");
		        try {
					doPost("https://game-api.example/game/mchv2/dc/fake_verify",map);
				} catch (MDKException e) {
					// A failed post is only printed; the caller gets no signal.
					e.printStackTrace();
				}
				}
			}.start();
		}
	}
    
	public GameServer getGameServer() {
		return gameServer;
	}
}
