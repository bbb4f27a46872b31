// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no package registry serves: only what the app calls.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		// 0 sends to a chat, 1 to the timeline.
		public int scene;
	}
}
