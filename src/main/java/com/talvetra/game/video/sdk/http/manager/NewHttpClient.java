/*
 * Each request tries the original URL first, then the same URL on each fallback that
 * NewRefereeManager knows, opening a new connection for each try. The first 200 answer is
 * returned, and if every try fails the last failure is thrown.
 */
package com.talvetra.game.video.sdk.http.manager;

import com.talletra.http.FormFile;
import com.talletra.http.HttpRequester;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Requests of the new strategy: when the host fails (no answer, or an error status), the same
 * request goes to each of its fallback addresses in turn.
 */
public class NewHttpClient {

	/** A form post. */
	public static byte[] request(String url, Map<String, String> formData, FormFile[] files,
			Map<String, String> headers) throws Exception {
		Exception failure = null;
		for (String candidate : candidates(url)) {
			try {
				HttpURLConnection conn = HttpRequester.open(candidate, headers);
				// The form and any files are written again in full on each try, because each try
				// has a fresh connection.
				HttpRequester.writeForm(conn, formData, files);
				return HttpRequester.read(conn);
			} catch (Exception e) {
				failure = e;
			}
		}
		// candidates always holds at least the original URL, so failure is set by the time this
		// line is reached.
		throw failure;
	}

	/** A get with parameters. */
	public static byte[] request(String url, Map<String, String> params, Map<String, String> headers)
			throws Exception {
		Exception failure = null;
		for (String candidate : candidates(url)) {
			try {
				return HttpRequester.get(candidate, params, headers);
			} catch (Exception e) {
				failure = e;
			}
		}
		throw failure;
	}

	public static HttpURLConnection openConnection(String url, Map<String, String> params,
			Map<String, String> headers) throws Exception {
		// No fallbacks are tried here: the connection goes straight to the URL and, once its
		// status is 200, the caller must read and disconnect it.
		return HttpRequester.requestGet(url, params, headers);
	}

	/** The URL, then the same URL on each fallback address of its host. */
	private static List<String> candidates(String url) throws IOException {
		List<String> urls = new ArrayList<String>();
		urls.add(url);
		String host = new URL(url).getHost();
		NewApiHost apiHost = NewRefereeManager.getInstance().getHost(host);
		if (apiHost != null && apiHost.getTempArray() != null) {
			for (IpHost ipHost : apiHost.getTempArray()) {
				urls.add(url.replaceFirst("//" + host, "//" + ipHost.ip));
			}
		}
		return urls;
	}
}
