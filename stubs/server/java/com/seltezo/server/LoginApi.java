// Stand-in of the shop server: customer login.
package com.seltezo.server;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class LoginApi {

	private LoginApi() {
	}

	static void register(ShopServer s) {
		s.on("loginAction!MobileLoginCustomer", LoginApi::login);
	}

	/** `login_fail`, or the customer with the default shipping address (sSj*, "" when none). */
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
		o.put("sBh", str(c.get("bh")));
		o.put("sMc", str(c.get("mc")));
		o.put("sAddress", str(c.get("address")));
		o.put("sIcon", str(c.get("icon")));
		o.put("sProvince", str(c.get("province")));
		o.put("sCity", str(c.get("city")));
		o.put("sArea", str(c.get("area")));
		o.put("sAgentBh", str(c.get("agentbh")));
		o.put("sJsrBh", str(c.get("jsrbh")));
		o.put("sSjName", d == null ? "" : str(d.get("name")));
		o.put("sSjPhone", d == null ? "" : str(d.get("phone")));
		o.put("sSjProvince", d == null ? "" : str(d.get("province")));
		o.put("sSjCity", d == null ? "" : str(d.get("city")));
		o.put("sSjArea", d == null ? "" : str(d.get("area")));
		o.put("sSjAddress", d == null ? "" : str(d.get("address")));
		o.put("sMaxJe", str(c.get("maxje")));
		o.put("sMinSe", str(c.get("minse")));
		o.put("sKjgZfb", str(c.get("kjgzfb")));
		o.put("sKjgWzf", str(c.get("kjgwzf")));
		o.put("sKjgUnion", str(c.get("kjgunion")));
		o.put("sCredit", str(c.get("credit")));
		o.put("sCreditToPayje", str(c.get("credittopayje")));
		o.put("sCreditToChgje", str(c.get("credittochgje")));
		o.put("sMinCreditToChg", str(c.get("mincredittochg")));
		return o;
	}

	static String str(Object v) {
		return v == null ? "" : v.toString();
	}
}
