package com.tencent.mm.sdk.modelmsg;

/** Stand-in for WeChat's SDK (old package, not served): the message a share carries. */
public class WXMediaMessage {
	/** What the message holds: a web page, a text or an image. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
