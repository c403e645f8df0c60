/*
 * Turns the referee's JSON reply into ApiHost objects and, as a side effect, stores the named
 * strategy in StrategyManager; BaseAPI's doGet and downloadFile do the requests.
 */
package com.talvetra.game.video.sdk.http.manager;

import com.talletra.exception.MDKException;
import com.talvetra.game.video.sdk.SDKKit;
import com.talvetra.game.video.sdk.log.MoMoLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the referee server for the host list, its refresh interval and the strategy to use.
 */
public class RefereeFetcher extends BaseAPI {
	private static final String CONFIG_URL = "https://" + RefereeService.REFEREE_HOST + "/referee/config";
	private static final RefereeFetcher instance = new RefereeFetcher();

	public static RefereeFetcher getInstance() {
		return instance;
	}

	/**
	 * The hosts of the reply; interval gets the refresh interval in seconds. A reply that is not
	 * the expected JSON throws JSONException.
	 */
	public List<ApiHost> fetchHosts(AtomicInteger interval) throws Exception {
		// A missing data object or hosts array throws JSONException; optInt makes a missing
		// interval 0.
		JSONObject data = new JSONObject(doGet(CONFIG_URL, null)).getJSONObject("data");
		interval.set(data.optInt("interval"));
		// The strategy is saved before the hosts are read, so a reply that later fails to parse
		// still switches it; any value other than new selects the old strategy.
		StrategyManager.getInstance().setNewStrategy("new".equals(data.optString("strategy")));
		JSONArray hostArray = data.getJSONArray("hosts");
		List<ApiHost> hosts = new ArrayList<ApiHost>();
		for (int i = 0; i < hostArray.length(); i++) {
			JSONObject hostJson = hostArray.getJSONObject(i);
			ApiHost host = new ApiHost(hostJson.optString("host"));
			host.setHostType(hostJson.optInt("type"));
			// optInt and optLong give 0 for a missing scount or ctmax, and ApiHost.getCurrentHost
			// treats an scount of 0 as 2.
			host.setFailSwitchCount(hostJson.optInt("scount"));
			host.setCtMax(hostJson.optLong("ctmax"));
			String[] ips = toJavaArray(hostJson.optJSONArray("ip"));
			IpHost[] ipHosts = new IpHost[ips.length];
			for (int j = 0; j < ips.length; j++) {
				// The port is always 0; only the address from the ip array is kept.
				ipHosts[j] = new IpHost(ips[j], 0);
			}
			host.setTempArray(ipHosts);
			hosts.add(host);
		}
		return hosts;
	}

	/**
	 * Downloads into the app's files directory under fileName.
	 */
	public void downloadFile(String url, String fileName) {
		try {
			// SDKKit.init must have run, because the files directory comes from its context; a
			// failed download is logged, not thrown.
			downloadFile(url, new File(SDKKit.defaultkit().getContext().getFilesDir(), fileName));
		} catch (MDKException e) {
			MoMoLog.e(e);
		}
	}
}
