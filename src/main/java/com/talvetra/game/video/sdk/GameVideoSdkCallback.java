/*
 * Receives the recording result: the file paths on success, a cancel, or the exception on failure.
 */
package com.talvetra.game.video.sdk;

public interface GameVideoSdkCallback {
	void doSucess(String... files);

	void onCancel();

	void onFail(Exception e);
}
