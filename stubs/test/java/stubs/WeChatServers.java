package stubs;

import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for WeChat's platform server (the game's platform URL + notify/weixin/...) and WeChat's
 * OAuth refresh (https://api.weixin.qq.com/sns/oauth2/refresh_token), a sign-in service. A nonce
 * and an authorisation code are each good once: they give tokens with their expiry and the open id.
 * A reused or unknown nonce, or a reused code, gives a status other than 200; a request without
 * them gives HTTP 400. A refresh token that the server issued gives new tokens, any other an
 * errcode.
 */
public class WeChatServers {
	/** How long the tokens the server gives last, in seconds. */
	public static volatile int tokenSeconds = 7200;
	private static final Set<String> nonces = ConcurrentHashMap.newKeySet();
	private static final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
	private static final Map<String, String> refreshTokens = new ConcurrentHashMap<String, String>();

	static void register() {
		StubServer.route("/notify/weixin/nonce", call -> {
			String nonce = UUID.randomUUID().toString();
			nonces.add(nonce);
			call.reply(200, nonce);
		});
		StubServer.route("/notify/weixin/access_token", call -> {
			String code = call.params.get("code");
			String nonce = call.params.get("nonce");
			if (code == null || code.isEmpty() || nonce == null) {
				call.reply(400, "code and nonce are required");
			} else if (!nonces.remove(nonce)) {
				call.reply(200, new JSONObject().put("status", 403).put("errmsg", "nonce refused").toString());
			} else if (!usedCodes.add(code)) {
				call.reply(200, new JSONObject().put("status", 40163).put("errmsg", "code been used").toString());
			} else {
				call.reply(200, tokens("o" + GameApi.md5(code).substring(0, 12), UUID.randomUUID().toString())
						.put("status", 200).put("errmsg", "ok").toString());
			}
		});
		// Only refresh_token is read: the appid and grant_type that WeChat's refresh requires go
		// unchecked, and a refresh token issued here never expires, where WeChat's last 30 days.
		StubServer.route("/sns/oauth2/refresh_token", call -> {
			String refreshToken = call.params.get("refresh_token");
			String openid = refreshToken == null ? null : refreshTokens.get(refreshToken);
			call.reply(200, openid == null
					? new JSONObject().put("errcode", 40030).put("errmsg", "invalid refresh_token").toString()
					: tokens(openid, refreshToken).toString());
		});
	}

	private static JSONObject tokens(String openid, String refreshToken) throws Exception {
		refreshTokens.put(refreshToken, openid);
		return new JSONObject().put("access_token", UUID.randomUUID().toString()).put("expires_in", tokenSeconds)
				.put("refresh_token", refreshToken).put("openid", openid).put("scope", "snsapi_userinfo");
	}
}
