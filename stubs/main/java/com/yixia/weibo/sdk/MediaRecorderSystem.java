package com.yixia.weibo.sdk;

/** Stand-in for Yixia's recorder SDK (not served): the recorder over Android's MediaRecorder. */
public class MediaRecorderSystem extends MediaRecorderBase {
}
