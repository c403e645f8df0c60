/*
 * Receives a request's result, its failure together with an error code, or its cancellation.
 */
package com.talletra.http;

/** http请求返回接口(包括成功回调和失败回调) */
public interface HttpCallBack<T> {
	void doSucess(T result, String ... msgs);

	void doFailure(Exception exception, int code);

	void doCancel();
}
