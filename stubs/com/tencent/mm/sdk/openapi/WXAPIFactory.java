// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no package registry serves: only what the app calls.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

	/**
	 * The returned api hands each request on as an intent for WeChat's package, com.tencent.mm.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage("com.tencent.mm");
				intent.putExtra("app_id", appId);
				intent.putExtra("transaction", req.transaction);
				intent.putExtra("scene", req.scene);
				intent.putExtra("image_path", req.message.mediaObject.imagePath);
				intent.putExtra("thumb_data", req.message.thumbData);
				try {
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					// WeChat is not installed.
					return false;
				}
			}
		};
	}
}
