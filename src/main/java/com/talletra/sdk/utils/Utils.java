package com.talletra.sdk.utils;

/**
 * L1加密工具类
 *
 */

public class Utils {

	private static native byte[] encrypt(byte[] input, int size, int type);

	private static native byte[] decrypt(byte[] input, int size, int type);

	/**
	 * L1加密
	 * 
	 * @param src
	 * @param type
	 * @return
	 */
	public static String L1Encrypt(String src, int type) {
		if (src == null) {
			return null;
		}
		// Encoded with the platform default charset. L1Decrypt rebuilds the string with the same
		// default, so both ends must share it.
		byte[] inbuf = src.getBytes();
		byte[] outbuf = encrypt(inbuf, inbuf.length, type);
		// Encrypted bytes are hex-encoded so they can travel as text.
		return ByteUtils.byte2hex(outbuf);
	}

	/**
	 * L1解密
	 * 
	 * @param src
	 * @param type
	 * @return
	 */
	public static String L1Decrypt(String src, int type) {
		if (src == null) {
			return null;
		}
		byte[] inbuf = ByteUtils.hex2byte(src);
		// A null from hex2byte makes the result null instead of calling the native code.
		if (inbuf != null) {
			byte[] outbuf = decrypt(inbuf, inbuf.length, type);
			return new String(outbuf);
		} else {
			return null;
		}
	}

}
