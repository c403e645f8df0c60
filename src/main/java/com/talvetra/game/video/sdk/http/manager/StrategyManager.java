/*
 * Reads and writes one boolean in the referee_prefrence preferences, where mode 0 is MODE_PRIVATE;
 * commit writes synchronously, and setNewStrategy is package-private, so only this package can
 * change the strategy.
 */
package com.talvetra.game.video.sdk.http.manager;

import com.talvetra.game.video.sdk.SDKKit;

/**
 * Which host strategy the requests use: the one the referee's last reply named, kept in the SDK's
 * preferences; the old one until a reply names the new.
 */
public class StrategyManager {
	private static final StrategyManager instance = new StrategyManager();

	public static StrategyManager getInstance() {
		return instance;
	}

	public boolean isNewStrategy() {
		return SDKKit.defaultkit().getPreference("referee_prefrence", 0).getBoolean("new_strategy", false);
	}

	void setNewStrategy(boolean newStrategy) {
		SDKKit.defaultkit().getPreference("referee_prefrence", 0).edit().putBoolean("new_strategy", newStrategy).commit();
	}
}
