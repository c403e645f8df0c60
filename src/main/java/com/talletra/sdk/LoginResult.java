/*
 * Holds a login's fields, fixed when the object is constructed. ChannelSDK stores the latest one
 * through setLoginResult and hands it to the listener. Only uid, gameId and token can be read
 * back.
 */
package com.talletra.sdk;

/**
 * 登录结果
 */
public class LoginResult {
	private String uid;
	private String gameId;
	private String name;
	private String channel;
	private String expansion;
	private String token;
	private String vtoken;

	public LoginResult(String uid, String gameId, String name, String channel,
			String expansion, String token, String vtoken) {
		this.uid = uid;
		this.gameId = gameId;
		this.name = name;
		this.channel = channel;
		this.expansion = expansion;
		this.token = token;
		this.vtoken = vtoken;
	}

	public String getUid() {
		return uid;
	}

	public String getGameId() {
		return gameId;
	}

	public String getToken() {
		return token;
	}
}
