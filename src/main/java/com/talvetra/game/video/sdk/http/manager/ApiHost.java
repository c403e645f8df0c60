/*
 * Keeps a failure counter for the host that callers raise and reset, and works out the address to
 * use from that count. Every access to the counter is synchronized, so request threads can share
 * one instance.
 */
package com.talvetra.game.video.sdk.http.manager;

/**
 * A host of the old strategy: after every scount failures in a row the requests move on to the
 * next fallback address, and back to the host after the last.
 */
public class ApiHost extends NewApiHost {
	private static final int SWITCH_DEFAULT = 2;
	/**
	 * Set from the referee's ctmax value by RefereeFetcher.
	 */
	private long ctMax;
	private int failCount;
	private long lastFailTime;

	public ApiHost(String host) {
		super(host);
	}

	public ApiHost(String host, String fallback) {
		super(host, fallback);
	}

	public long getCtMax() {
		return ctMax;
	}

	public void setCtMax(long ctMax) {
		this.ctMax = ctMax;
	}

	/**
	 * The time of the first failure of the current run of failures.
	 */
	public synchronized long getLastFailTime() {
		return lastFailTime;
	}

	public synchronized int incrementFailCount() {
		// Only the first failure of a run records the time, so later failures keep the time the
		// run started.
		if (failCount == 0) {
			lastFailTime = System.currentTimeMillis();
		}
		return ++failCount;
	}

	public synchronized void resetFailCount() {
		failCount = 0;
		lastFailTime = 0;
	}

	/**
	 * The host while it has failed fewer than scount times in a row, then its fallbacks in turn.
	 */
	public synchronized String getCurrentHost() {
		// A scount of 0 or less falls back to switching after every 2 failures.
		int switchCount = getFailSwitchCount() > 0 ? getFailSwitchCount() : SWITCH_DEFAULT;
		IpHost[] fallbacks = getTempArray();
		// With scount 2 and two fallbacks, counts 0 and 1 give the host, 2 and 3 the first
		// fallback, 4 and 5 the second, and 6 the host again; with no fallbacks the step is always
		// 0.
		int step = failCount / switchCount % ((fallbacks == null ? 0 : fallbacks.length) + 1);
		return step == 0 ? getOriginalHost() : fallbacks[step - 1].ip;
	}
}
