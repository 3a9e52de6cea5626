/*
 * Checks LoginActivity against the server's seeded customers. A right phone and key fill the
 * application's customer fields, store the key and flags in the "seltezo" preferences and finish
 * with RESULT_OK. A wrong key, or an empty phone, leaves the screen open and the login empty.
 */
package com.seltezo.ausunandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	@Test
	public void seededCustomerLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.editTextBh)).setText("13800000001");
		((TextView) login.findViewById(R.id.editTextKey)).setText("123456");
		((CheckBox) login.findViewById(R.id.checkBoxAutoLogin)).setChecked(true);
		login.findViewById(R.id.buttonLogin).performClick();
		// Finishing is the only success signal here, because LoginActivity closes itself once the
		// server accepts the key.
		waitUntil("login", login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("13800000001", app.getLoginBh());
		assertEquals("张三", app.getLoginMc());
		assertEquals(500, app.getCredit());
		assertEquals("广东省", app.getSjProvince());
		assertEquals("广东省深圳市南山区科技园1号", app.getSjAddress());
		SharedPreferences share = app.getSharedPreferences("seltezo", Activity.MODE_PRIVATE);
		assertEquals("123456", share.getString("loginkey", ""));
		assertEquals("1", share.getString("savekey", ""));
		assertEquals("1", share.getString("autologin", ""));
		// No line of the server's request log may contain the key.
		assertTrue("the password goes in the body", server.log().stream().noneMatch(l -> l.contains("123456")));
	}

	@Test
	public void wrongPasswordAndEmptyPhoneAreRefused() {
		LoginActivity login = login("13800000001", "wrong");
		assertTrue(dialogText(), dialogText().contains("用户名或密码不正确"));
		assertEquals("", app.getLoginBh());
		assertFalse(login.isFinishing());

		// The toast count is taken first so the empty-phone refusal can be shown to raise no
		// toast: the check happens before any request is made.
		int toasts = ShadowToast.shownToastCount();
		((TextView) login.findViewById(R.id.editTextBh)).setText("");
		login.findViewById(R.id.buttonLogin).performClick();
		assertTrue(dialogText(), dialogText().contains("手机号不能为空!"));
		// nothing is sent: no "logging in" toast, the wait bar stays hidden
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(View.INVISIBLE, login.findViewById(R.id.progressBarWait).getVisibility());
	}
}
