/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (libammsdk, which no registry
 * serves): the app's handle for sending requests to WeChat.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** True when the request is well formed and taken. */
	boolean sendReq(BaseReq req);
}
