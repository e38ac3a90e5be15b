/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXWebpageObject (no registry serves
 * it): a web page link as the content of a message.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;

	@Override
	public boolean checkArgs() {
		return webpageUrl != null && webpageUrl.length() > 0;
	}
}
