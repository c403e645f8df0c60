package com.yixia.videoeditor.adapter;

/** Stand-in for Yixia's native video editor (not served): its filter parser, which has no filters here. */
public class UtilityAdapter {
	public static void freeFilterParser() {
	}

	public static void initFilterParser() {
	}
}
