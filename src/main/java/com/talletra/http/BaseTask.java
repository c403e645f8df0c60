/*
 * Runs a subclass's executeTask on a background thread and routes the outcome to hooks on the UI
 * thread. doInBackground captures either the returned value or the thrown exception in an
 * AsyncResult. onPostExecute then calls onTaskFinish before onTaskSuccess or onTaskError, so
 * cleanup runs first in both cases. The default error hook prints the stack trace and shows the
 * exception message, or a fallback text, as a short toast.
 */
package com.talletra.http;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.talletra.sdk.utils.StringUtils;

@SuppressWarnings({ "unchecked", "rawtypes" })
public abstract class BaseTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, AsyncResult<Result>> {
    private Context context = null;

    public BaseTask(Context context) {
        super();
        this.context = context;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void executeTaskPool() {
        // From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor is
        // chosen to let tasks run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            this.execute();
        }
    }

    @Override
    protected final AsyncResult<Result> doInBackground(Params... params) {
        AsyncResult<Result> result = new AsyncResult<Result>();
        try {
            result.result = executeTask(params);
        } catch (Exception e) {
            result.exception = e;
        }
        return result;
    }

    // Any exception thrown here reaches onTaskError instead of escaping the worker thread.
    protected abstract Result executeTask(Params... params) throws Exception;

    @Override
    protected final void onPostExecute(AsyncResult<Result> result) {
        this.onTaskFinish();
        if (result.exception == null) {
            this.onTaskSuccess(result.result);
        } else {
            this.onTaskError(result.exception);
        }
    }

    @Override
    protected final void onPreExecute() {
        this.onPreTask();
    }

    protected void onPreTask() {

    }

    protected void onTaskSuccess(Result result) {

    }

    protected void onTaskFinish() {

    }

    protected void onTaskError(Exception e) {
        if (e != null) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(e.getMessage())) {
                toast(e.getMessage());
            } else {
                toast("请求失败，请重试");
            }
        }
    }

    public void toast(String message) {
        if (getContext() != null) {
            if (!StringUtils.isEmpty(message)) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public Context getContext() {
        return context;
    }

    // Cancels with interruption; AsyncTask then skips onPostExecute, so none of the finish,
    // success or error hooks run.
    public void killAsynctask() {
        if (!this.isCancelled()) {
            this.cancel(true);
        }
    }
}
