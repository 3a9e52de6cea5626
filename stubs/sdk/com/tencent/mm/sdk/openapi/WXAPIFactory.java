// Stand-in for the WeChat SDK's WXAPIFactory: makes an IWXAPI that talks to nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public void unregisterApp() {
			}

			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
