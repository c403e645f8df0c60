/*
 * Builds HttpURLConnection requests in steps that callers can also run one at a time. open sets
 * the timeouts and headers, writeForm or requestGet sends the request, and read checks for status
 * 200, returns the whole body and disconnects. post and get chain these steps, while
 * LegacyHttpClient and NewHttpClient call them separately so they can swap hosts in between.
 * encode makes the URL-encoded text used for both form bodies and query strings.
 */
package com.talletra.http;

import com.talletra.exception.MDKHttpStatusException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP requests: a form post (multipart when files come along) and a get with parameters. A
 * status other than 200 throws MDKHttpStatusException.
 */
public class HttpRequester {
	/**
	 * Separates multipart parts: each part starts with two dashes and this text, and the body ends
	 * with it followed by two more dashes.
	 */
	private static final String BOUNDARY = "----TalletraFormBoundary";
	/**
	 * Milliseconds, used for both connecting and reading, so a stalled server fails after 15
	 * seconds on either.
	 */
	private static final int TIMEOUT = 15000;

	public static byte[] post(String url, Map<String, String> formData, FormFile[] files,
			Map<String, String> header) throws Exception {
		HttpURLConnection conn = open(url, header);
		writeForm(conn, formData, files);
		return read(conn);
	}

	/**
	 * Posts the form on the connection: URL-encoded, or multipart when files come along.
	 */
	public static void writeForm(HttpURLConnection conn, Map<String, String> formData, FormFile[] files)
			throws IOException {
		// The method and doOutput must be set before getOutputStream, which starts sending the
		// request.
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		DataOutputStream out;
		if (files == null || files.length == 0) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			out = new DataOutputStream(conn.getOutputStream());
			// A null or empty formData makes encode return an empty string, so the body is empty.
			out.write(encode(formData).getBytes("UTF-8"));
		} else {
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			out = new DataOutputStream(conn.getOutputStream());
			// Text fields come first, one part each, and their values are written as raw UTF-8,
			// not URL-encoded.
			if (formData != null) {
				for (Map.Entry<String, String> entry : formData.entrySet()) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			for (FormFile file : files) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getParameterName()
						+ "\"; filename=\"" + file.getFile().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// Each file is streamed through copy rather than loaded whole, and its stream is
				// closed even when copying fails.
				InputStream in = new FileInputStream(file.getFile());
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				// The CRLF ends the file's bytes, so the next boundary line starts on its own
				// line.
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		}
		// Closing the stream only ends the body; the response is not read until read or
		// getResponseCode is called.
		out.flush();
		out.close();
	}

	public static byte[] get(String url, Map<String, String> params, Map<String, String> header) throws Exception {
		return read(requestGet(url, params, header));
	}

	/**
	 * The open connection of a get, its status checked; the caller reads and disconnects it.
	 */
	public static HttpURLConnection requestGet(String url, Map<String, String> params,
			Map<String, String> header) throws Exception {
		if (params != null && !params.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + encode(params);
		}
		HttpURLConnection conn = open(url, header);
		conn.setRequestMethod("GET");
		// getResponseCode sends the request, so a status other than 200 disconnects and throws
		// before the caller gets the connection.
		checkStatus(conn);
		return conn;
	}

	public static HttpURLConnection open(String url, Map<String, String> header) throws IOException {
		// Nothing is sent yet, so headers can still change; writeForm later replaces any
		// Content-Type the caller gave.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (header != null) {
			for (Map.Entry<String, String> entry : header.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		return conn;
	}

	private static void checkStatus(HttpURLConnection conn) throws IOException, MDKHttpStatusException {
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new MDKHttpStatusException(status);
		}
	}

	/**
	 * The body of a 200 answer; the connection is closed after.
	 */
	public static byte[] read(HttpURLConnection conn) throws Exception {
		// The finally disconnects on every path, including a bad status or a failed read; checking
		// a connection that requestGet already checked reads the same status again.
		try {
			checkStatus(conn);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, out);
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		// Reads up to 4096 bytes at a time until the end of the stream; neither stream is closed
		// here.
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	public static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// For example, {a=1, b=x y} gives a=1&b=x+y in the map's iteration order; a null value
			// is sent empty, and a null map gives an empty string.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}
}
