/*
 * Drives a first launch in Robolectric from the launcher through the about screen to the shop, and
 * then a second launch. Each screen is built from the intent the previous one started, so the
 * intents are read back rather than launched. Between steps the test checks the app database, the
 * shared preferences and the settings copied from the server's sysset table. Graphics run in
 * native mode so that show can draw each screen to a real bitmap. The TabHost shadows come from
 * StartTest, so the shop's tab shell runs TabHost's own code.
 */
package com.seltezo.ausunandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as the README's start command runs it: the stand-in server, then the launcher of a
 * first run, screen after screen to the home tab. Prints each screen's texts and writes a PNG of
 * each to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartTest.RealTabHost.class, StartTest.RealTabSpec.class})
public class StartAppTest extends AppTest {

	@Test
	public void firstRunGoesThroughTheIntroToTheHomeTab() throws Exception {
		// setup() runs create, start and resume, but the version check finishes the launcher
		// later, so the test polls for isFinishing before reading the started intent.
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		show(first, "1-first");
		waitUntil("the version check", first::isFinishing);
		Intent next = startedActivity(first);
		assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());

		// The cart table is made and the settings are kept.
		SharedPreferences share = app.getSharedPreferences("seltezo", Activity.MODE_PRIVATE);
		// The launcher leaves createdb at "7" once the cart table exists. StartTest's upgrade test
		// expects the same value when it starts from "1".
		assertEquals("7", share.getString("createdb", ""));
		// The database is opened read-only so the check cannot change the app's data. The two
		// column lookups return -1 if the table has an older shape.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getSysDB(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select * from cart", null);
		assertTrue(c.getColumnIndex("zzstaxrate") >= 0 && c.getColumnIndex("sellerbh") >= 0);
		c.close();
		db.close();
		// Each value the app holds must equal the matching field of the first sysset row on the
		// server.
		Map<String, Object> set = server.query("select * from sysset").get(0);
		assertEquals(set.get("servicephone"), app.getServicePhone());
		assertEquals(set.get("wzfappid"), app.getWzfAppId());
		assertEquals(set.get("maxje"), app.getMaxJe());
		assertEquals(set.get("zsbl"), app.getZsbl());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
		show(about, "2-about");
		// showabout is written while the about screen is being shown. The second start below
		// depends on it to skip the intro.
		assertEquals("1", share.getString("showabout", ""));
		about.findViewById(R.id.buttonAd4).performClick();
		next = startedActivity(about);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = StartTest.openShop(this, next);
		assertTrue(screenText(main).contains("母婴用品"));
		assertEquals("tabhome", main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getTag());
		show(main, "3-main");

		// The next start skips the intro.
		first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		// With showabout and createdb already stored, the launcher goes straight to MainActivity
		// without showing the about screen.
		waitUntil("the second start", first::isFinishing);
		assertEquals(MainActivity.class.getName(), startedActivity(first).getComponent().getClassName());
	}

	/** Prints the screen's texts and draws it to target/screens/NAME.png. */
	private static void show(Activity activity, String name) throws Exception {
		// Running the posted main-looper work first settles the texts and the layout. A decor view
		// that has not been laid out has width 0, and createBitmap throws on that.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")\n" + screenText(activity));
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
