/*
 * Both request forms go through send. send rewrites the URL's host to the ApiHost's current
 * address, opens the connection and registers it with RefereeService. It then reports the
 * connection removed with 1 after a good read, or with 2 after any failure, and rethrows that
 * failure.
 */
package com.talvetra.game.video.sdk.http.manager;

import com.talletra.http.FormFile;
import com.talletra.http.HttpRequester;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Requests of the old strategy: each goes to its host's current address, and its connection is
 * reported to RefereeService, which counts the host's failures.
 */
public class LegacyHttpClient {

	/** A form post. */
	public static byte[] request(String url, Map<String, String> formData, FormFile[] files,
			Map<String, String> headers) throws Exception {
		return send(url, null, formData, files, headers);
	}

	/** A get with parameters. */
	public static byte[] request(String url, Map<String, String> params, Map<String, String> headers)
			throws Exception {
		return send(url, params, null, null, headers);
	}

	private static byte[] send(String url, Map<String, String> params, Map<String, String> formData,
			FormFile[] files, Map<String, String> headers) throws Exception {
		String host = new URL(url).getHost();
		ApiHost apiHost = RefereeService.getInstance().getApiHost(host);
		if (apiHost != null) {
			// A host that RefereeService does not know keeps its URL unchanged, and its connection
			// is registered with a null ApiHost.
			url = url.replaceFirst("//" + host, "//" + apiHost.getCurrentHost());
		}
		if (params != null && !params.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + HttpRequester.encode(params);
		}
		HttpURLConnection conn = HttpRequester.open(url, headers);
		RefereeService.getInstance().addActiveConnection(conn, apiHost);
		try {
			// A get writes no body, so HttpURLConnection sends GET, its default method.
			if (formData != null) {
				HttpRequester.writeForm(conn, formData, files);
			}
			byte[] result = HttpRequester.read(conn);
			RefereeService.getInstance().removeActiveConnection(conn, 1);
			return result;
		} catch (Exception e) {
			RefereeService.getInstance().removeActiveConnection(conn, 2);
			throw e;
		}
	}
}
