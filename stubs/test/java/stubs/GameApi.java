package stubs;

import com.baidu.gamesdk.BDGameSDK;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game API server (https://game-api.example/game/mchv2/...), a game's server with
 * sign-in and billing. Answers are computed from the request: a login makes a token, and pay,
 * heartbeat and the server report need a token that a login gave and that has not expired (else
 * 30002). Test pay answers unpaid until a test sets it to pay. The update check compares the
 * app version in the user agent with the server's latest and lowest versions, and the link it gives
 * serves the new app file. For the Baidu channel, auth/login verifies the platform's access token
 * and trade/sign signs an order for a product the server sells.
 */
public class GameApi {
	static final String BASE = "/game/mchv2/";
	static final String TICKET_SALT = "YOUR_TICKET_SALT";
	/** The app version that needs no update (the manifest's versionCode), and the lowest one that may skip it. */
	public static volatile int latestVersion = 1;
	public static volatile int lowestVersion = 1;
	/** The size of the app file the download link serves, in KiB; it is sent 4 KiB each 10 ms. */
	public static volatile int apkKb = 64;
	/** The products the server sells, and their price in cents. */
	static final Map<String, Integer> PRODUCTS = new ConcurrentHashMap<String, Integer>();
	static {
		PRODUCTS.put("gold_60", 600);
		PRODUCTS.put("gold_300", 3000);
	}
	private static volatile boolean paid = false;
	/**
	 * Tokens stay here until a test calls expire; no clock ends them, so a token never runs out on
	 * its own the way the server's tokens do.
	 */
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
			if (version >= latestVersion) {
				call.reply(200, ok(new JSONObject().put("update", "1")));
				return;
			}
			call.reply(200, ok(new JSONObject().put("update", "2")
					.put("must", version < lowestVersion ? "2" : "1")
					.put("version", String.valueOf(latestVersion))
					.put("link", "https://game-api.example/download/farm-" + latestVersion + ".apk")
					.put("app_name", "Farm")
					.put("content", new JSONArray().put("Version " + latestVersion)
							.put("Replaces version " + version))));
		});
		StubServer.route("/download/*", call -> {
			if (!call.path.equals("/download/farm-" + latestVersion + ".apk")) {
				call.reply(404, "no such file");
				return;
			}
			// Each 4 KiB chunk is filled with its own index, so the body is never an app package
			// Android could install, unlike the file a real update link serves.
			byte[] chunk = new byte[4096];
			call.exchange.sendResponseHeaders(200, apkKb * 1024L);
			OutputStream out = call.exchange.getResponseBody();
			for (int i = 0; i < apkKb / 4; i++) {
				Arrays.fill(chunk, (byte) i);
				out.write(chunk);
				out.flush();
				Thread.sleep(10);
			}
			out.close();
		});
		StubServer.route(BASE + "auth/login", call -> {
			String accessToken = call.params.get("code");
			int dot = accessToken == null ? -1 : accessToken.indexOf('.');
			String uid = dot < 0 ? null : accessToken.substring(0, dot);
			if (uid == null || !accessToken.substring(dot + 1).equals(BDGameSDK.sign(uid))) {
				call.reply(200, error(30003, "access token refused"));
				return;
			}
			JSONObject user = new JSONObject().put("uid", uid).put("code", accessToken)
					.put("gameid", call.params.get("appid") + "_" + uid)
					.put("name", "player " + uid)
					.put("token", UUID.randomUUID().toString())
					.put("vtoken", md5(uid + accessToken));
			sessions.put(user.getString("token"), user);
			call.reply(200, ok(user));
		});
		StubServer.route(BASE + "trade/sign", call -> {
			JSONObject user = session(call);
			Integer price = PRODUCTS.get(call.params.get("productid"));
			if (user == null) {
				call.reply(200, error(30002, "token expired"));
			} else if (price == null) {
				call.reply(200, error(30212, "no such product"));
			} else {
				String tradeNo = md5(user.getString("token") + call.params.get("productid") + call.params.get("app_trade_no"));
				call.reply(200, ok(new JSONObject().put("trade_no", tradeNo).put("total_fee", price)
						.put("app_trade_no", call.params.get("app_trade_no"))
						.put("name", call.params.get("productid"))
						.put("sign", md5(tradeNo + price + BDGameSDK.PLATFORM_SECRET))));
			}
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
