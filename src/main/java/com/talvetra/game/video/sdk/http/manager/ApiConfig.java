/*
 * The keys of HOST_MAP are host names, and each value is one fallback host name;
 * NewRefereeManager.initHosts turns each pair into a NewApiHost.
 */
package com.talvetra.game.video.sdk.http.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * The video SDK's servers, and the fallback name of each host before the referee's list arrives.
 */
public class ApiConfig {
	public static final String BASE_URL = "https://game-api.example";

	@SuppressWarnings("serial")
	public static final Map<String, String> HOST_MAP = new HashMap<String, String>() {
		{
			put("game-api.example", "game-api-b.example");
			put(RefereeService.REFEREE_HOST, "referee-b.example");
		}
	};
}
