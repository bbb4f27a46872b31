// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no package registry serves: only what the app calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	/**
	 * Hands the request on to WeChat.
	 * @return whether it was handed on
	 */
	boolean sendReq(SendMessageToWX.Req req);
}
