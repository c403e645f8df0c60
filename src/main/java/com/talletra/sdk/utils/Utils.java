package com.talletra.sdk.utils;

/**
 * L1加密工具类
 *
 */

public class Utils {

	/**
	 * Each byte is mixed with a key stream seeded by type and chained to the byte before it.
	 */
	private static byte[] encrypt(byte[] input, int size, int type) {
		byte[] out = new byte[size];
		int prev = type & 0xff;
		for (int i = 0; i < size; i++) {
			out[i] = (byte) (input[i] ^ prev ^ (type * 31 + i * 7));
			prev = out[i] & 0xff;
		}
		return out;
	}

	private static byte[] decrypt(byte[] input, int size, int type) {
		byte[] out = new byte[size];
		int prev = type & 0xff;
		for (int i = 0; i < size; i++) {
			out[i] = (byte) (input[i] ^ prev ^ (type * 31 + i * 7));
			prev = input[i] & 0xff;
		}
		return out;
	}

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
		// A null from hex2byte makes the result null instead of decrypting.
		if (inbuf != null) {
			byte[] outbuf = decrypt(inbuf, inbuf.length, type);
			return new String(outbuf);
		} else {
			return null;
		}
	}

}
