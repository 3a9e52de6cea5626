package com.seltezo.ausunandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.seltezo.server.ShopServer;

/**
 * The harness: a fresh stand-in shop server for each test, and the device prepared as a phone has
 * it (the app pointed at the server, its cart database in its own data directory, storage mounted).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ShopServer server;
	protected MyApplication app;

	@Before
	public void startServer() throws Exception {
		// A new server for each test, so orders, customers and points one test changes never reach
		// the next.
		server = ShopServer.start();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		app.setServerIp(server.url());
		// OrderTest opens this same path to fill and read the cart, so the app and the tests must
		// agree on it.
		app.setSysDB(new File(app.getFilesDir(), "seltezo.db").getPath());
		// Tests that want the no-storage path set MEDIA_REMOVED after this has run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper, where the app's threads post their answers, until cond holds. */
	protected void waitUntil(String what, BooleanSupplier cond) {
		// The app's requests run on their own threads, so a wall-clock deadline of 15 s bounds the
		// wait, not looper time.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Idling first runs what those threads have posted, so cond sees its effect.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set and goes on polling until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/**
	 * Pulls to refresh and then loads more, both loads answering before the screen shows either;
	 * page1 and later are the handler's messages for page 1 and for a later page.
	 */
	protected static void refreshAndLoadMoreAtOnce(XListView.IXListViewListener screen, int page1, int later)
			throws Exception {
		screen.onRefresh();
		// The main looper is not idled between the two calls, so neither answer is handled before
		// both are queued.
		waitQueued(screen, page1);
		screen.onLoadMore();
		waitQueued(screen, page1, later);
		// One idle now handles both queued answers in the order they were posted, page 1 first.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, leaving the main looper alone, until the screen's handler holds an answer of each kind. */
	private static void waitQueued(Object screen, int... whats) throws Exception {
		// Reads the private field mHandler; a screen without it makes this throw
		// NoSuchFieldException.
		Field f = screen.getClass().getDeclaredField("mHandler");
		f.setAccessible(true);
		Handler handler = (Handler) f.get(screen);
		// One deadline covers all the kinds together, not each kind separately.
		long end = System.currentTimeMillis() + 15000;
		for (int what : whats) {
			while (!handler.hasMessages(what)) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for answer " + what);
				}
				Thread.sleep(20);
			}
		}
	}

	/** The texts of the latest dialog shown, joined by newlines; "" when none. */
	protected static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || dialog.getWindow() == null) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		collectText(dialog.getWindow().getDecorView(), text);
		return text.toString();
	}

	protected static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collectText(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collectText(View view, StringBuilder text) {
		// A hidden or gone view adds no text, and neither does anything under it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectText(group.getChildAt(i), text);
			}
		}
	}

	/** Taps a button whose request runs off the main thread: nothing answers until its thread does. */
	protected void answered(View button, String answer) {
		// Dialog count before and after the click: a request made on the main thread would already
		// have shown its answer during performClick.
		int shown = ShadowDialog.getShownDialogs().size();
		button.performClick();
		assertEquals("the request leaves the main thread free", shown, ShadowDialog.getShownDialogs().size());
		waitUntil(answer, () -> dialogText().contains(answer));
	}

	/** Logs in through LoginActivity, as a customer does. */
	protected LoginActivity login(String bh, String key) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.editTextBh)).setText(bh);
		((TextView) login.findViewById(R.id.editTextKey)).setText(key);
		login.findViewById(R.id.buttonLogin).performClick();
		// Returns on success or on any dialog, so a refused login returns too; callers check which
		// happened.
		waitUntil("login of " + bh, () -> bh.equals(app.getLoginBh()) || !dialogText().isEmpty());
		return login;
	}

	/** Starts the screen with the intent, as far as onResume. */
	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Starts the screen that from started, which must be cls. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = startedActivity(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The next activity that activity started, or null. */
	protected static Intent startedActivity(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
