package com.talletra.http;

import java.io.IOException;
import java.util.Collections;

public class URLProcessUtil {

	/**
	 * Adds name=value to the URL's query, the value URL-encoded.
	 */
	public static String appendParameter(String url, String name, String value) {
		try {
			return url + (url.contains("?") ? "&" : "?")
					+ HttpRequester.encode(Collections.singletonMap(name, value));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
