/*
 * Holds one API host name together with its host type, a failure switch count and an optional
 * array of IpHost entries. The host name is fixed at construction, while the other values are set
 * afterwards.
 */
package com.talvetra.game.video.sdk.http.manager;

/**
 * 域名信息封装
 */
public class NewApiHost {

	private String originalHost;

	private int failSwitchCount = 0;

	private int hostType;

	private IpHost[] tempArray;

	public int getFailSwitchCount() {
		return failSwitchCount;
	}

	public void setFailSwitchCount(int failSwitchCount) {
		this.failSwitchCount = failSwitchCount;
	}
	public NewApiHost(String host) {
		this.originalHost = host;
	}
	public NewApiHost(String host, IpHost[] array) {
		this(host);
		this.tempArray = array;
	}
	
	public NewApiHost(String host, String addTempHost) {
		this(host);
		// Wraps the single extra host as one IpHost, with 0 as its second argument.
		tempArray = new IpHost[]{new IpHost(addTempHost,0)};
	}

	public synchronized void setTempArray(IpHost[] ipHosts) {
		this.tempArray = ipHosts;
	}
	
	public IpHost[] getTempArray() {
		return tempArray;
	}

	public int getHostType() {
		return hostType;
	}

	public void setHostType(int hostType) {
		this.hostType = hostType;
	}

	public String getOriginalHost() {
		return originalHost;
	}

}
