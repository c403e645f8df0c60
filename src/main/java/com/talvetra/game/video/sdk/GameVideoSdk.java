/*
 * Process-wide singleton that sets up video recording and launches the recorder screen. init keeps
 * the app id in memory and in shared preferences, sets the video cache path under the public DCIM
 * directory, initializes VCamera, starts AssertService and sets up the upload component.
 * startRecord stores the callback that getRecordCallBack returns, then starts
 * MediaRecorderNativeActivity with the recording settings as intent extras.
 */
package com.talvetra.game.video.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.yixia.camera.demo.service.AssertService;
import com.yixia.weibo.sdk.VCamera;
import com.yixia.weibo.sdk.util.DeviceUtils;
import com.yixia.weibo.sdk.util.Log;

import java.io.File;

public class GameVideoSdk {
	private String appId;
	private GameVideoSdkCallback recordCallback = null;

	public static GameVideoSdk getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * The instance is built when getInstance first loads this holder, and JVM class initialization
	 * makes that creation happen once.
	 */
	private static class SingletonHolder {
		static GameVideoSdk instance = new GameVideoSdk();
	}

	private GameVideoSdk() {

	}

	public void init(String cacheDirectory, String appId, Application application) {
		this.appId = appId;
		SDKKit.defaultkit().init(application.getApplicationContext());
		SharedPrefsUtil.saveValue(application.getApplicationContext(), "appid", appId);

		File externalPathFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// On ZTE devices with no DCIM directory, /sdcard/ in the path becomes /sdcard-ext/; in
		// every other case the cache goes to DCIM/cacheDirectory.
		if (DeviceUtils.isZte()) {
			if (externalPathFile.exists()) {
				VCamera.setVideoCachePath(externalPathFile + "/" + cacheDirectory);
			} else {
				VCamera.setVideoCachePath(externalPathFile.getPath().replace("/sdcard/", "/sdcard-ext/") + cacheDirectory);
			}
		} else {
			VCamera.setVideoCachePath(externalPathFile + "/" + cacheDirectory);
		}
		VCamera.setDebugMode(true);
		VCamera.initialize(application);
		application.getApplicationContext().startService(new Intent(application, AssertService.class));
		OssUploader.getInstance().init(application);
		Log.i("GAME_VIDEO", "version = 1.0.2");
	}

	public GameVideoSdkCallback getRecordCallBack() {
		return recordCallback;
	}

	/**
	 * Uses the id set by init in this process, else the copy init saved to shared preferences,
	 * else null.
	 */
	public String getAppid(Activity activity) {

		if (this.appId != null) {
			return this.appId;
		}
		return SharedPrefsUtil.getValue(activity, "appid", null);
	}

	public void startRecord(String bucketName, int maxTime, String userId, String externalParam,
			CameraType cameraType, GameVideoSdkCallback callback, Activity activity) {
		// Only one callback is held, so a later startRecord replaces an earlier one.
		recordCallback = callback;
		Intent intent = new Intent(activity, MediaRecorderNativeActivity.class);
		intent.putExtra("bucket_name", bucketName);
		intent.putExtra("max_time", maxTime);
		intent.putExtra("user_id", userId);
		intent.putExtra("external_param", externalParam);
		intent.putExtra("camera_type", cameraType.getFlag());
		activity.startActivity(intent);
	}
}
