/*
 * Keeps a thread-safe map from host name to NewApiHost. initHosts fills it first from ApiConfig,
 * and checkUpdate later overwrites it in the background; NewHttpClient reads it for each request.
 */
package com.talvetra.game.video.sdk.http.manager;

import com.talvetra.game.video.sdk.log.MoMoLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host list of the new strategy: the built-in fallbacks, then what the referee answers.
 */
public class NewRefereeManager {
	private static final NewRefereeManager instance = new NewRefereeManager();
	private final Map<String, NewApiHost> hosts = new ConcurrentHashMap<String, NewApiHost>();

	public static NewRefereeManager getInstance() {
		return instance;
	}

	public void initHosts() {
		for (String host : ApiConfig.HOST_MAP.keySet()) {
			hosts.put(host, new NewApiHost(host, ApiConfig.HOST_MAP.get(host)));
		}
	}

	public void checkUpdate() {
		// The fetch runs on RefereeService's executor. Entries in the reply replace those with the
		// same original host, and any others stay. A failed fetch is only logged and leaves the
		// map as it was, and the returned interval is ignored.
		RefereeService.getInstance().executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					for (NewApiHost host : RefereeFetcher.getInstance().fetchHosts(new AtomicInteger())) {
						hosts.put(host.getOriginalHost(), host);
					}
				} catch (Exception e) {
					MoMoLog.e(e);
				}
			}
		});
	}

	NewApiHost getHost(String host) {
		return hosts.get(host);
	}
}
