/*
 * Checks and hashes strings: md5 gives 32 lowercase hex digits, which getStricket pairs with the
 * current time to build a ticket.
 */
package com.talletra.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * MD5 of the UTF-8 bytes, as lowercase hex.
	 */
	public static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return ByteUtils.byte2hex(digest.digest(str.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 激活码 ticket:= Md5(timestamp+salt)+','+timestamp, as HttpManager makes it.
	 */
	public static String getStricket() {
		// The same time value is both hashed and appended, so a time of 1000 gives the hash of
		// 1000 joined with the salt, followed by ,1000.
		long time = System.currentTimeMillis();
		return md5(time + "YOUR_TICKET_SALT").toLowerCase() + "," + time;
	}
}
