/*
 * Names the HTTP methods that HttpClient's request accepts.
 */
package com.torbenix.ejoysdk.http;

public enum HttpRequestMethod {
    GET, POST, PUT
}
