/*
 * Uploads a local file with an HTTP PUT, on a new background thread for each call, and reports
 * back on the given activity's UI thread. The request uses HttpRequester's 15-second timeouts and
 * its status check, so any status other than 200 counts as a failure.
 */
package com.talvetra.game.video.sdk;

import android.app.Activity;
import android.app.Application;

import com.talletra.http.HttpRequester;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Uploads a recorded video to the object store: a PUT of the file into the bucket. The file's
 * URL, or the failure, is answered on the activity's UI thread.
 */
public class OssUploader {
	private static final String STORE_URL = "https://video-store.example/";
	private static final OssUploader instance = new OssUploader();
	private Application application;

	public static OssUploader getInstance() {
		return instance;
	}

	public void init(Application application) {
		this.application = application;
	}

	public void uploadFile(final String bucketName, final String objectName, final String filePath,
			final GameVideoSdkCallback callback, final Activity activity) {
		new Thread() {
			@Override
			public void run() {
				// bucketName and objectName are joined into the path as given, without encoding.
				final String url = STORE_URL + bucketName + "/" + objectName;
				try {
					HttpURLConnection conn = HttpRequester.open(url, null);
					conn.setRequestMethod("PUT");
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					InputStream in = new FileInputStream(filePath);
					HttpRequester.copy(in, out);
					in.close();
					out.close();
					// read sends nothing new: it checks for status 200, reads the body and
					// disconnects, and throws MDKHttpStatusException for any other status.
					HttpRequester.read(conn);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.doSucess(url);
						}
					});
				} catch (final Exception e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onFail(e);
						}
					});
				}
			}
		}.start();
	}
}
