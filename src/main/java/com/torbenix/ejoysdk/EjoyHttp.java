/*
 * Sends HTTP GET and POST requests for Lua async calls and routes each outcome back to Lua under
 * the caller's callback id. The url and params come from the call's JSON, and one shared
 * AsyncHttpClient sends the request. An EjoyHttpHandler bound to the cbid turns the status and
 * headers into a JSON object. LuaCall.onAsyncCallResponse then delivers that object along with the
 * raw response body.
 */
package com.torbenix.ejoysdk;

import com.torbenix.ejoysdk.http.AsyncHttpClient;
import com.torbenix.ejoysdk.http.HttpRequestMethod;
import com.torbenix.ejoysdk.http.HttpResponseHandler;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EjoyHttp {
    public static void get(final int cbid, JSONObject json, byte[] chunk) {
		AsyncHttpClient client = getConfigedClient();
		String url = json.optString("url");
		JSONObject params = json.optJSONObject("params");

		// The chunk is not handed to the client for GET.
		client.request(HttpRequestMethod.GET, url, params, null, new EjoyHttpHandler(cbid));
	}

	public static void post(final int cbid, JSONObject json, byte[] chunk) {
		AsyncHttpClient client = getConfigedClient();
		String url = json.optString("url");
		JSONObject params = json.optJSONObject("params");
		// POST hands the chunk to the client alongside the params.
		client.request(HttpRequestMethod.POST, url, params, chunk, new EjoyHttpHandler(cbid));
	}

	/**
	 * Keeps only the first value of each header. An entry with an empty list or a failing put is
	 * skipped, and null headers give an empty object. Example: {"Set-Cookie": [a, b]} becomes
	 * {"Set-Cookie": a}.
	 */
	private static JSONObject headersToJson(Map<String, List<String>> headers) {
		JSONObject ret = new JSONObject();
		if(headers != null) {
			for(Map.Entry<String, List<String>> entry : headers.entrySet()) {
				try {
					ret.put(entry.getKey(), entry.getValue().get(0));
				} catch (Exception e) {
				}
			}
		}

		return ret;
	}

	private static AsyncHttpClient clientInstance = null;
	/**
	 * Creates the client lazily on first use, and every later request reuses it.
	 */
	private static AsyncHttpClient getConfigedClient() {
		if (clientInstance == null) {
			clientInstance = new AsyncHttpClient();
		}
		return clientInstance;
	}

	static class EjoyHttpHandler extends HttpResponseHandler {
		private int cbid;

		public EjoyHttpHandler(int cbid) {
			this.cbid = cbid;
		}

		@Override
		public void onSuccess(int statusCode, Map<String, List<String>> headers, byte[] responseBody) {
			try {
				JSONObject resp = new JSONObject();
				resp.put("status", statusCode);
				resp.put("headers", headersToJson(headers));
				LuaCall.onAsyncCallResponse(cbid, resp, responseBody);
			} catch (JSONException e) {

			}
		}

		@Override
		public void onFailure(int statusCode, Map<String, List<String>> headers, byte[] responseBody) {
			try {
				JSONObject resp = new JSONObject();
				resp.put("status", statusCode);
				resp.put("headers", headersToJson(headers));
				LuaCall.onAsyncCallResponse(cbid, resp, responseBody);
			} catch (JSONException e) {

			}
		}

		/**
		 * A transport error with no HTTP response is reported as status 0, with no headers and a
		 * null body.
		 */
		@Override
		public void onFailure(Throwable error) {
			try {
				JSONObject resp = new JSONObject();
				resp.put("status", 0);
				LuaCall.onAsyncCallResponse(cbid, resp, null);
			} catch (JSONException e) {

			}
		}
    }
}
