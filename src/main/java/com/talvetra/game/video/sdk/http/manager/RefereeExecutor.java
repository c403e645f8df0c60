/*
 * A thread pool whose idle threads above the core size end after 60 seconds; the queue is
 * unbounded, so once all core threads are busy, tasks wait instead of growing the pool past
 * corePoolSize.
 */
package com.talvetra.game.video.sdk.http.manager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the referee's fetches and downloads in the background.
 */
public class RefereeExecutor extends ThreadPoolExecutor {
	public RefereeExecutor(int corePoolSize, int maximumPoolSize) {
		super(corePoolSize, maximumPoolSize, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}
}
