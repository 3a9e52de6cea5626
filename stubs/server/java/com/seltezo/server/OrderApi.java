// Stand-in of the shop server: cart sync, freight, saving orders, payment signing and paying with points.
package com.seltezo.server;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

final class OrderApi {

	private OrderApi() {
	}

	static void register(ShopServer s) {
		// The stand-in's own keys: an RSA key for Alipay's order signature (made at the first
		// signing, as it takes a while) and a WeChat merchant key. The app holds neither.
		AtomicReference<KeyPair> zfbKey = new AtomicReference<KeyPair>();
		String wzfKey = Long.toHexString(new SecureRandom().nextLong());
		AtomicInteger tn = new AtomicInteger();
		s.on("wzdaAction!MobileUpdate", OrderApi::update);
		s.on("expressAction!MobileList", OrderApi::express);
		s.on("xsdgAction!MobileSave", OrderApi::save);
		s.on("payAction!zfbSign", r -> zfbSign(r, zfbKey));
		s.on("payAction!wzfSign", r -> wzfSign(r, wzfKey));
		s.on("payAction!unionSign", r -> unionSign(r, tn));
		s.on("xsdgAction!MobilePayCredit", OrderApi::payCredit);
	}

	private static KeyPair rsaKey() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Two decimals, as the app's DecimalFormat("0.00") gives them. */
	static String f2(double v) {
		return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(v);
	}

	private static double d(Object v) {
		return v == null ? 0 : ((Number) v).doubleValue();
	}

	/**
	 * goods = [{bh, sl}] -> each line priced for sl. The taxes follow the app's freight-tax rule:
	 * consumption tax je/(1-r)*r, VAT on je plus that tax, then both times the Zsbl rebate.
	 * An unknown product answers onsail "否", so the app drops it.
	 */
	static Object update(ShopServer.Request r) throws Exception {
		ShopServer s = r.server();
		double zsbl = Double.parseDouble(ShopServer.str(s.sysset().get("zsbl"))) * 0.01;
		JSONArray goods = new JSONArray(r.param("goods"));
		JSONArray out = new JSONArray();
		String[] keys = {"mc", "gg", "dw", "djs", "taxrates", "zzstaxrates", "photo", "onsail", "flagkjg", "presell", "flagzy", "sellerbh"};
		for (int i = 0; i < goods.length(); i++) {
			JSONObject g = goods.getJSONObject(i);
			String bh = g.getString("bh");
			int sl = Integer.parseInt(g.getString("sl"));
			List<Map<String, Object>> rows = s.query("select * from wzda where bh=?", bh);
			Map<String, Object> w = rows.isEmpty() ? null : rows.get(0);
			JSONObject o = new JSONObject();
			o.put("bh", bh);
			for (String k : keys) {
				o.put(k, w == null ? "" : ShopServer.str(w.get(k)));
			}
			double je = w == null ? 0 : d(w.get("djs")) * sl;
			double rate = w == null ? 0 : d(w.get("taxrates")) * 0.01;
			double zzsRate = w == null ? 0 : d(w.get("zzstaxrates")) * 0.01;
			double xfs = Double.parseDouble(f2(je / (1 - rate) * rate));
			double zzs = Double.parseDouble(f2((je + xfs) * zzsRate * zsbl));
			xfs = Double.parseDouble(f2(xfs * zsbl));
			double se = Double.parseDouble(f2(xfs + zzs));
			o.put("jes", f2(je));
			o.put("xfss", f2(xfs));
			o.put("zzss", f2(zzs));
			o.put("ses", f2(se));
			o.put("amounts", f2(je + se));
			o.put("weights", f2(w == null ? 0 : d(w.get("weights")) * sl));
			if (w == null) o.put("onsail", "否");
			out.put(o);
		}
		return out;
	}

	/** Freight by province: szs the first kg, xzs each further kg. */
	static Object express(ShopServer.Request r) throws Exception {
		return ShopServer.json(r.server().query("select province, szs, xzs from express order by id"));
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** Stores the order and its lines under a new order number DD<date><4 digits>. */
	static Object save(ShopServer.Request r) throws Exception {
		ShopServer s = r.server();
		JSONObject out = new JSONObject();
		JSONArray goods = new JSONArray(r.param("goods"));
		if (goods.length() < 1 || s.query("select 1 from customer where bh=?", r.param("buyer")).isEmpty()) {
			out.put("sOrderBh", "");
			out.put("sSuccess", "false");
			return out;
		}
		String prefix = "DD" + now("yyyyMMdd");
		Object n = s.query("select count(*) n from xsdg where bh like ?", prefix + "%").get(0).get("n");
		String bh = prefix + String.format("%04d", ((Number) n).intValue() + 1);
		s.update("insert into xsdg (bh, buyer, rqzd, amount, je, se, xfs, zzs, yf, weight, flagkjg, presell, flagzy,"
				+ " sjname, sjphone, sjaddress, province, city, area, bz, agentbh, jsrbh, buysrc)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				bh, r.param("buyer"), ShopServer.now(), r.param("amount"), r.param("je"), r.param("se"),
				r.param("xfs"), r.param("zzs"), r.param("yf"), r.param("weight"), r.param("flagkjg"),
				r.param("presell"), r.param("flagzy"), r.param("sjname"), r.param("sjphone"), r.param("sjaddress"),
				r.param("province"), r.param("city"), r.param("area"), r.param("bz"), r.param("agentbh"),
				r.param("jsrbh"), r.param("buysrc"));
		Object id = s.query("select id from xsdg where bh=?", bh).get(0).get("id");
		for (int i = 0; i < goods.length(); i++) {
			JSONObject g = goods.getJSONObject(i);
			// the tax rates are the product's own
			List<Map<String, Object>> w = s.query("select taxrates, zzstaxrates from wzda where bh=?", g.getString("wzbh"));
			s.update("insert into xsmx (orderid, bh, wzbh, wzmc, gg, dw, djs, sls, jes, xfs, zzs, ses, weights, amounts,"
					+ " photo, sellerbh, taxrates, zzstaxrates) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					id, bh, g.getString("wzbh"), g.getString("wzmc"), g.getString("gg"), g.getString("dw"),
					g.getString("dj"), g.getString("sl"), g.getString("je"), g.getString("xfs"), g.getString("zzs"),
					g.getString("se"), g.getString("weight"), g.getString("amount"), g.getString("photo"),
					g.getString("sellerbh"), w.isEmpty() ? 0 : w.get(0).get("taxrates"),
					w.isEmpty() ? 0 : w.get(0).get("zzstaxrates"));
		}
		out.put("sOrderBh", bh);
		out.put("sSuccess", "true");
		return out;
	}

	/** Signs the order text (SHA1withRSA, base64) with the stand-in's RSA key. */
	static Object zfbSign(ShopServer.Request r, AtomicReference<KeyPair> key) throws Exception {
		Map<String, Object> set = r.server().sysset();
		if (key.get() == null) key.compareAndSet(null, rsaKey());
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initSign(key.get().getPrivate());
		sig.update(r.param("content").getBytes(StandardCharsets.UTF_8));
		JSONObject o = new JSONObject();
		o.put("sSuccess", ShopServer.str(set.get("zfbpartner")).isEmpty() ? "false" : "true");
		o.put("sSign", Base64.getEncoder().encodeToString(sig.sign()));
		o.put("sPartner", ShopServer.str(set.get("zfbpartner")));
		o.put("sSeller", ShopServer.str(set.get("zfbseller")));
		return o;
	}

	/** A prepay id it makes, and the MD5 signature (with its merchant key) of what the app sends on. */
	static Object wzfSign(ShopServer.Request r, String merchantKey) throws Exception {
		Map<String, Object> set = r.server().sysset();
		String appId = ShopServer.str(set.get("wzfappid"));
		String partner = ShopServer.str(set.get("wzfpartner"));
		String prepayId = "wx" + now("yyyyMMddHHmmss") + Long.toHexString(new SecureRandom().nextInt() & 0xffffffL);
		r.server().log("wzfSign prepay " + prepayId + " for " + r.param("package"));
		String text = "appid=" + appId + "&noncestr=" + r.param("noncestr") + "&package=Sign=WXPay&partnerid=" + partner
				+ "&prepayid=" + prepayId + "&timestamp=" + r.param("timestamp") + "&key=" + merchantKey;
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			md5.append(String.format("%02X", b));
		}
		JSONObject o = new JSONObject();
		o.put("sSuccess", appId.isEmpty() ? "false" : "true");
		o.put("sAppId", appId);
		o.put("sPartner", partner);
		o.put("sPrepayId", prepayId);
		o.put("sSign", md5.toString());
		return o;
	}

	/** A UnionPay trade number for an order the server holds (reqReserved is its number). */
	static Object unionSign(ShopServer.Request r, AtomicInteger tn) throws Exception {
		boolean known = !r.server().query("select 1 from xsdg where bh=?", r.param("reqReserved")).isEmpty();
		JSONObject o = new JSONObject();
		o.put("sSuccess", known ? "true" : "false");
		o.put("sTn", known ? now("yyyyMMddHHmmss") + String.format("%06d", tn.incrementAndGet()) : "");
		r.server().log("unionSign " + r.param("orderId") + " je " + r.param("je") + " tn " + o.getString("sTn"));
		return o;
	}

	/** Takes paycredit points from the order's buyer and records them, with their amount, on the order. */
	static Object payCredit(ShopServer.Request r) throws Exception {
		ShopServer s = r.server();
		int credit = Integer.parseInt(r.param("paycredit"));
		s.update("update customer set credit=credit-? where bh=(select buyer from xsdg where bh=?)", credit, r.param("bh"));
		int n = s.update("update xsdg set paycredit=?, paycreditje=? where bh=?", credit, r.param("paycreditje"), r.param("bh"));
		s.log("payCredit " + r.param("bh") + " " + credit + " points " + r.param("paycreditje"));
		return n > 0 ? "true" : "false";
	}
}
