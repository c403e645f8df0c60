/*
 * Performs one blocking HTTP request with HttpURLConnection and reports each stage to an
 * HttpResponseHandler. Per-call values in params override the static defaults for timeouts and
 * redirects, and headers come from the params "headers" object. The handler gets onStart after the
 * headers are set, then processResponse and onFinish, or onFailure on an IOException. The
 * connection is disconnected in the finally block on every path.
 */
package com.torbenix.ejoysdk.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;

import org.json.JSONObject;

abstract public class HttpClient {

    public final static String DEFAULT_USER_AGENT = "EjoySDK-http-client";
    /**
     * Timeouts are in milliseconds, so both defaults are 20 seconds.
     */
    static public int connectionTimeout = 20000;
    static public int dataRetrievalTimeout = 20000;
    static public boolean followRedirects = true;

    public void request(HttpRequestMethod method, String url, JSONObject params, byte[] content, HttpResponseHandler handler) {
        HttpURLConnection urlConnection = null;
        try {
            // A null params becomes an empty object, so every opt lookup below returns its
            // default.
            if (params == null) {
                params = new JSONObject();
            }
            URL url_item = new URL(url);
            urlConnection = (HttpURLConnection) url_item.openConnection();
            urlConnection.setConnectTimeout(params.optInt("connectionTimeout", connectionTimeout));
            urlConnection.setReadTimeout(params.optInt("dataRetrievalTimeout", dataRetrievalTimeout));
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(params.optBoolean("followRedirects", followRedirects));
            urlConnection.setRequestMethod(method.toString());
            urlConnection.setDoInput(true);
            JSONObject header = params.optJSONObject("headers");
            addHeaders(urlConnection, header);
            // onStart runs before any body is written, while the request can still be changed.
            handler.onStart(urlConnection);
            // Only POST and PUT send a body; a null body is sent as zero bytes with Content-Length
            // 0. The body's Content-Type comes from params "Content-Type", not from the headers
            // object.
            if (method == HttpRequestMethod.POST || method == HttpRequestMethod.PUT) {
                urlConnection.setDoOutput(true);
                if (content == null) {
                    content = new byte[0];
                }
                urlConnection.setRequestProperty("Content-Type", params.optString("Content-Type"));
                urlConnection.setRequestProperty("Content-Length", Long.toString(content.length));
                urlConnection.setFixedLengthStreamingMode(content.length);
                OutputStream os = urlConnection.getOutputStream();
                os.write(content);
            }
            handler.processResponse(urlConnection);
            handler.onFinish(urlConnection);

        } catch (IOException e) {
            handler.onFailure(e);

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Copies every header except Content-Type onto the connection and adds the default User-Agent
     * unless a key spelled exactly "User-Agent" is present.
     */
    private void addHeaders(URLConnection urlConnection, JSONObject headers) {
        boolean uaFlag = false;
        if (headers != null) {
            Iterator<String> it = headers.keys();
            while (it.hasNext()) {
                String name = it.next();
                String value = headers.optString(name);
                if (value != null && !name.equals("Content-Type")) {
                    // 'Content-Type' should only be used for request's body.
                    urlConnection.setRequestProperty(name, value);
                }
                if (name.equals("User-Agent")) {
                    uaFlag = true;
                }
            }
        }
        if (!uaFlag) {
            urlConnection.setRequestProperty("User-Agent", DEFAULT_USER_AGENT);
        }
    }
}
