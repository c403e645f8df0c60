package com.tencent.mm.sdk.modelmsg;

/** Stand-in for WeChat's SDK (old package, not served): a text to share. */
public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
