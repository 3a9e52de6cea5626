/*
 * Tests the launcher's branches and the shop's tab shell under Robolectric. Each test prepares
 * state: preferences, an old database, the server's answers, a dead address or no network. It then
 * launches FirstActivity and polls with waitUntil until the asynchronous step shows up as a dialog
 * text, a finished activity or a started intent. Helpers click views by their text, choose list
 * rows and read the colour of tab icons. openShop is static and takes the test, so StartAppTest
 * uses it too. The shadow classes declared here replace Robolectric's TabHost shadows in both test
 * classes.
 */
package com.seltezo.ausunandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.security.Permission;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/** The start's branches: cart table upgrade, update, auto-login, no network, tab shell, personal centre. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartTest.RealTabHost.class, StartTest.RealTabSpec.class})
public class StartTest extends AppTest {

	/** Robolectric's own TabHost shadows keep the tabs out of the TabWidget: these run TabHost's code. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// An empty shadow takes the place of Robolectric's default one, so TabSpec's real code runs.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// The arguments alternate key, value; an odd count makes keyValues[i + 1] throw. commit()
	// writes synchronously, so the values are stored before the launcher reads them.
	private void prefs(String... keyValues) {
		SharedPreferences.Editor editor = app.getSharedPreferences("seltezo", Activity.MODE_PRIVATE).edit();
		for (int i = 0; i < keyValues.length; i += 2) {
			editor.putString(keyValues[i], keyValues[i + 1]);
		}
		editor.commit();
	}

	/** Starts the launcher and taps its picture, which starts the version check at once. */
	private FirstActivity launch() {
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		first.findViewById(R.id.imageViewHelp).performClick();
		return first;
	}

	/** The simple name of the screen the activity started last, or null. */
	private static String next(Activity activity) {
		return name(startedActivity(activity));
	}

	private static String name(Intent intent) {
		// Strips the app's package, so "com.seltezo.ausunandroid.MainActivity" becomes
		// "MainActivity". A class from another package keeps its full name.
		return intent == null ? null : intent.getComponent().getClassName().replace("com.seltezo.ausunandroid.", "");
	}

	// Depth-first search for a TextView (buttons included) whose text matches exactly, spaces and
	// all, as in "确  定". performClick returns false when the view has no click listener, and then
	// the search goes on to later views.
	private static boolean click(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (click(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void bringsAnOlderCartTableUpToDate() {
		// Builds the cart table in an older shape with one row and marks createdb "1", so the
		// launcher has to take the upgrade path.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getSysDB(), null);
		db.execSQL("create table cart(id INTEGER PRIMARY KEY AUTOINCREMENT, wzbh VARCHAR(20), wzmc VARCHAR(100),"
				+ " gg varchar(100), dw varchar(50), sl INTEGER, dj NUMERIC(18,2) default 0, je NUMERIC(18,2) default 0,"
				+ " xz INTEGER, photo VARCHAR(50), flagkjg VARCHAR(2) default '', taxrate NUMERIC(18,2) default 0,"
				+ " se NUMERIC(18,2) default 0, weight NUMERIC(18,2) default 0, amount NUMERIC(18,2) default 0,"
				+ " xm1 VARCHAR(100), xm2 VARCHAR(100))");
		db.execSQL("insert into cart (wzbh, sl) values ('W0001', 2)");
		db.close();
		prefs("createdb", "1", "showabout", "1");

		FirstActivity first = launch();
		// This is checked right after the tap with no wait, so the upgrade must already have run
		// by the time launch returns.
		assertEquals("7", app.getSharedPreferences("seltezo", Activity.MODE_PRIVATE).getString("createdb", ""));
		db = SQLiteDatabase.openOrCreateDatabase(app.getSysDB(), null);
		// Naming the six newer columns makes the query throw if any of them is missing. The row
		// count then checks that the old row was removed.
		Cursor c = db.rawQuery("select presell, sellerbh, flagzy, xfs, zzs, zzstaxrate from cart", null);
		assertEquals("the last step empties the cart", 0, c.getCount());
		c.close();
		db.close();
		waitUntil("the shop", first::isFinishing);
		assertEquals("MainActivity", next(first));
	}

	@Test
	public void newerVersionIsDownloadedButAFileNotSignedAsThisAppIsDeleted() throws Exception {
		// With the server's version set to 2.10, the check finds a newer version and offers it in
		// a dialog.
		server.update("update sysset set ver=?", "2.10");
		FirstActivity first = launch();
		waitUntil("the update offer", () -> dialogText().contains("检测到软件有最新版本V2.10"));
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确  定"));
		assertTrue(first.downloadDialog.isShowing());
		waitUntil("the download", () -> !first.downloadDialog.isShowing());
		// The progress bar reached 100, so the whole file arrived, yet the file is gone. The
		// launcher neither moves on nor finishes.
		assertEquals(100, first.mProgress.getProgress());
		File apk = new File(Environment.getExternalStorageDirectory(), "seltezo/seltezoAndroid.apk");
		assertFalse(apk.exists());
		assertNull(next(first));
		assertFalse(first.isFinishing());
	}

	@Test
	public void aFailedUpdateDownloadSaysSoAndClosesTheProgress() throws Exception {
		server.update("update sysset set ver=?", "2.10");
		FirstActivity first = launch();
		waitUntil("the update offer", () -> dialogText().contains("检测到软件有最新版本V2.10"));
		// Nothing listens on port 1 at loopback, so the download started by the next click fails
		// after the offer has already arrived.
		app.setServerIp("http://127.0.0.1:1");
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确  定"));
		waitUntil("the message", () -> dialogText().contains("请检查网络情况"));
		assertFalse(first.downloadDialog.isShowing());
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确  定"));
		assertTrue(first.isFinishing());
	}

	@Test
	public void autoLoginLogsInBeforeTheShop() {
		// autologin and savekey "1" with a stored number and key make the launcher log in before
		// opening the shop. showabout "1" skips the intro.
		prefs("showabout", "1", "autologin", "1", "savekey", "1", "loginbh", "13800000003", "loginkey", "666666");
		FirstActivity first = launch();
		waitUntil("the shop", first::isFinishing);
		assertEquals("MainActivity", next(first));
		assertEquals("13800000003", app.getLoginBh());
		assertEquals("王五", app.getLoginMc());
		assertEquals(2000, app.getCredit());
		assertEquals("是", app.getKjgUnion());
		assertEquals("1000", app.getMaxJe());
		// The key must appear in no line of the server log.
		assertTrue("the password goes in the body", server.log().stream().noneMatch(l -> l.contains("666666")));
	}

	@Test
	public void failedAutoLoginShowsWhyAndStillOpensTheShop() {
		prefs("showabout", "1", "autologin", "1", "savekey", "1", "loginbh", "13800000003", "loginkey", "wrong");
		FirstActivity first = launch();
		waitUntil("the message", () -> dialogText().contains("用户名或密码不正确"));
		// The launcher must stay open while the refusal dialog is shown. Only pressing 确定 moves on
		// to the shop.
		assertFalse("the message stays until it is read", first.isFinishing());
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
		assertEquals("MainActivity", next(first));
		// A failed auto-login leaves the app with no logged-in number.
		assertEquals("", app.getLoginBh());

		// The handler throws, so the login request fails on the server side and the app shows its
		// general login error instead of the wrong-password message.
		server.on("loginAction!MobileLoginCustomer", r -> {
			throw new IllegalStateException("database down");
		});
		FirstActivity again = launch();
		waitUntil("the message", () -> dialogText().contains("用户登录时出现错误"));
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
		assertEquals("MainActivity", next(again));
	}

	@Test
	public void withoutNetworkItSaysSoOnceAndStops() throws Exception {
		// A null active network is what makes the launcher report that there is no network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		FirstActivity first = launch();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialogText().contains("网络连接失败"));
		assertTrue(first.isFinishing());
		// Sleeping and then running the looper again gives any background check time to post.
		// Exactly one dialog and a null service phone show that no version check ran.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("no version check, no second message", 1, ShadowDialog.getShownDialogs().size());
		assertNull(app.getServicePhone());
	}

	@Test
	public void tabShellShowsFiveTabsAndBackTwiceExits() {
		MainActivity main = openShop(this, null);
		TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
		String names = "";
		for (int i = 0; i < tabs.getTabCount(); i++) {
			names += ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.textName)).getText() + " ";
		}
		assertEquals("首页 分类 活动 购物车 个人中心 ", names);
		// The icon's first pixel takes one colour on the selected tab and another on the rest.
		// Clicking tab 4 must swap them between tabs 0 and 4.
		assertEquals(0xFFE4393C, icon(tabs, 0));
		assertEquals(0xFFB0B0B0, icon(tabs, 4));
		tabs.getChildTabViewAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFFB0B0B0, icon(tabs, 0));
		assertEquals(0xFFE4393C, icon(tabs, 4));
		assertEquals("tabcenter", main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getTag());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back is consumed and only shows the toast, so the activity must not be
		// finishing yet.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// System.exit would stop the test JVM. This manager allows every other permission but
		// turns exit into an exception that carries the status. The finally block puts the
		// previous manager back.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// Reached only if the second Back returns without calling System.exit.
			fail("the second Back within two seconds exits");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The exception left onKeyDown at the exit call, so finish must have run before it.
		assertTrue(main.isFinishing());
	}

	/** The colour of tab i's icon as drawn now. */
	private static int icon(TabWidget tabs, int i) {
		// getCurrent picks the drawable that the icon's current state shows. The cast expects that
		// drawable to be a bitmap.
		Drawable d = ((ImageView) tabs.getChildTabViewAt(i).findViewById(R.id.imageLogo)).getDrawable().getCurrent();
		return ((BitmapDrawable) d).getBitmap().getPixel(0, 0);
	}

	/** Starts MainActivity and waits for its home tab, which reads its views as its data and pictures come. */
	static MainActivity openShop(AppTest test, Intent intent) {
		// The caller's test does the polling, so StartAppTest's waitUntil and server are the ones
		// used when it calls this.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		View home = main.getSupportFragmentManager().findFragmentByTag("tabhome").getView();
		int[] ads = {R.id.buttonAd1, R.id.buttonAd2, R.id.buttonAd3, R.id.buttonAd4, R.id.buttonAd5, R.id.buttonAd6};
		test.waitUntil("the home tab", () -> {
			for (int id : ads) {
				// Each ad view counts as loaded once its background has become a BitmapDrawable.
				// The hidden layoutWait then shows that the page data has arrived too.
				if (!(home.findViewById(id).getBackground() instanceof BitmapDrawable)) {
					return false;
				}
			}
			return home.findViewById(R.id.layoutWait).getVisibility() == View.GONE;
		});
		return main;
	}

	@Test
	public void centreLogsInOpensEachEntryAndLogsOut() {
		MainActivity main = openShop(this, null);
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View centre = main.getSupportFragmentManager().findFragmentByTag("tabcenter").getView();
		TextView textBh = (TextView) centre.findViewById(R.id.textBh);
		ListView list = (ListView) centre.findViewById(R.id.listViewZl);
		// The menu fills asynchronously, so the test waits for all 8 rows before choosing any.
		waitUntil("the menu", () -> list.getCount() == 8);
		assertEquals("未登录", textBh.getText().toString());
		// While logged out, row 0 starts the login screen instead of its own screen.
		choose(list, 0);
		assertEquals("an account entry asks for the login first", "LoginActivity", next(main));

		textBh.performClick();
		Intent toLogin = startedActivity(main);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((TextView) login.findViewById(R.id.editTextBh)).setText("13800000001");
		((TextView) login.findViewById(R.id.editTextKey)).setText("123456");
		login.findViewById(R.id.buttonLogin).performClick();
		waitUntil("the login", login::isFinishing);
		// Robolectric does not pass LoginActivity's result back by itself. receiveResult finds the
		// pending request by the same toLogin intent and delivers the login's result code to the
		// centre.
		shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		assertEquals("张三", textBh.getText().toString());
		assertEquals("积分:500", ((TextView) centre.findViewById(R.id.textCredit)).getText().toString());
		assertEquals("退出登录", title(list, 4));

		// Row 4 is login or logout rather than a screen, so it is null here and chosen last, when
		// it logs out.
		String[] screens = {"SysSetActivity", "ShdzActivity", "XsdgActivity", "ZfsqActivity", null,
				"ChgkeyActivity", "HelpActivity", "ReadmeActivity"};
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				choose(list, i);
				Intent intent = startedActivity(main);
				assertEquals(title(list, i), screens[i], name(intent));
				// Only the help screen (row 6) is opened, to check its texts and that its left
				// button closes it. The readme entry (row 7) is checked only by its Rb extra.
				if (i == 6) {
					HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
					String text = screenText(help);
					assertTrue(text, text.contains("新手上路") && text.contains("购物车") && text.contains("付款"));
					help.findViewById(R.id.imageButtonLeft).performClick();
					assertTrue(help.isFinishing());
				} else if (i == 7) {
					assertEquals("about", intent.getStringExtra("Rb"));
				}
			}
		}

		// While logged in, row 4 logs out. That clears the login number, resets the header text
		// and turns the row's title back to 用户登录.
		choose(list, 4);
		assertEquals("", app.getLoginBh());
		assertEquals("未登录", textBh.getText().toString());
		assertEquals("用户登录", title(list, 4));
	}

	private static void choose(ListView list, int i) {
		// getView builds a row view for the click. The row's position is passed as both the
		// position and the id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(ListView list, int i) {
		// The adapter's items are maps, and each row's text comes from its "title" entry.
		return ((Map<?, ?>) list.getAdapter().getItem(i)).get("title").toString();
	}
}
