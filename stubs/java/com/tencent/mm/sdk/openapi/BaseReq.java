/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.BaseReq (no registry serves it): a
 * request sent to WeChat.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public String transaction;

	/** Whether the request is well formed. */
	abstract boolean checkArgs();
}
