/*
 * Opens a modal for a Lua async call, passing the title, the "option" object as text and the cbid
 * to ModalOpener. Missing fields are only logged.
 */
package com.torbenix.ejoysdk;

import com.torbenix.ejoysdk.modal.ModalOpener;

import org.json.JSONObject;

public class EjoyModal {
    public static void open(final int cbid, JSONObject json, byte[] chunk) {
		try {
			String title = json.getString("title");
			String optionString = json.getJSONObject("option").toString();
			ModalOpener.open(LuaVM.getInstance().getCtx(), cbid, title, optionString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
