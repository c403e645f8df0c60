/*
 * Wraps the parameter map that ChannelSDK.init loads; the map is kept as given, not copied.
 */
package com.talletra.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK parameters, read from the assets.
 */
public class SDKConfigData {
	private Map<String, String> configs;

	public SDKConfigData(Map<String, String> configs) {
		// A null map becomes an empty one, so getString returns null for any key instead of
		// throwing.
		this.configs = configs == null ? new HashMap<String, String>() : configs;
	}

	public String getString(String key) {
		return configs.get(key);
	}

	/**
	 * 0 when the key is missing or not a number.
	 */
	public int getInt(String key) {
		try {
			return Integer.parseInt(configs.get(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
