/*
 * Reports a request's outcome: success with data, failure with an error type, or cancellation.
 */
package com.talvetra.game.video.sdk.http;

/**
 * 封装请求链接的回调接口。
 */
public interface HttpCallBack<T> {
	void doSucess(T data, String... str);

	void doFailure(Exception error, int errorType);

	void doCancel();
}
