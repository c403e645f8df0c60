/*
 * Closes the stream when it is not null, and prints an IOException instead of throwing it.
 */
package com.talletra.sdk.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
