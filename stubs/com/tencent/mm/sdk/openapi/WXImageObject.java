// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no package registry serves: only what the app calls.
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
	public String imagePath;

	public void setImagePath(String path) {
		this.imagePath = path;
	}
}
