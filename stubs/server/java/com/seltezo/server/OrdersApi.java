// Stand-in of the shop server: the customer's orders (list, cancel, receipt), order lines, rating, refund requests, tracking.
package com.seltezo.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.seltezo.server.ShopServer.json;
import static com.seltezo.server.ShopServer.jsonIntId;
import static com.seltezo.server.ShopServer.now;
import static com.seltezo.server.ShopServer.page;
import static com.seltezo.server.ShopServer.result;
import static com.seltezo.server.ShopServer.str;

final class OrdersApi {

	/** Orders per page of the order list. */
	static final int PAGE = 5;

	/**
	 * One row per order line of a buyer: the order's columns, and the line's own wzmc, rqpf, rqjs,
	 * tksqrq and rqtk. The where clauses the app builds are applied to it as given.
	 */
	private static final String LINES = "select d.id, d.bh, d.rqzd, d.pay, d.payzfb, d.rqsl, d.rqkd, d.flagend,"
			+ " m.id mxid, m.wzmc, m.rqpf, m.rqjs, m.tksqrq, m.rqtk"
			+ " from xsdg d join xsmx m on m.orderid=d.id where d.buyer=?";

	/** The tabs' clauses (XsdgActivity), counted for the badges. */
	private static final String[][] TABS = {
		{"iDfk", " where pay='否'"},
		{"iDsl", " where pay='是' and rqkd='' and tksqrq=''"},
		{"iDjs", " where rqkd<>'' and rqjs=''"},
		{"iDpf", " where rqjs<>'' and rqpf=''"},
		{"iDtk", " where tksqrq<>'' and rqtk=''"},
	};

	private OrdersApi() {
	}

	static void register(ShopServer s) {
		s.on("xsdgAction!MobileListByBuyer", OrdersApi::list);
		s.on("xsdgAction!MobileDelete", OrdersApi::delete);
		s.on("xsdgAction!MobileGoodJs", OrdersApi::goodJs);
		s.on("xsmxAction!MobileGetXsmx", OrdersApi::xsmx);
		s.on("xsmxAction!MobileSqtk", OrdersApi::sqtk);
		s.on("kdxxAction!MobileExpress", OrdersApi::express);
		s.on("buypfAction!MobileSave", OrdersApi::buypf);
		s.on("syszdAction!MobileList", OrdersApi::syszd);
	}

	/** The dictionary entries of kind rbbh, as {id:int, mc}. */
	static Object syszd(ShopServer.Request r) throws Exception {
		return jsonIntId(r.server().query("select id, mc from syszd where rbbh=? order by id", r.param("rbbh")));
	}

	/** The matching lines' ids by order id, newest order first. sql arrives encoded twice. */
	private static Map<Integer, List<Integer>> match(ShopServer s, String buyer, String sql) throws Exception {
		Map<Integer, List<Integer>> orders = new LinkedHashMap<Integer, List<Integer>>();
		for (Map<String, Object> row : s.query("select id, mxid from (" + LINES + ") v " + sql
				+ " order by rqzd desc, id desc, mxid", buyer)) {
			orders.computeIfAbsent((Integer) row.get("id"), k -> new ArrayList<Integer>()).add((Integer) row.get("mxid"));
		}
		return orders;
	}

	/** A page of the buyer's orders that the where clause matches, each with its matching lines; the tab counts. */
	static Object list(ShopServer.Request r) throws Exception {
		ShopServer s = r.server();
		String buyer = r.param("loginbh");
		String sql = java.net.URLDecoder.decode(r.param("sql"), "UTF-8");
		int page = page(r);
		JSONObject o = new JSONObject();
		o.put("iCurrentPage", page);
		for (String[] tab : TABS) {
			o.put(tab[0], match(s, buyer, tab[1]).size());
		}
		List<Map.Entry<Integer, List<Integer>>> all = new ArrayList<>(match(s, buyer, sql).entrySet());
		JSONArray orders = new JSONArray();
		for (Map.Entry<Integer, List<Integer>> e : all.subList(Math.min(all.size(), (page - 1) * PAGE),
				Math.min(all.size(), page * PAGE))) {
			JSONObject order = json(s.query("select id, bh, rqzd, amount, pay, je, se, yf, rqsl, rqkd, rqpf, rqjs,"
					+ " tksqrq, rqtk, flagend, flagkjg, status, kdgs, kdbh, presell, flagzy from xsdg where id=?",
					e.getKey()).get(0));
			JSONArray goods = new JSONArray();
			for (Integer mxid : e.getValue()) {
				goods.put(json(s.query("select id, bh, wzmc, gg, amounts, sls, dw, photo, wzbh, rqpf, rqjs, tksqrq,"
						+ " rqtk, jes, ses from xsmx where id=?", mxid).get(0)));
			}
			order.put("goods", goods);
			orders.put(order);
		}
		o.put("orders", orders);
		return o;
	}

	/** Cancels (unpaid) or removes an order with its lines. */
	static Object delete(ShopServer.Request r) throws Exception {
		ShopServer s = r.server();
		s.update("delete from xsmx where orderid=?", r.param("id"));
		return String.valueOf(s.update("delete from xsdg where id=?", r.param("id")) > 0);
	}

	/** Receipt of one line: its rqjs, and the order's once every line has one. */
	static Object goodJs(ShopServer.Request r) throws Exception {
		ShopServer s = r.server();
		String now = now();
		int n = s.update("update xsmx set rqjs=? where id=? and rqjs=''", now, r.param("id"));
		s.update("update xsdg d set rqjs=? where rqjs='' and id=(select orderid from xsmx where id=?)"
				+ " and not exists (select 1 from xsmx m where m.orderid=d.id and m.rqjs='')", now, r.param("id"));
		return String.valueOf(n > 0);
	}

	/** One order line with its order's dates and consignee; empty when there is none. */
	static Object xsmx(ShopServer.Request r) throws Exception {
		List<Map<String, Object>> rows = r.server().query("select m.wzmc, m.bh, m.gg, m.dw, m.djs, m.sls, m.jes,"
				+ " m.taxrates, m.zzstaxrates, m.ses, m.weights, d.rqzd, d.paytime, d.rqkd, m.rqjs, d.sjname,"
				+ " d.sjaddress, d.sjphone, m.tksqrq, m.tksqbz, m.tksprq, m.rqtk, d.pay, d.rqsl, m.rqpf, d.flagend,"
				+ " d.flagkjg, d.kdgs, d.kdbh, m.photo from xsmx m join xsdg d on d.id=m.orderid where m.id=?",
				r.param("id"));
		return rows.isEmpty() ? "" : json(rows.get(0));
	}

	/** A refund (or, once received, return) request on one line: sets its tksqrq and tksqbz. */
	static Object sqtk(ShopServer.Request r) throws Exception {
		ShopServer s = r.server();
		List<Map<String, Object>> rows = s.query("select m.orderid, m.tksqrq, d.pay, d.flagend from xsmx m"
				+ " join xsdg d on d.id=m.orderid where m.id=?", r.param("id"));
		String why = rows.isEmpty() ? "没有这个订单项"
				: r.param("tksqbz").isEmpty() ? "请选择原因"
				: !"是".equals(rows.get(0).get("pay")) ? "订单尚未付款"
				: "是".equals(rows.get(0).get("flagend")) ? "订单已经关闭"
				: !"".equals(rows.get(0).get("tksqrq")) ? "已经申请过了" : "";
		if (why.isEmpty()) {
			String now = now();
			s.update("update xsmx set tksqrq=?, tksqbz=? where id=?", now, r.param("tksqbz"), r.param("id"));
			s.update("update xsdg set tksqrq=?, rqtk='' where id=?", now, rows.get(0).get("orderid"));
		}
		return result(String.valueOf(why.isEmpty()), why.isEmpty() ? "申请已提交" : why);
	}

	/** The parcel of the order bh: carrier, number and events, newest first; empty when none. */
	static Object express(ShopServer.Request r) throws Exception {
		ShopServer s = r.server();
		List<Map<String, Object>> rows = s.query("select kdgs, kdbh from xsdg where bh=? and kdbh<>''", r.param("bh"));
		if (rows.isEmpty()) return "";
		List<Map<String, Object>> events = s.query("select ftime, status, context from kdxx where kdbh=?"
				+ " order by ftime desc", rows.get(0).get("kdbh"));
		if (events.isEmpty()) return "";
		JSONObject o = new JSONObject();
		o.put("kdgsmc", str(rows.get(0).get("kdgs")));
		o.put("kdbh", str(rows.get(0).get("kdbh")));
		o.put("json", json(events));
		return o;
	}

	/** Stores a review of a received line and sets its rqpf (the order's once every line has one). */
	static Object buypf(ShopServer.Request r) throws Exception {
		ShopServer s = r.server();
		List<Map<String, Object>> rows = s.query("select orderid, rqjs, rqpf from xsmx where id=? and wzbh=?",
				r.param("orderid"), r.param("wzbh"));
		if (rows.isEmpty() || "".equals(rows.get(0).get("rqjs"))) return "评分失败：订单项尚未收货";
		if (!"".equals(rows.get(0).get("rqpf"))) return "该商品已经评过分了";
		String now = now();
		s.update("insert into buypf (wzbh, rq, buyer, buyerbh, info, pfjg, orderid) values (?, ?, ?, ?, ?, ?, ?)",
				r.param("wzbh"), now, r.param("buyermc"), r.param("buyerbh"), r.param("info"), r.param("pfjg"),
				r.param("orderid"));
		s.update("update xsmx set rqpf=? where id=?", now, r.param("orderid"));
		s.update("update xsdg d set rqpf=? where id=? and not exists"
				+ " (select 1 from xsmx m where m.orderid=d.id and m.rqpf='')", now, rows.get(0).get("orderid"));
		return "评分成功，谢谢！";
	}
}
