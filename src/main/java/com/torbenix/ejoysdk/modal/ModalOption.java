/*
 * Parses the modal's option JSON. message and buttons never end up null.
 */
package com.torbenix.ejoysdk.modal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The modal's option JSON: {"message": text, "buttons": [labels]}.
 */
public class ModalOption {
	public String message = "";
	public String[] buttons = new String[0];

	public ModalOption(String json) {
		try {
			JSONObject option = new JSONObject(json);
			// optString gives "" when "message" is absent.
			message = option.optString("message");
			JSONArray labels = option.optJSONArray("buttons");
			// If "buttons" is missing or not an array, the empty array stays, so the dialog gets
			// zero buttons.
			if (labels != null) {
				buttons = new String[labels.length()];
				for (int i = 0; i < labels.length(); i++) {
					buttons[i] = labels.optString(i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
