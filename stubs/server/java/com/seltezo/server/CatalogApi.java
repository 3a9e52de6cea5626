// Stand-in of the shop server: the catalogue (posters, ads, categories, brands, products, reviews).
package com.seltezo.server;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class CatalogApi {

	/** Rows per page of the paged lists. */
	static final int PAGE = 10;

	private static final String WZDA_LIST = "id, mc, bh, gg, dw, djs, yjs, bz, emc, photo, fzphoto1, fzphoto2, fzphoto3, fzphoto4";

	private static final String WZDA_ONE = "mc, emc, gg, country, brand, presell, dw, taxrates, zzstaxrates, weights, sm, flagkjg,"
			+ " djs, yjs, bz, photo, fzphoto1, fzphoto2, fzphoto3, fzphoto4";

	private CatalogApi() {
	}

	static void register(ShopServer s) {
		s.on("posterAction!MobileListTop", r -> ShopServer.json(r.server().query(
				"select id, wzbh, photo from poster where flagtop='是' order by vsh, id")));
		s.on("posterAction!MobileList", CatalogApi::posters);
		s.on("adtfAction!MobileList", r -> ShopServer.json(r.server().query("select adbh, wzbh, photo from adtf order by adbh, id")));
		s.on("wzrbAction!MobileList", r -> ShopServer.jsonIntId(r.server().query(
				"select id, mc, vsh, icon, adbh from wzrb order by cast(vsh as int), id")));
		s.on("brandAction!MobileList", r -> ShopServer.json(r.server().query(
				"select mc, vsh, icon, adbh from brand order by cast(vsh as int), id")));
		s.on("wzdaAction!MobileList", CatalogApi::products);
		s.on("wzdaAction!MobileGetWzda", CatalogApi::product);
		s.on("buypfAction!MobileListByWzbh", r -> ShopServer.json(r.server().query(
				"select id, rq, buyer, info, pfjg from buypf where wzbh=? order by rq desc, id desc", r.param("wzbh"))));
	}

	static Object posters(ShopServer.Request r) throws Exception {
		int page = ShopServer.page(r);
		JSONObject o = new JSONObject();
		o.put("iCurrentPage", page);
		o.put("aaData", ShopServer.json(r.server().query("select id, wzbh, photo from poster order by vsh, id limit ? offset ?",
				PAGE, (page - 1) * PAGE)));
		return o;
	}

	/** The products matching the app's where clause (sent encoded twice, applied as it is), a page at a time. */
	static Object products(ShopServer.Request r) throws Exception {
		String where = URLDecoder.decode(r.param("sql"), "UTF-8");
		int page = ShopServer.page(r);
		ShopServer s = r.server();
		long count = ((Number) s.query("select count(*) n from wzda" + where).get(0).get("n")).longValue();
		JSONObject o = new JSONObject();
		o.put("iTotalPage", (int) ((count + PAGE - 1) / PAGE));
		o.put("iCurrentPage", page);
		o.put("aaData", ShopServer.jsonIntId(s.query("select " + WZDA_LIST + " from wzda" + where + " order by vsh, id limit ? offset ?",
				PAGE, (page - 1) * PAGE)));
		return o;
	}

	/** One product by its bh; an empty body when there is none. */
	static Object product(ShopServer.Request r) throws Exception {
		List<Map<String, Object>> rows = r.server().query("select " + WZDA_ONE + " from wzda where bh=?", r.param("wzbh"));
		return rows.isEmpty() ? "" : ShopServer.json(rows.get(0));
	}
}
