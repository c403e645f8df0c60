package com.talletra.sdk;

/**
 * SDK版本号信息
 */
public class VersionInfo {
	/**
	 * SDK版本Code
	 */
	public static final  int MDKVersionCode = 220;
	/**
	 * SDK版本名称,用于标识SDK版本
	 */
	public static final  String MDKVersionName = "2.1.0";

	/**
	 * 应用id, set by ChannelSDK.init from the SDK parameters
	 */
	public String appid;
	
}
