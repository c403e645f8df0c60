/*
 * Converts between byte arrays and hex text, for example {0x0a, (byte)0xff} to 0aff and back.
 */
package com.talletra.sdk.utils;

public class ByteUtils {

	/**
	 * Lowercase hex, two digits a byte.
	 */
	public static String byte2hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The & 0xff turns a negative byte such as -1 into 255, so it prints as ff and not
			// ffffffff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * null for text that is not hex of whole bytes.
	 */
	public static byte[] hex2byte(String hex) {
		// An empty string passes this check and gives an empty array.
		if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
