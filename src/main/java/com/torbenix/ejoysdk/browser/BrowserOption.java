/*
 * Parses the browser's option JSON into public fields that keep their defaults for any key that is
 * absent or unreadable.
 */
package com.torbenix.ejoysdk.browser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The browser's option JSON: place and size in pixels (negative: centred, full screen), whether
 * to dim behind it and whether a touch outside closes it.
 */
public class BrowserOption {
	public int x = -1;
	public int y = -1;
	public int width = -1;
	public int height = -1;
	public boolean dimBehind = true;
	public boolean canceledOnTouchOutside = false;

	public BrowserOption(String json) {
		try {
			JSONObject option = new JSONObject(json);
			// Each opt call falls back to the field's current value. With {"width":300}, only
			// width changes, and x, y and height stay -1.
			x = option.optInt("x", x);
			y = option.optInt("y", y);
			width = option.optInt("width", width);
			height = option.optInt("height", height);
			dimBehind = option.optBoolean("dimBehind", dimBehind);
			canceledOnTouchOutside = option.optBoolean("canceledOnTouchOutside", canceledOnTouchOutside);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
