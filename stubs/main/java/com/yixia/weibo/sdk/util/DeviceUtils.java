package com.yixia.weibo.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Stand-in for Yixia's recorder SDK (not served): what the device is and has. */
public class DeviceUtils {

	public static boolean isZte() {
		return Build.MANUFACTURER.toLowerCase().contains("zte");
	}

	public static boolean isSupportCameraLedFlash(PackageManager pm) {
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
