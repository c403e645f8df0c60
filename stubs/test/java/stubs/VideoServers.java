package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-ins for the video SDK's servers. The referee (https://referee.host.example/referee/config)
 * answers its host list, refresh interval and strategy, from its settings. The CA file host
 * (https://img.cdn.example/...) serves the stub's certificate. The object store
 * (https://video-store.example/<bucket>/<name>) takes a PUT of a file into a bucket it has and
 * gives it back on GET. The statistics endpoint checks the request's HMAC sign over its values,
 * sorted by name.
 */
public class VideoServers {
	public static volatile int interval = 3600;
	public static volatile String strategy = "old";
	/** A referee that answers something that is not its JSON. */
	public static volatile boolean broken = false;
	public static volatile String[] gameApiFallbacks = { "game-api-b.example" };
	static final String BUCKET = "farm-videos";
	private static final Map<String, byte[]> store = new ConcurrentHashMap<String, byte[]>();

	static void register() {
		StubServer.route("/referee/config", call -> {
			JSONObject gameApi = new JSONObject().put("host", "game-api.example").put("type", 1).put("scount", 2)
					.put("ctmax", 3000).put("ip", new JSONArray(Arrays.asList(gameApiFallbacks)));
			JSONObject data = new JSONObject().put("interval", interval).put("strategy", strategy)
					.put("hosts", new JSONArray().put(gameApi));
			call.reply(200, broken ? "<html>busy</html>" : GameApi.ok(data));
		});
		// Serves the stub's own certificate in place of the real host's root CA file, so a client
		// that trusts the file it downloads here trusts this server.
		StubServer.route("/cache/900/cacerts/RootCA.der", call -> call.reply(200, StubServer.certificate));
		StubServer.route("/" + BUCKET + "/*", call -> {
			if ("PUT".equals(call.method)) {
				store.put(call.path, call.body);
				call.reply(200, "");
			} else {
				byte[] file = store.get(call.path);
				call.reply(file == null ? 404 : 200, file == null ? "no such file".getBytes() : file);
			}
		});
		StubServer.route("/game/2/videoInfo/upload", call -> call.reply(200, signOk(call.params)
				? new JSONObject().put("ec", 0).toString() : GameApi.error(40301, "sign refused")));
	}

	/** Whether the sign is the HMAC-SHA256 of the other values, sorted by their names. */
	public static boolean signOk(Map<String, String> params) throws Exception {
		Map<String, String> sorted = new TreeMap<String, String>(params);
		String sign = sorted.remove("sign");
		StringBuilder values = new StringBuilder();
		for (String value : sorted.values()) {
			values.append(value);
		}
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec("YOUR_HMAC_SECRET".getBytes("UTF-8"), "HmacSHA256"));
		byte[] digest = mac.doFinal(values.toString().getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString().equals(sign);
	}
}
