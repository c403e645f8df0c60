/*
 * Maps a page URL to the injection item for its host, using a JSON object parsed once at
 * construction.
 */
package com.torbenix.ejoysdk.browser;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pages the browser's script bridge serves: the injection JSON names each domain with its
 * item, e.g. {"game-api.example": {"startupData": {...}}}.
 */
public class BrowserInjection {
	private JSONObject domains = new JSONObject();

	public BrowserInjection(String json) {
		try {
			// Unparseable JSON keeps the empty object, so every later lookup returns null.
			domains = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The item of the page's domain, or null for a page the injection does not cover. */
	public JSONObject getItemByUrl(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		return host == null ? null : domains.optJSONObject(host);
	}
}
