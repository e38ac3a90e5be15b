/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXMediaMessage (no registry serves
 * it): a shared message with its title, description, thumbnail and content object.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** The content of a message. */
	public interface IMediaObject {
		boolean checkArgs();
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * Unlike the SDK, which rejects thumbData over 32 KB, this stub does not check the thumbnail's
	 * size.
	 */
	boolean checkArgs() {
		return mediaObject != null && mediaObject.checkArgs();
	}
}
