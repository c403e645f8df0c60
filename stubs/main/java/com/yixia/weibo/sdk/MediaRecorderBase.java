package com.yixia.weibo.sdk;

import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.View;

import com.yixia.weibo.sdk.model.MediaObject;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for Yixia's recorder SDK (not served), for the camera device and its native recorder:
 * a part runs from startRecord to stopRecord; encoding writes the output file, one line a part,
 * and tells the encode listener.
 */
public abstract class MediaRecorderBase {
	public interface OnEncodeListener {
		void onEncodeStart();

		void onEncodeProgress(int progress);

		void onEncodeError();

		void onEncodeComplete();
	}

	public interface OnErrorListener {
		void onVideoError(int what, int extra);

		void onAudioError(int what, String message);
	}

	public interface OnPreparedListener {
		void onPrepared();
	}

	private OnEncodeListener encodeListener;
	private MediaObject mediaObject;
	private MediaObject.MediaPart currentPart;
	private boolean frontCamera;

	/** Whether the device has a camera facing the user. */
	public static boolean isSupportFrontCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return true;
			}
		}
		return false;
	}

	public void setOnErrorListener(OnErrorListener listener) {
	}

	public void setOnEncodeListener(OnEncodeListener listener) {
		this.encodeListener = listener;
	}

	public MediaObject setOutputDirectory(String key, String path) {
		mediaObject = new MediaObject(key, path);
		return mediaObject;
	}

	public void setOnSurfaveViewTouchListener(View view) {
	}

	public void setSurfaceHolder(SurfaceHolder holder) {
	}

	public void prepare() {
	}

	public void release() {
	}

	public boolean isFrontCamera() {
		return frontCamera;
	}

	public void switchCamera() {
		frontCamera = !frontCamera;
	}

	public void toggleFlashMode() {
	}

	public MediaObject.MediaPart startRecord() {
		currentPart = new MediaObject.MediaPart();
		currentPart.startTime = SystemClock.uptimeMillis();
		mediaObject.parts.add(currentPart);
		return currentPart;
	}

	public void stopRecord() {
		if (currentPart != null) {
			currentPart.endTime = SystemClock.uptimeMillis();
			currentPart = null;
		}
	}

	/**
	 * Runs at once on the caller's thread and never calls onEncodeProgress; the file it writes is
	 * text, where the SDK encodes the parts into a video.
	 */
	public void startEncoding() {
		encodeListener.onEncodeStart();
		try {
			FileOutputStream out = new FileOutputStream(mediaObject.getOutputTempVideoPath());
			for (MediaObject.MediaPart part : mediaObject.parts) {
				out.write(("part " + part.getDuration() + " ms\n").getBytes("UTF-8"));
			}
			out.close();
			encodeListener.onEncodeComplete();
		} catch (IOException e) {
			encodeListener.onEncodeError();
		}
	}
}
