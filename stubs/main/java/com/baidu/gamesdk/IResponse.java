package com.baidu.gamesdk;

/** Stand-in for the Baidu game SDK (not served): the answer of one of its calls. */
public interface IResponse<T> {
	void onResponse(int resultCode, String resultDesc, T extraData);
}
