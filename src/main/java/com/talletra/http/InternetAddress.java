/*
 * Holds a host and port with weight and delay values, sorts addresses by weight, and tells whether
 * the host is a dotted IPv4 address.
 */
package com.talletra.http;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 地址实体类
 * 
 */
class InternetAddress implements Comparable<InternetAddress> {
	/** 地址 */
	public String host;
	/** 端口号 */
	public int port;
	/** 权重 */
	public int weight;
	/** 延迟时间 */
	public int delaytime;

	public InternetAddress() {
	}

	public InternetAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * 是否是IP
	 * 
	 * @return true 是IP false 不是IP
	 */
	public boolean isIp() {
		return isIPHost(host);
	}

	/**
	 * 判断地址是不是IP
	 * 
	 * @param host
	 * @return
	 */
	public static boolean isIPHost(String host) {
		String regEX = "(?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))";
		Pattern pat = Pattern.compile(regEX);
		Matcher mat = pat.matcher(host);
		return mat.matches();
	}

	@Override
	public String toString() {
		// A port of zero or less counts as unset and is left out of the text.
		if (port > 0) {
			return host + ":" + port + "(weight='" + weight + "',"
					+ "delaytime='" + delaytime + "')";
		} else {
			return host + "(weight='" + weight + "'," + "delaytime='"
					+ delaytime + "')";
		}
	}

	@Override
	public int compareTo(InternetAddress another) {
		// Order is reversed, so sorting puts the highest weight first: weights 3 and 7 sort as 7,
		// 3.
		if (another.weight > this.weight)
			return 1;
		else if (this.weight == another.weight)
			return 0;
		else
			return -1;
	}
}
