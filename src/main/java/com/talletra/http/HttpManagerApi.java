/*
 * Singleton that posts form parameters to a url off the main thread and hands the response string
 * to an HttpCallBack. getResponseFromApi starts an HttpTask, whose background step calls the
 * inherited doPost. When the task completes, it passes the stored result to doSucess, or maps the
 * exception to doFailure with an error code.
 */
package com.talletra.http;

import android.content.Context;

import com.talletra.exception.MDKException;

import java.util.Map;

public class HttpManagerApi extends BaseAPI {

	private HttpManagerApi() {

	}

	/**
	 * Holder idiom: the instance is created on the first getInstance call, and class
	 * initialization makes that happen only once.
	 */
	private static class HolderClass {
		private static final HttpManagerApi instance = new HttpManagerApi();
	}

	public static HttpManagerApi getInstance() {
		return HolderClass.instance;
	}

	public void getResponseFromApi(Map<String, String> map, String url,
			HttpCallBack<String> callback, Context context) {
		new HttpTask<String>(callback, map, url, context).executeTaskPool();
	}

	private String getResponseFromApiClose(Map<String, String> map, String url)throws MDKException {
		return doPost(url, map);
	}

	private class HttpTask<T> extends BaseTask<Object, Object, Void> {

		Map<String, String> map;
		String url;
		T result = null;
		HttpCallBack<T> callBack = null;

		public HttpTask(Context context) {
			super(context);
		}

		public HttpTask(HttpCallBack<T> callBack, Map<String, String> map,
				String url, Context context) {
			super(context);
			this.callBack = callBack;
			this.map = map;
			this.url = url;
		}

		@Override
		protected void onPreTask() {
			super.onPreTask();
		}

		@Override
		protected Void executeTask(Object... params) throws Exception {
			// Kept in a field because the task's own result type is Void; onTaskSuccess reads it
			// back on the main thread.
			result = (T) getResponseFromApiClose(map, url);
			return null;

		}

		@Override
		protected void onTaskSuccess(Void params) {
			if (callBack != null) {
				HttpManagerApi.this.log.i("result2  = " + String.valueOf(result));
				callBack.doSucess(result);
			}
		}

		@Override
		protected void onTaskError(Exception e) {
			super.onTaskError(e);
			HttpManagerApi.this.log.i("失败====");
			if (callBack != null) {
				// MDKException carries its own error code; any other exception is reported with
				// -1.
				if (e instanceof MDKException) {
					MDKException temp = (MDKException) e;
					callBack.doFailure(temp, temp.getErrorCode());
				} else {
					callBack.doFailure(e, -1);
				}
			}
		}

		@Override
		protected void onTaskFinish() {
			super.onTaskFinish();
		}
	}

}
