package com.yixia.weibo.sdk;

/** Stand-in for Yixia's recorder SDK (not served): the native recorder. */
public class MediaRecorderNative extends MediaRecorderBase {
}
