/*
 * Base for response callbacks. processResponse reads the status, picks the body stream, buffers
 * the whole body, and dispatches to one of the two status-bearing abstract methods. Subclasses
 * must implement all three outcomes, and may override the empty onStart and onFinish hooks.
 */
package com.torbenix.ejoysdk.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Reads a response's status, headers and body: a 2xx status goes to onSuccess, any other to
 * onFailure; a request that got no response goes to onFailure(Throwable).
 */
public abstract class HttpResponseHandler {

    /**
     * Empty by default, so a subclass overrides only the hooks it needs.
     */
    public void onStart(HttpURLConnection connection) {
    }

    public void onFinish(HttpURLConnection connection) {
    }

    public void processResponse(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request if it has not been sent, and throws IOException when
        // no response arrives.
        int status = connection.getResponseCode();
        // The range is half-open. 200 and 204 succeed, while 199, 301 and 304 go to onFailure.
        boolean success = status >= 200 && status < 300;
        // For failures the error stream is read. It is null when the server sent no body, and read
        // then gives an empty array.
        byte[] body = read(success ? connection.getInputStream() : connection.getErrorStream());
        if (success) {
            onSuccess(status, connection.getHeaderFields(), body);
        } else {
            onFailure(status, connection.getHeaderFields(), body);
        }
    }

    /**
     * Buffers the whole body in memory, 4096 bytes at a time, and closes the stream after the last
     * read. A null stream gives a zero-length array rather than null.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
        }
        return out.toByteArray();
    }

    public abstract void onSuccess(int statusCode, Map<String, List<String>> headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Map<String, List<String>> headers, byte[] responseBody);

    /**
     * Receives the error of a request that got no response at all, as opposed to a non-2xx one.
     */
    public abstract void onFailure(Throwable error);
}
