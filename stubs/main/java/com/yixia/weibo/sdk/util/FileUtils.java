package com.yixia.weibo.sdk.util;

import java.io.File;

/** Stand-in for Yixia's recorder SDK (not served): file checks. */
public class FileUtils {
	public static boolean checkFile(File file) {
		return file != null && file.exists();
	}
}
