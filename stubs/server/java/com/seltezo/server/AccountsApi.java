// Stand-in of the shop server: accounts (text-message codes, register, password reset and change, profile).
package com.seltezo.server;

import java.security.SecureRandom;

import static com.seltezo.server.ShopServer.result;

final class AccountsApi {
	private static final SecureRandom RANDOM = new SecureRandom();

	private AccountsApi() {
	}

	static void register(ShopServer s) {
		s.on("customerAction!MobileYzm", AccountsApi::yzm);
		s.on("customerAction!MobileRegister", AccountsApi::register);
		s.on("customerAction!MobileInitKey", AccountsApi::initKey);
		s.on("chgkeyAction!MobileChgKey", AccountsApi::chgKey);
		s.on("customerAction!MobileSave", AccountsApi::save);
	}

	/** A new code for bh, kept and logged (no text message can be sent); rb 1 register, 2 reset. */
	static Object yzm(ShopServer.Request r) throws Exception {
		ShopServer s = r.server();
		String bh = r.param("bh");
		String rb = r.param("rb");
		boolean known = exists(s, bh);
		if (rb.equals("1") && known) {
			return result("false", "手机号" + bh + "已注册，可以取回密码。").put("sYzm", "");
		}
		if (rb.equals("2") && !known) {
			return result("false", "手机号" + bh + "尚未注册。").put("sYzm", "");
		}
		String code = digits();
		s.update("insert into yzm (bh, rb, code) values (?, ?, ?)", bh, rb, code);
		s.log("text message to " + bh + ": code " + code);
		return result("true", "验证码已发送。").put("sYzm", code);
	}

	/** `false` when bh is taken, else the new customer is stored. */
	static Object register(ShopServer.Request r) throws Exception {
		ShopServer s = r.server();
		String bh = r.param("bh");
		if (exists(s, bh)) {
			return "false";
		}
		s.update("insert into customer (bh, passkey, agentbh, jsrbh) values (?, ?, ?, ?)",
				bh, r.param("passkey"), r.param("agentbh"), r.param("jsrbh"));
		return "true";
	}

	/** A new password for a customer who was sent a reset code; it is logged (no text message). */
	static Object initKey(ShopServer.Request r) throws Exception {
		ShopServer s = r.server();
		String bh = r.param("loginbh");
		if (s.update("delete from yzm where bh=? and rb='2'", bh) == 0) {
			return result("false", "请先获取验证码。");
		}
		String key = digits();
		s.update("update customer set passkey=? where bh=?", key, bh);
		s.log("text message to " + bh + ": new password " + key);
		return result("true", "新密码已发您手机短信了,请查收!");
	}

	/** Sets loginbh's password to loginkey (loginrb 3: a customer, the only kind held here). */
	static Object chgKey(ShopServer.Request r) throws Exception {
		int n = r.server().update("update customer set passkey=? where bh=?", r.param("loginkey"), r.param("loginbh"));
		return n == 1 ? "密码修改成功!" : "用户不存在，密码未修改!";
	}

	/** The profile save: the customer's name mc. */
	static Object save(ShopServer.Request r) throws Exception {
		int n = r.server().update("update customer set mc=? where bh=?", r.param("mc"), r.param("loginbh"));
		return n == 1 ? result("true", "保存成功!") : result("false", "用户不存在!");
	}

	private static boolean exists(ShopServer s, String bh) throws Exception {
		return !s.query("select 1 from customer where bh=?", bh).isEmpty();
	}

	private static String digits() {
		return String.format("%06d", RANDOM.nextInt(1000000));
	}
}
