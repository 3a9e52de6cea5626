// Stand-in of the shop server: shipping addresses, points redemption requests and the points held.
package com.seltezo.server;

import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import static com.seltezo.server.ShopServer.result;

final class AddressApi {

	private AddressApi() {
	}

	static void register(ShopServer s) {
		s.on("shdzAction!MobileList", AddressApi::shdzList);
		s.on("shdzAction!MobileDelete", AddressApi::shdzDelete);
		s.on("shdzAction!MobileSave", AddressApi::shdzSave);
		s.on("zfsqAction!MobileList", AddressApi::zfsqList);
		s.on("zfsqAction!MobileDelete", AddressApi::zfsqDelete);
		s.on("zfsqAction!MobileSave", AddressApi::zfsqSave);
		s.on("customerAction!MobileGetCredit", AddressApi::getCredit);
	}

	static Object shdzList(ShopServer.Request r) throws Exception {
		return ShopServer.jsonIntId(r.server().query("select * from shdz where loginbh=? order by id", r.param("loginbh")));
	}

	static Object shdzDelete(ShopServer.Request r) throws Exception {
		ShopServer s = r.server();
		for (Map<String, Object> row : s.query("select photoz, photof from shdz where id=?", r.param("id"))) {
			s.update("delete from shdzfj where name in (?, ?)", row.get("photoz"), row.get("photof"));
		}
		return s.update("delete from shdz where id=?", r.param("id")) > 0 ? "true" : "false";
	}

	/** New when id is "", else that address of loginbh; photoz/photof are Base64 JPEGs, "" keeps the old. */
	static Object shdzSave(ShopServer.Request r) throws Exception {
		ShopServer s = r.server();
		String bh = r.param("loginbh");
		if (s.query("select 1 from customer where bh=?", bh).isEmpty()) {
			return result("false", "用户不存在");
		}
		String id = r.param("id");
		if (id.isEmpty()) {
			id = ShopServer.str(s.query("select id from final table (insert into shdz (loginbh) values (?))", bh).get(0).get("id"));
		}
		if (s.update("update shdz set name=?, phone=?, mrdz=?, province=?, city=?, area=?, address=? where loginbh=? and id=?",
				r.param("name"), r.param("phone"), r.param("mrdz"), r.param("province"), r.param("city"),
				r.param("area"), r.param("address"), bh, id) == 0) {
			return result("false", "收货地址不存在");
		}
		if ("是".equals(r.param("mrdz"))) {
			s.update("update shdz set mrdz='否' where loginbh=? and id<>?", bh, id);
		}
		for (String side : new String[] {"z", "f"}) {
			String data = r.param("photo" + side);
			if (!data.isEmpty()) {
				String name = id + side + ".jpg";
				s.update("merge into shdzfj (name, data) key (name) values (?, ?)", name, Base64.getDecoder().decode(data));
				s.update("update shdz set photo" + side + "=? where id=?", name, id);
			}
		}
		return result("true", "保存成功");
	}

	static Object zfsqList(ShopServer.Request r) throws Exception {
		return ShopServer.jsonIntId(r.server().query("select * from zfsq where bh=? order by id desc", r.param("loginbh")));
	}

	/** Deletes a request not yet approved and gives its points back. */
	static Object zfsqDelete(ShopServer.Request r) throws Exception {
		ShopServer s = r.server();
		List<Map<String, Object>> rows = s.query("select * from zfsq where id=? and rqsp=''", r.param("id"));
		JSONObject o = new JSONObject();
		if (rows.isEmpty()) {
			return o.put("sSuccess", "false");
		}
		s.update("delete from zfsq where id=?", r.param("id"));
		s.update("update customer set credit=credit+? where bh=?", rows.get(0).get("credit"), rows.get(0).get("bh"));
		return o.put("sSuccess", "true");
	}

	/** A new request (id "") takes its points off the customer's; an edit changes only the payout. */
	static Object zfsqSave(ShopServer.Request r) throws Exception {
		ShopServer s = r.server();
		String bh = r.param("bh");
		List<Map<String, Object>> customer = s.query("select credit from customer where bh=?", bh);
		if (customer.isEmpty()) {
			return result("false", "用户不存在");
		}
		if (!r.param("id").isEmpty()) {
			int n = s.update("update zfsq set fkzh=?, fkrb=? where id=? and bh=? and rqsp=''",
					r.param("fkzh"), r.param("fkrb"), r.param("id"), bh);
			return n > 0 ? result("true", "修改成功") : result("false", "该申请已审批，不能修改");
		}
		int credit = Integer.parseInt(r.param("credit"));
		int held = ((Number) customer.get(0).get("credit")).intValue();
		if (credit <= 0 || credit > held) {
			return result("false", "积分不足，当前积分:" + held);
		}
		s.update("insert into zfsq (bh, rqzd, credit, jes, fkzh, fkrb) values (?, ?, ?, ?, ?, ?)", bh,
				ShopServer.now(), credit, r.param("je"), r.param("fkzh"), r.param("fkrb"));
		s.update("update customer set credit=credit-? where bh=?", credit, bh);
		return result("true", "兑换申请已提交");
	}

	static Object getCredit(ShopServer.Request r) throws Exception {
		List<Map<String, Object>> rows = r.server().query("select credit from customer where bh=?", r.param("loginbh"));
		JSONObject o = new JSONObject();
		o.put("sSuccess", rows.isEmpty() ? "false" : "true");
		o.put("sCredit", rows.isEmpty() ? "" : ShopServer.str(rows.get(0).get("credit")));
		return o;
	}
}
