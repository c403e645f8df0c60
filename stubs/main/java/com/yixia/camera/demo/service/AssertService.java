package com.yixia.camera.demo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for Yixia's recorder demo (not served): the service that unpacks its filter assets; there are none here. */
public class AssertService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
