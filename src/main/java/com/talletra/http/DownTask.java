/*
 * Wraps AsyncTask so subclasses implement executeTask and get either onTaskSuccess or onTaskError
 * on the main thread, instead of handling exceptions themselves. doInBackground catches any
 * Exception into an AsyncResult. onPostExecute calls onTaskFinish first, then picks the hook by
 * whether an exception was stored. Errors are shown as a toast through the stored context.
 */
package com.talletra.http;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.talletra.sdk.utils.StringUtils;

public abstract class DownTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, AsyncResult<Result>> {

	private Context context = null;

	public DownTask(Context c) {
		context = c;
	}

	/**
	 * 执行Task，若sdk版本大于等于11采用AsyncTask.THREAD_POOL_EXECUTOR执行，否则采用默认线程池
	 * */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void executeTaskPool() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			execute();
	}

	@Override
	protected final AsyncResult<Result> doInBackground(Params... params) {
		AsyncResult<Result> result = new AsyncResult<Result>();
		try {
			result.result = executeTask(params);
		} catch (Exception e) {
			// A failing task still returns normally with exception set, so onPostExecute always
			// gets a result unless the task was cancelled.
			result.exception = e;
		}
		return result;
	}

	@Override
	protected final void onPostExecute(AsyncResult<Result> result) {
		// onTaskFinish runs before the success or error hook, for both outcomes.
		onTaskFinish();
		if (result.exception == null) {
			this.onTaskSuccess(result.result);
		} else {
			this.onTaskError(result.exception);
		}
	}

	@Override
	protected final void onPreExecute() {
		onPreTask();
	}

	/**
	 * task执行前操作
	 */
	protected void onPreTask() {

	}

	/**
	 * 更新进度
	 * 
	 * @param result
	 */
	protected void updateProgress(Progress result) {
		// publishProgress is protected final in AsyncTask. This wrapper lets classes in this
		// package, such as DownLoadHttpManager, report progress; onProgressUpdate then receives
		// the value on the main thread.
		publishProgress(result);
	}

	/** 处理执行 */
	protected abstract Result executeTask(Params... params) throws Exception;

	/**
	 * 任务执行成功操作
	 * 
	 * @param result
	 */
	protected void onTaskSuccess(Result result) {
	}

	/**
	 * 任务执行失败操作
	 * 
	 * @param e
	 */
	protected void onTaskError(Exception e) {
		if (e != null) {
			e.printStackTrace();
			if (!StringUtils.isEmpty(e.getMessage()))
				toast(e.getMessage());
			else
				toast("请求失败，请重试");
		}
	}

	/** 弹出toast */
	public void toast(String text) {
		// Nothing is shown when no context was given or the text is empty.
		if (context != null && !StringUtils.isEmpty(text))
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * task执行后操作
	 */
	protected void onTaskFinish() {
	}

	public void killAsynctask() {
		if (!this.isCancelled())
			cancel(true);
	}

}
