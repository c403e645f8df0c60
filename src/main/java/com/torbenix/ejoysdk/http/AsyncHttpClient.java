/*
 * Turns HttpClient's request into a fire-and-forget call that returns at once and performs the
 * inherited request on a pool thread.
 */
package com.torbenix.ejoysdk.http;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request off the calling thread; the handler is called on the request's thread.
 */
public class AsyncHttpClient extends HttpClient {
    /**
     * A cached pool starts a new thread whenever none is idle, so concurrent requests never wait
     * for one another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public void request(final HttpRequestMethod method, final String url, final JSONObject params,
                        final byte[] content, final HttpResponseHandler handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The qualified super call reaches HttpClient's own request; a plain request()
                // here would re-enter this override and submit again without end.
                AsyncHttpClient.super.request(method, url, params, content, handler);
            }
        });
    }
}
