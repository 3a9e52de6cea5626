// Stand-in for the WeChat SDK's IWXAPI (only the members the app calls); it sends nothing anywhere.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	void unregisterApp();

	// Nothing is sent and nothing is paid: answers false.
	boolean sendReq(PayReq req);
}
