package com.yixia.weibo.sdk.model;

import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Yixia's recorder SDK (not served): one recording, made of parts in its own folder.
 * A part's time runs from its start to its stop (to now while it records).
 */
public class MediaObject {
	/** One pressed stretch of recording. */
	public static class MediaPart {
		public long startTime;
		public long endTime;

		public int getDuration() {
			return (int) ((endTime > 0 ? endTime : SystemClock.uptimeMillis()) - startTime);
		}
	}

	private final String key;
	private final File directory;
	public final List<MediaPart> parts = new ArrayList<MediaPart>();

	public MediaObject(String key, String path) {
		this.key = key;
		this.directory = new File(path);
		directory.mkdirs();
	}

	public int getDuration() {
		int duration = 0;
		for (MediaPart part : parts) {
			duration += part.getDuration();
		}
		return duration;
	}

	/** The recorder screen keeps recordings under the limit itself. */
	public void setMaxDuration(int maxDuration) {
	}

	public String getOutputTempVideoPath() {
		return new File(directory, key + ".mp4").getPath();
	}

	/** Removes the recording's folder and its files. */
	public void delete() {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		directory.delete();
	}
}
