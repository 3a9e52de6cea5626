// Stand-in of the shop server: customer login.
package com.seltezo.server;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import static com.seltezo.server.ShopServer.str;

final class LoginApi {

	/** Answer field and the customer's column it comes from. */
	private static final String[][] CUSTOMER = {
		{"sBh", "bh"}, {"sMc", "mc"}, {"sAddress", "address"}, {"sIcon", "icon"},
		{"sProvince", "province"}, {"sCity", "city"}, {"sArea", "area"},
		{"sAgentBh", "agentbh"}, {"sJsrBh", "jsrbh"}, {"sMaxJe", "maxje"}, {"sMinSe", "minse"},
		{"sKjgZfb", "kjgzfb"}, {"sKjgWzf", "kjgwzf"}, {"sKjgUnion", "kjgunion"}, {"sCredit", "credit"},
		{"sCreditToPayje", "credittopayje"}, {"sCreditToChgje", "credittochgje"},
		{"sMinCreditToChg", "mincredittochg"},
	};

	/** Answer field and the default address's column it comes from. */
	private static final String[][] ADDRESS = {
		{"sSjName", "name"}, {"sSjPhone", "phone"}, {"sSjProvince", "province"},
		{"sSjCity", "city"}, {"sSjArea", "area"},
	};

	private LoginApi() {
	}

	static void register(ShopServer s) {
		s.on("loginAction!MobileLoginCustomer", LoginApi::login);
	}

	/** `login_fail`, or the customer with the default shipping address (sSj*, "" when none;
	 *  sSjAddress whole, as the app shows every consignee). */
	static Object login(ShopServer.Request r) throws Exception {
		ShopServer s = r.server();
		List<Map<String, Object>> rows = s.query("select * from customer where bh=? and passkey=?",
				r.param("loginbh"), r.param("loginkey"));
		if (rows.isEmpty()) return "login_fail";
		Map<String, Object> c = rows.get(0);
		List<Map<String, Object>> dz = s.query("select * from shdz where loginbh=? and mrdz='是' order by id",
				c.get("bh"));
		Map<String, Object> d = dz.isEmpty() ? null : dz.get(0);
		JSONObject o = new JSONObject();
		for (String[] f : CUSTOMER) {
			o.put(f[0], str(c.get(f[1])));
		}
		for (String[] f : ADDRESS) {
			o.put(f[0], d == null ? "" : str(d.get(f[1])));
		}
		o.put("sSjAddress", d == null ? "" : str(d.get("province")) + str(d.get("city")) + str(d.get("area"))
				+ str(d.get("address")));
		return o;
	}
}
