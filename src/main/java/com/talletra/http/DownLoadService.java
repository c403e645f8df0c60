/*
 * Runs an app download as a started Android service, showing percent progress in a notification
 * and opening the installer for the finished file. onStartCommand reads the link, icon name and
 * app name from the intent, fills in the notification built in onCreate, and starts an
 * MDKDownLoadTask on the AsyncTask pool. The task writes to external storage through
 * DownLoadHttpManager and feeds progress back into the notification. Clearing the notification
 * sends a broadcast, and the registered receiver cancels the task and stops the service. The
 * isLoading flag, the static DOWNLOAD_PATH and the shared builder tie these steps together.
 */
package com.talletra.http;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.talletra.exception.MDKException;
import com.talletra.sdk.utils.Log4Android;
import com.talletra.sdk.utils.StringUtils;

import java.io.File;

public class DownLoadService extends Service {
	// 取消下载的广播action
	private static final String DOWNLOADRECEIVER = "com.talvetra.gamesdk.downloadcancle.receiver";
	private static final int NOTIFICATION_ID = 20;
	/**
	 * Link of the current download. onStartCommand sets it, and the task reads it on its
	 * background thread both to download and to rebuild the target File.
	 */
	private static String DOWNLOAD_PATH = "";
	private NotificationManager manager = null;
	private Binder serviceBinder = new DownLoadServiceBinder();
	/**
	 * True from the task's onPreTask until stop or destroy. It blocks a second start, and it makes
	 * late progress updates remove the notification.
	 */
	private boolean isLoading = false;
	private String iconName = "";
	private String appName = "";
	private NotificationCompat.Builder builder = null;
	private DownloadCancleReceiver mDownloadCancleReceiver ;
	private MDKDownLoadTask mdkDownLoadTask ;
	/** log输出 */
	private Log4Android log = new Log4Android("DownLoadService");

	@Override
	public void onCreate() {
		super.onCreate();
		builder = new NotificationCompat.Builder(getApplication());
		builder.setWhen(System.currentTimeMillis());
		PendingIntent pendingintent = PendingIntent.getActivity(this, 0,
				new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setContentIntent(pendingintent);
		// The delete intent fires when the user clears the notification and sends the cancel
		// broadcast that DownloadCancleReceiver handles.
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 0, new Intent(DOWNLOADRECEIVER),
				Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setDeleteIntent(deletePendingIntent);
		manager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		IntentFilter intentFilter = new IntentFilter(DOWNLOADRECEIVER);
		mDownloadCancleReceiver = new DownloadCancleReceiver();
		// Registered for the service's lifetime here and unregistered in stopMySelf.
		registerReceiver(mDownloadCancleReceiver, intentFilter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return serviceBinder;
	}

	@Override
	public void onDestroy() {
		isLoading = false;
		manager.cancel(NOTIFICATION_ID);
		super.onDestroy();
	}
	public void startDownLoad(String link){
		// Shows the notification before the task starts, so progress updates have a notification
		// to replace.
		manager.notify(NOTIFICATION_ID, builder.build());
		downLoadClient(link);
	}

	// 判断SD卡是否可以使用
	static boolean isExternalAvaliable() {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();
		// Only mounted, writable storage counts; read-only media gives false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}
		return mExternalStorageAvailable && mExternalStorageWriteable;
	}

	// 获得下载文件在SD卡上的存储位置
	private File getFile(String url) {
		if (!isExternalAvaliable()) {
			return null;
		}

		return new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile(), getFilePath(url));

	}

	// 返回待下载文件名或apk名字
	static String getFilePath(String url) {
		// Takes the substring from the last slash, slash included. A url with no slash makes
		// lastIndexOf return -1, and substring then throws.
		return url.substring(url.lastIndexOf("/"), url.length());
	}

	public void downloadsdk(String link, final DownTask<Object, Object, File> task)throws MDKException {
		File kBoxFile = getFile(link);
		// When storage is not writable, nothing is downloaded and no error is raised; executeTask
		// then returns a null file.
		if (kBoxFile != null) {
			DownLoadHttpManager dm = new DownLoadHttpManager();
			dm.downloadFile(link, kBoxFile, task);
		}
	}

	/** 启动下载任务 */
    private void downLoadClient(String link) {
		mdkDownLoadTask = new MDKDownLoadTask(getApplicationContext());
		// AsyncTask runs onPreExecute on the calling thread before handing off, so isLoading is
		// already true when onStartCommand returns.
		mdkDownLoadTask.executeTaskPool();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		if(!isLoading && intent != null){// 已在下载时不重复启动；被系统重启时没有intent，不下载
			DOWNLOAD_PATH = intent.getStringExtra("link");
			iconName = intent.getStringExtra("pics");
			// An empty pics extra falls back to the channel_ic_download drawable, which MResource
			// looks up by name.
			iconName = StringUtils.isEmpty(iconName)?"channel_ic_download":iconName ;
			appName = intent.getStringExtra("app_name");
			builder.setContentTitle(appName).setContentText("")
					.setSmallIcon(
							MResource.getIdByName(getApplicationContext(),
									"drawable", iconName));
			startDownLoad(DOWNLOAD_PATH);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	//注销广播，销毁本服务
	private void stopMySelf(){
		isLoading = false;
		stopSelf();
		// cancel(true) interrupts the worker, and the download loop returns at its next
		// isCancelled check. AsyncTask then skips onPostExecute, so neither onTaskSuccess nor
		// onTaskError runs.
		mdkDownLoadTask.cancel(true);
		unregisterReceiver(mDownloadCancleReceiver);
	}
	/** 下载文件并在通知栏显示进度，完成后打开安装界面 */
	private class MDKDownLoadTask extends DownTask<Object, Object, File> {
		public MDKDownLoadTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreTask() {
			isLoading = true;
			super.onPreTask();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if (isLoading) {
				if (values != null && values.length == 1) {
					// The progress value arrives as an Object and is parsed through its string
					// form, so an Integer 35 gives 35.
					int currentProgress = Integer.valueOf(String.valueOf(values[0]));
					if (currentProgress >= 0) {
						builder.setProgress(100, currentProgress, false);
						builder.setContentText(currentProgress + "%");
						manager.notify(NOTIFICATION_ID, builder.build());
					}
				}
			} else {
				// Updates that arrive after a stop remove the notification instead of redrawing
				// it.
				manager.cancel(NOTIFICATION_ID);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected File executeTask(Object... params) throws Exception {
			downloadsdk(DOWNLOAD_PATH, this);
			// The path the download wrote to, or null when external storage is not writable.
			File file = getFile(DOWNLOAD_PATH);
			return file;
		}

		@Override
		protected void onTaskSuccess(File result) {
			manager.cancel(NOTIFICATION_ID);
			// The service stops before the installer starts. The intent is launched from the
			// application context, which is why it needs the NEW_TASK flag.
			stopMySelf();
			if (result == null)
				return;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			final String type = "application/vnd.android.package-archive";
			intent.setDataAndType(Uri.fromFile(result), type);
			getContext().startActivity(intent);
		}

		@Override
		protected void onTaskError(Exception e) {
			// super shows the exception message as a toast, or a generic retry message when the
			// message is empty.
			super.onTaskError(e);
			isLoading = false;
			stopMySelf();
		}

		@Override
		protected void onTaskFinish() {
			super.onTaskFinish();
		}
	}
	/**
	 * Lets bound clients get the service instance and call startDownLoad or downloadsdk on it
	 * directly.
	 */
	public class DownLoadServiceBinder extends Binder{
		public DownLoadService getService(){
			return DownLoadService.this;
		}

	}
	private class DownloadCancleReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reacts only to the notification's delete broadcast.
			if(DOWNLOADRECEIVER.equals(action)){
				manager.cancel(NOTIFICATION_ID);
				stopMySelf();
			}
		}

	}
}
