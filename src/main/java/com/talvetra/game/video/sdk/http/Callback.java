/*
 * Generic single-method callback that receives one value of type T.
 */
package com.talvetra.game.video.sdk.http;

/**
 * 封装请求链接的回调接口。
 */
public interface Callback<T> {
    void callback(T t);
}
