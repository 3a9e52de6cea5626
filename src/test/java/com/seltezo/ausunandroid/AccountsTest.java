/*
 * Drives the account screens under Robolectric against the server inherited from AppTest,
 * asserting on dialog text, started intents and the server's stored rows. Codes and new passwords
 * are read back from the server's log through logged(). A later login through relogin() proves
 * that a password took effect. closeDialog() taps the newest dialog's positive button, and the
 * tests then check whether the screen is finishing.
 */
package com.seltezo.ausunandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Register, the agreement, password reset and change, profile: through the accounts screens. */
public class AccountsTest extends AppTest {
	/**
	 * KNOWN with KNOWN_KEY must match an account already on the server, because registerRefusals,
	 * resetPassword, changePassword and profile all rely on it.
	 */
	static final String NEW = "13900000009";
	static final String KNOWN = "13800000001";
	static final String KNOWN_KEY = "123456";

	@Test
	public void registerThenLogIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.buttonRegister).performClick();
		RegyzmActivity yzm = next(login, RegyzmActivity.class);
		type(yzm, R.id.editTextBh, NEW);
		answered(yzm.findViewById(R.id.buttonYzm), "验证码已发您手机短信了");
		// The code the server logged for NEW is typed back, so the code check passes.
		type(yzm, R.id.editTextYzm, logged(NEW + ": code "));
		((CheckBox) yzm.findViewById(R.id.checkBoxAgree)).setChecked(true);
		yzm.findViewById(R.id.buttonOk).performClick();

		RegisterActivity reg = next(yzm, RegisterActivity.class);
		assertEquals(NEW, text(reg, R.id.editTextBh));
		type(reg, R.id.editTextKey1, "abc123");
		type(reg, R.id.editTextKey2, "abc123");
		answered(reg.findViewById(R.id.buttonOk), "帐号注册成功");
		// The screen's finishing is checked only after the success dialog's OK tap, which
		// dismisses the dialog and then runs its listener.
		closeDialog();
		assertTrue(reg.isFinishing());

		relogin(NEW, "abc123");
		assertEquals(NEW, app.getLoginBh());
	}

	@Test
	public void registerRefusals() throws Exception {
		RegyzmActivity yzm = Robolectric.buildActivity(RegyzmActivity.class).setup().get();
		// Ten digits, one short of the eleven that KNOWN and NEW have, so the number is refused
		// for its length.
		type(yzm, R.id.editTextBh, "1390000000");
		yzm.findViewById(R.id.buttonYzm).performClick();
		assertTrue(dialogText().contains("手机号位数不正确"));

		// a number already registered is offered the password reset
		type(yzm, R.id.editTextBh, KNOWN);
		answered(yzm.findViewById(R.id.buttonYzm), "已注册");
		closeDialog();
		// Closing the already-registered dialog starts the password-reset screen, with the number
		// passed as the Bh extra.
		Intent reset = startedActivity(yzm);
		assertEquals(InitKeyActivity.class.getName(), reset.getComponent().getClassName());
		assertEquals(KNOWN, reset.getStringExtra("Bh"));

		yzm = Robolectric.buildActivity(RegyzmActivity.class).setup().get();
		type(yzm, R.id.editTextBh, NEW);
		answered(yzm.findViewById(R.id.buttonYzm), "验证码已发您手机短信了");
		// The trailing "0" makes the code wrong. Yet the first OK stops at the unchecked
		// agreement, so that check runs before the code check.
		type(yzm, R.id.editTextYzm, logged(NEW + ": code ") + "0");
		yzm.findViewById(R.id.buttonOk).performClick();
		assertTrue(dialogText().contains("请您选择同意用户注册协议"));
		((CheckBox) yzm.findViewById(R.id.checkBoxAgree)).setChecked(true);
		yzm.findViewById(R.id.buttonOk).performClick();
		assertTrue(dialogText().contains("验证册不正确"));
		// Neither refusal opens the next screen.
		assertNull(startedActivity(yzm));

		// Opened directly with a number that is already registered.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("Bh", KNOWN)).setup().get();
		type(reg, R.id.editTextKey1, "abc123");
		type(reg, R.id.editTextKey2, "abc124");
		reg.findViewById(R.id.buttonOk).performClick();
		assertTrue(dialogText().contains("密码与确认密码不一致"));
		type(reg, R.id.editTextKey2, "abc123");
		answered(reg.findViewById(R.id.buttonOk), "此帐号已被注册");
		// The refused registration left KNOWN's stored password unchanged.
		assertEquals(KNOWN_KEY, server.query("select passkey from customer where bh=?", KNOWN).get(0).get("passkey"));
	}

	@Test
	public void agreementAndIntroduction() {
		RegyzmActivity yzm = Robolectric.buildActivity(RegyzmActivity.class).setup().get();
		yzm.findViewById(R.id.textRead).performClick();
		ReadmeActivity readme = next(yzm, ReadmeActivity.class);
		assertEquals("用户注册协议", text(readme, R.id.textTitle));
		assertEquals(readme.getString(R.string.readme_register), text(readme, R.id.textViewMessage));
		readme.findViewById(R.id.imageButtonLeft).performClick();
		assertTrue(readme.isFinishing());

		readme = Robolectric.buildActivity(ReadmeActivity.class, new Intent().putExtra("Rb", "about")).setup().get();
		assertEquals("平台介绍", text(readme, R.id.textTitle));
		assertEquals(readme.getString(R.string.readme_about), text(readme, R.id.textViewMessage));
	}

	@Test
	public void resetPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.buttonInitkey).performClick();
		InitKeyActivity init = next(login, InitKeyActivity.class);
		type(init, R.id.editTextBh, NEW);
		// The reset refuses a number that has no account.
		answered(init.findViewById(R.id.buttonYzm), "尚未注册");

		type(init, R.id.editTextBh, KNOWN);
		answered(init.findViewById(R.id.buttonYzm), "验证码已发您手机短信了");
		type(init, R.id.editTextYzm, logged(KNOWN + ": code "));
		answered(init.findViewById(R.id.buttonOk), "新密码已发您手机短信了");
		closeDialog();
		assertTrue(init.isFinishing());

		// After the reset the old key fails, and only the logged new password logs in.
		relogin(KNOWN, KNOWN_KEY);
		assertTrue(dialogText().contains("用户名或密码不正确"));
		relogin(KNOWN, logged(KNOWN + ": new password "));
		assertEquals(KNOWN, app.getLoginBh());
	}

	@Test
	public void changePassword() throws Exception {
		login(KNOWN, KNOWN_KEY);
		ChgkeyActivity chg = Robolectric.buildActivity(ChgkeyActivity.class).setup().get();
		type(chg, R.id.editTextKey1, "new789");
		type(chg, R.id.editTextKey2, "new789");
		answered(chg.findViewById(R.id.buttonOk), "密码修改成功");
		closeDialog();
		assertTrue(chg.isFinishing());

		relogin(KNOWN, "new789");
		assertEquals(KNOWN, app.getLoginBh());
	}

	@Test
	public void changePasswordChecks() {
		// No login first. The refusals come in the order empty new password, empty confirmation,
		// mismatch, and only the fourth tap reaches the network.
		ChgkeyActivity chg = Robolectric.buildActivity(ChgkeyActivity.class).setup().get();
		chg.findViewById(R.id.buttonOk).performClick();
		assertTrue(dialogText().contains("新密码不能为空"));
		type(chg, R.id.editTextKey1, "new789");
		chg.findViewById(R.id.buttonOk).performClick();
		assertTrue(dialogText().contains("确认密码不能为空"));
		type(chg, R.id.editTextKey2, "new788");
		chg.findViewById(R.id.buttonOk).performClick();
		assertTrue(dialogText().contains("新密码与确认密码不一致"));

		type(chg, R.id.editTextKey2, "new789");
		// Port 1 on the local host, where no server is expected, makes the request fail, so the
		// error dialog shows and the screen stays open.
		app.setServerIp("http://127.0.0.1:1");
		answered(chg.findViewById(R.id.buttonOk), "修改密码时出现错误");
		assertFalse(chg.isFinishing());
	}

	@Test
	public void profile() throws Exception {
		login(KNOWN, KNOWN_KEY);
		SysSetActivity set = Robolectric.buildActivity(SysSetActivity.class).setup().get();
		assertEquals(KNOWN, text(set, R.id.textBh));
		assertEquals(app.getLoginMc(), text(set, R.id.editTextMc));
		type(set, R.id.editTextMc, "张小三");
		// Saving updates both the app's stored name and the mc column of the server's customer
		// row.
		answered(set.findViewById(R.id.buttonOk), "保存成功");
		assertEquals("张小三", app.getLoginMc());
		assertEquals("张小三", server.query("select mc from customer where bh=?", KNOWN).get(0).get("mc"));
		closeDialog();
		assertTrue(set.isFinishing());
	}

	/**
	 * Taps btn_pos from XksoftAlertDialog's layout on the newest dialog, which dismisses that
	 * dialog and then runs the screen's listener.
	 */
	private static void closeDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
	}

	/** What the server's log wrote last after prefix (the text message it could not send). */
	private String logged(String prefix) {
		List<String> log = server.log();
		// Searches from the newest entry back, so when a number is sent two codes the later one
		// wins. For example, the line "x NEW: code 4821" with prefix "NEW: code " yields "4821".
		for (int i = log.size() - 1; i >= 0; i--) {
			int at = log.get(i).indexOf(prefix);
			if (at >= 0) {
				return log.get(i).substring(at + prefix.length());
			}
		}
		// A prefix that was never logged fails the test instead of returning null.
		throw new AssertionError("not logged: " + prefix);
	}

	/** Logs out, forgets the dialogs shown, and logs in through LoginActivity. */
	private void relogin(String bh, String key) {
		app.setLoginBh("");
		// Forgetting earlier dialogs keeps later dialog checks from matching a dialog shown before
		// this login.
		ShadowDialog.reset();
		login(bh, key);
	}
}
