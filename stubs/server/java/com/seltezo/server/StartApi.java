// Stand-in of the shop server: the version check at start, answering the system settings.
package com.seltezo.server;

import java.util.Map;

import org.json.JSONObject;

import static com.seltezo.server.ShopServer.str;

final class StartApi {

	private StartApi() {
	}

	static void register(ShopServer s) {
		s.on("syssetAction!MobileCheckSoft", StartApi::checkSoft);
	}

	/** The settings row: service phones, payment partners, limits, rebate and the current version. */
	static Object checkSoft(ShopServer.Request r) throws Exception {
		Map<String, Object> set = r.server().sysset();
		JSONObject o = new JSONObject();
		o.put("sServicePhone", str(set.get("servicephone")));
		o.put("sZfbPartner", str(set.get("zfbpartner")));
		o.put("sWzfPartner", str(set.get("wzfpartner")));
		o.put("sWzfAppId", str(set.get("wzfappid")));
		o.put("sMaxJe", str(set.get("maxje")));
		o.put("sMinSe", str(set.get("minse")));
		o.put("sZsbl", str(set.get("zsbl")));
		o.put("sVer", str(set.get("ver")));
		return o;
	}
}
