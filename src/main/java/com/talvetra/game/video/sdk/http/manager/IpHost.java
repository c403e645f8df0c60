/*
 * Holds one fallback address; the request clients put only ip into URLs.
 */
package com.talvetra.game.video.sdk.http.manager;

/**
 * A fallback address of a host.
 */
public class IpHost {
	public String ip;
	public int port;

	public IpHost(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}
}
