package stubs;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game API server (https://game-api.example/game/mchv2/...), a game's server with
 * sign-in and billing. Answers are computed from the request: a login makes a token, and pay,
 * heartbeat and the server report need a token that a login gave and that has not expired (else
 * 30002). Test pay answers unpaid until a test sets it to pay.
 */
public class GameApi {
	static final String BASE = "/game/mchv2/";
	static final String TICKET_SALT = "YOUR_TICKET_SALT";
	/** The app version that needs no update (the manifest's versionCode). */
	public static volatile int latestVersion = 1;
	private static volatile boolean paid = false;
	private static final Map<String, JSONObject> sessions = new ConcurrentHashMap<String, JSONObject>();

	/** A test's own call: whether test pay succeeds from now on. */
	public static void setPaid(boolean pay) {
		paid = pay;
	}

	/** Ends a token, as the server does when it expires. */
	public static void expire(String token) {
		sessions.remove(token);
	}

	static void register() {
		StubServer.route(BASE + "dc/launchLog2", call -> {
			call.reply(200, checkTicket(call.params.get("ticket")) ? ok(new JSONObject()) : error(30101, "ticket"));
		});
		StubServer.route(BASE + "update/index", call -> {
			if (!checkTicket(call.params.get("ticket"))) {
				call.reply(200, error(30101, "ticket"));
				return;
			}
			int version = new JSONObject(call.params.get("ua")).optInt("gversion");
			call.reply(200, ok(new JSONObject().put("update", version >= latestVersion ? "1" : "2")));
		});
		StubServer.route(BASE + "auth/loginForTest", call -> {
			String uid = call.params.get("channelid") + "_" + call.params.get("uid");
			JSONObject user = new JSONObject().put("uid", uid)
					.put("gameid", call.params.get("appid") + "_" + uid)
					.put("name", "player " + uid)
					.put("channelid", call.params.get("channelid"))
					.put("token", UUID.randomUUID().toString())
					.put("vtoken", md5(uid + call.params.get("code")));
			sessions.put(user.getString("token"), user);
			call.reply(200, ok(user));
		});
		StubServer.route(BASE + "trade/payForTest", call -> {
			JSONObject user = session(call);
			if (user == null) {
				call.reply(200, error(30002, "token expired"));
			} else if (!paid) {
				call.reply(200, error(30211, "unpaid"));
			} else {
				call.reply(200, ok(new JSONObject().put("trade_no", md5(user + call.params.toString()))
						.put("productid", call.params.get("productid"))
						.put("app_trade_no", call.params.get("app_trade_no"))));
			}
		});
		StubServer.Endpoint needsToken = call -> {
			call.reply(200, session(call) == null ? error(30002, "token expired") : ok(new JSONObject()));
		};
		StubServer.route(BASE + "dc/heartbeat", needsToken);
		StubServer.route(BASE + "dc/fake_verify", needsToken);
	}

	/** The user a call's token belongs to, if it matches the uid the call names. */
	static JSONObject session(StubServer.Call call) {
		String token = call.params.get("token");
		JSONObject user = token == null ? null : sessions.get(token);
		return user != null && user.optString("uid").equals(call.params.get("uid")) ? user : null;
	}

	/** ticket = md5(time + salt) + "," + time */
	public static boolean checkTicket(String ticket) throws Exception {
		if (ticket == null || ticket.indexOf(',') < 0) {
			return false;
		}
		String time = ticket.substring(ticket.indexOf(',') + 1);
		return ticket.equals(md5(time + TICKET_SALT) + "," + time);
	}

	static String ok(JSONObject data) throws Exception {
		return new JSONObject().put("ec", 0).put("em", "").put("data", data).toString();
	}

	static String error(int code, String msg) throws Exception {
		return new JSONObject().put("ec", code).put("em", msg).toString();
	}

	public static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
