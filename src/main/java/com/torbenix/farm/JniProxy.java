/*
 * Holds the Java side of a native call that passes a share's integer result.
 */
package com.torbenix.farm;

/**
 * Calls into the game engine's native code.
 */
public class JniProxy {
	public static native void nativeOnShareResult(int result);
}
