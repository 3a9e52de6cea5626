/*
 * Drives the catalogue's tab fragments (home, categories and brands, promotions) against the shop
 * server the base harness starts for each test. Each tab is hosted in a bare FragmentActivity. The
 * helpers reach into the views the screens lay out: rows unwraps an XListView's header adapter,
 * cell and label index the two-level icon grids, and assertStarted checks the next started intent
 * and its string extras. Loads answer off the main thread and only take effect when waitUntil
 * idles the main looper, so each test waits for a tab's wait layout to go GONE before reading it.
 * assertStarted consumes the intent it checks, so consecutive calls see successive starts.
 */
package com.seltezo.ausunandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The catalogue's tabs: home, categories and brands, promotions. */
// native graphics: the screens load their pictures from files (ImageDecoder)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogTest extends AppTest {

	/** Hosts a tab in a plain support FragmentActivity, as MainActivity's tab host would. */
	static <F extends Fragment> F host(F fragment) {
		// The host is built as far as onResume. executePendingTransactions runs the commit at
		// once, so the fragment's view exists when host returns rather than after a later looper
		// pass.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	/** The rows of a list, without an XListView's header and footer. */
	static Adapter rows(ListView list) {
		Adapter a = list.getAdapter();
		// A list with header or footer views hands out a HeaderViewListAdapter. Unwrapping it
		// counts data rows only: page 1 of promotions gives 10, not 10 plus header and footer.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The button and label of cell (line, cell) of a grid of icons the screen lays out. */
	static ViewGroup cell(View grid, int line, int cell) {
		// A grid's children are its lines, and each line's children are cells. In a cell, child 0
		// is the button the tests click and child 1 is the label that label reads.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) grid).getChildAt(line)).getChildAt(cell);
	}

	static String label(View grid, int line, int cell) {
		return ((TextView) cell(grid, line, cell).getChildAt(1)).getText().toString();
	}

	/** Asserts the activity started screen with these extras (name, value, name, value...). */
	static Intent assertStarted(Activity activity, Class<?> screen, String... extras) {
		Intent intent = startedActivity(activity);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// extras must come in name/value pairs, because an odd count makes extras[i + 1] run past
		// the end of the array.
		for (int i = 0; i < extras.length; i += 2) {
			// The extra's name is used as the failure message. getStringExtra gives null for an
			// absent extra, so expecting "" requires the extra to be present and empty.
			assertEquals(extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
		}
		return intent;
	}

	private void waitLoaded(Fragment tab) {
		// waitUntil idles the main looper on every poll, so the tab's posted results run. Once
		// layoutWait is GONE, the rows and grids have been built.
		waitUntil("the tab's data", () -> tab.getView().findViewById(R.id.layoutWait).getVisibility() == View.GONE);
	}

	@Test
	public void homeShowsAdsCategoriesAndPostersAndOpensWhatTheyName() {
		HomeActivity home = host(new HomeActivity());
		View v = home.getView();
		Activity activity = home.getActivity();
		waitLoaded(home);
		int[] ads = {R.id.buttonAd1, R.id.buttonAd2, R.id.buttonAd3, R.id.buttonAd4, R.id.buttonAd5, R.id.buttonAd6};
		// Every ad button must end up with a decoded bitmap background. Those pictures come from
		// files, which is why the class runs in native graphics mode.
		waitUntil("the ads' pictures", () -> {
			for (int id : ads) {
				if (!(v.findViewById(id).getBackground() instanceof BitmapDrawable)) return false;
			}
			return true;
		});
		assertEquals("W005", app.getAd07Wzbh());
		assertEquals("ad07.jpg", app.getAd07Photo());

		// five fixed filters and the first five categories, five a line
		View grid = v.findViewById(R.id.layoutWzrb);
		assertEquals(2, ((ViewGroup) grid).getChildCount());
		assertEquals("全部", label(grid, 0, 0));
		assertEquals("非跨境直邮", label(grid, 0, 4));
		assertEquals("母婴用品", label(grid, 1, 0));
		assertEquals("家居日用", label(grid, 1, 4));
		ListView posters = (ListView) v.findViewById(R.id.listViewZl);
		assertEquals(3, rows(posters).getCount());

		v.findViewById(R.id.buttonAd2).performClick();
		assertStarted(activity, BrowWzdaActivity.class, "Wzbh", "W002");
		// Poster positions count from the first poster here: 0 opens W001 (as in the buy-now test)
		// and 1 opens W004.
		posters.performItemClick(null, 1, 1);
		assertStarted(activity, BrowWzdaActivity.class, "Wzbh", "W004");
		cell(grid, 1, 1).getChildAt(0).performClick();
		// A category cell passes every other filter as an empty string rather than leaving the
		// extra out, and assertStarted tells those two cases apart.
		assertStarted(activity, WzdaActivity.class, "Wzrb", "美妆护肤", "FlagKjg", "", "FlagZy", "", "Brand", "", "Find", "");
		cell(grid, 0, 2).getChildAt(0).performClick();
		// Cell (0, 2) is a fixed filter, not a category: it clears Wzrb and sets both flags to
		// "是".
		assertStarted(activity, WzdaActivity.class, "Wzrb", "", "FlagKjg", "是", "FlagZy", "是");
	}

	@Test
	public void homeSearchRefusesAnEmptyQuery() {
		HomeActivity home = host(new HomeActivity());
		View v = home.getView();
		waitLoaded(home);
		v.findViewById(R.id.buttonFind).performClick();
		assertTrue(dialogText(), dialogText().contains("查询条件不能为空!"));
		// The empty-query refusal must queue no intent at all, not merely show the dialog.
		assertNull(startedActivity(home.getActivity()));

		((EditText) v.findViewById(R.id.editTextFind)).setText("奶粉");
		v.findViewById(R.id.buttonFind).performClick();
		assertStarted(home.getActivity(), WzdaActivity.class, "Find", "奶粉", "Wzrb", "", "Brand", "");
	}

	@Test
	public void buyNowFromHomeLogsInFirstThenOrders() {
		HomeActivity home = host(new HomeActivity());
		Activity activity = home.getActivity();
		waitLoaded(home);
		((ListView) home.getView().findViewById(R.id.listViewZl)).performItemClick(null, 0, 0);
		Intent brow = assertStarted(activity, BrowWzdaActivity.class, "Wzbh", "W001");
		// Rb "1" starts nothing. Rb "2" needs a customer, and none is logged in, so LoginActivity
		// comes first; only its RESULT_OK goes on to OrderActivity.
		shadowOf(activity).receiveResult(brow, Activity.RESULT_OK, new Intent().putExtra("Rb", "1"));
		assertNull(startedActivity(activity));
		shadowOf(activity).receiveResult(brow, Activity.RESULT_OK, new Intent().putExtra("Rb", "2"));
		Intent login = assertStarted(activity, LoginActivity.class);
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
		assertStarted(activity, OrderActivity.class);
	}

	@Test
	public void categoriesAndBrandsOpenTheListsTheyFilter() {
		WzrbActivity wzrb = host(new WzrbActivity());
		View v = wzrb.getView();
		Activity activity = wzrb.getActivity();
		waitLoaded(wzrb);
		View grid = v.findViewById(R.id.layoutWzrb);
		assertEquals(2, ((ViewGroup) grid).getChildCount());
		assertEquals("营养保健", label(grid, 0, 2));
		assertEquals("服饰箱包", label(grid, 1, 1));

		// cross-border stock is chosen at first; direct mail marks its own button
		cell(grid, 0, 1).getChildAt(0).performClick();
		assertStarted(activity, WzdaActivity.class, "Wzrb", "美妆护肤", "FlagKjg", "是", "FlagZy", "否", "Brand", "");
		ImageButton kjg1 = (ImageButton) v.findViewById(R.id.imageButtonKjg1);
		ImageButton kjg2 = (ImageButton) v.findViewById(R.id.imageButtonKjg2);
		// getCreatedFromResId identifies the drawable each button now shows: kjg2 switches to its
		// kjg2b image and kjg1 falls back to kjg1g.
		kjg2.performClick();
		assertEquals(R.drawable.kjg2b, shadowOf(kjg2.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.kjg1g, shadowOf(kjg1.getDrawable()).getCreatedFromResId());
		cell(grid, 0, 1).getChildAt(0).performClick();
		assertStarted(activity, WzdaActivity.class, "Wzrb", "美妆护肤", "FlagKjg", "是", "FlagZy", "是");
		// Choosing Fkjg2 flips the cross-border flag to "否" while the direct-mail choice stays
		// "是", as the next category click shows.
		v.findViewById(R.id.imageButtonFkjg2).performClick();
		cell(grid, 1, 0).getChildAt(0).performClick();
		assertStarted(activity, WzdaActivity.class, "Wzrb", "家居日用", "FlagKjg", "否", "FlagZy", "是");

		// The two title texts switch between the category panel and the brand panel, and exactly
		// one of them is VISIBLE at a time.
		v.findViewById(R.id.textBrandMc).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.layoutBrandMain).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.layoutWzrbMain).getVisibility());
		View brands = v.findViewById(R.id.layoutBrand);
		assertEquals("斯维诗", label(brands, 0, 2));
		assertEquals("花王", label(brands, 1, 0));
		cell(brands, 1, 0).getChildAt(0).performClick();
		assertStarted(activity, WzdaActivity.class, "Brand", "花王", "Wzrb", "", "FlagKjg", "", "FlagZy", "");
		v.findViewById(R.id.textRbMc).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.layoutWzrbMain).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.layoutBrandMain).getVisibility());

		((EditText) v.findViewById(R.id.editTextFind)).setText("面霜");
		v.findViewById(R.id.buttonFind).performClick();
		// A search from this tab sends Wzrb and FlagKjg empty, even though a cross-border button
		// was chosen above.
		assertStarted(activity, WzdaActivity.class, "Find", "面霜", "Wzrb", "", "FlagKjg", "");
	}

	@Test
	public void categoriesSetUpAgainWhenTheirScreenIsRecreated() {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		// The tags let the test find the fragments after recreate, which restores fresh instances;
		// references taken before recreate would point at the destroyed ones.
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WzrbActivity(), "rb")
				.add(android.R.id.content, new HomeActivity(), "home").commit();
		c.get().getSupportFragmentManager().executePendingTransactions();
		// recreated before the first one's loads answer: they find no activity
		c.recreate();
		// The restored tab must load and lay out its grid again, and its brand toggle must still
		// work.
		WzrbActivity wzrb = (WzrbActivity) c.get().getSupportFragmentManager().findFragmentByTag("rb");
		waitLoaded(wzrb);
		assertEquals(2, ((ViewGroup) wzrb.getView().findViewById(R.id.layoutWzrb)).getChildCount());
		wzrb.getView().findViewById(R.id.textBrandMc).performClick();
		assertEquals(View.VISIBLE, wzrb.getView().findViewById(R.id.layoutBrandMain).getVisibility());
		HomeActivity home = (HomeActivity) c.get().getSupportFragmentManager().findFragmentByTag("home");
		waitLoaded(home);
		assertEquals(2, ((ViewGroup) home.getView().findViewById(R.id.layoutWzrb)).getChildCount());
	}

	@Test
	public void promotionsComeAPageAtATime() throws Exception {
		PosterActivity poster = host(new PosterActivity());
		ListView list = (ListView) poster.getView().findViewById(R.id.listViewZl);
		// A first page holds 10 rows, and the later page brings one more, giving 11.
		waitUntil("page 1", () -> rows(list).getCount() == 10);
		poster.onLoadMore();
		waitUntil("page 2", () -> rows(list).getCount() == 11);
		poster.onRefresh();
		waitUntil("page 1 again", () -> rows(list).getCount() == 10);
		// 1 and 3 are the handler's message codes for page 1 and for a later page. Both answers
		// wait in the queue together before the looper runs. Ending on 11 rows means the later
		// page was added to page 1's 10 and not dropped or overwritten.
		refreshAndLoadMoreAtOnce(poster, 1, 3);
		assertEquals(11, rows(list).getCount());
		// The header sits at position 0, so position 2 is the second poster, W004, as on the home
		// tab.
		list.performItemClick(null, 2, 2);
		assertStarted(poster.getActivity(), BrowWzdaActivity.class, "Wzbh", "W004");
		// the pull-to-refresh header is no row
		list.performItemClick(null, 0, 0);
		assertNull(startedActivity(poster.getActivity()));
	}

	@Test
	public void promotionsAskAgainForAPageThatFailedToLoad() {
		PosterActivity poster = host(new PosterActivity());
		ListView list = (ListView) poster.getView().findViewById(R.id.listViewZl);
		waitUntil("page 1", () -> rows(list).getCount() == 10);
		app.setServerIp("http://127.0.0.1:1");// nothing listens there
		poster.onLoadMore();
		// The failed load must show the retry toast rather than change the list.
		waitUntil("the failure", () -> "获取数据失败，请重试!".equals(ShadowToast.getTextOfLatestToast()));
		app.setServerIp(server.url());
		// Asking again after the address is restored must fetch page 2. This shows the failed
		// attempt did not advance the page counter: the list reaches 11 rather than skipping
		// ahead.
		poster.onLoadMore();
		waitUntil("page 2", () -> rows(list).getCount() == 11);
	}

	@Test
	public void withoutStorageTheTabsStillListTheirRows() {
		// With storage removed, pictures cannot be kept. The test expects each tab to list its
		// rows anyway and the categories tab to show the install-SD-card toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		WzrbActivity wzrb = host(new WzrbActivity());
		waitLoaded(wzrb);
		View grid = wzrb.getView().findViewById(R.id.layoutWzrb);
		assertEquals(2, ((ViewGroup) grid).getChildCount());
		assertEquals("营养保健", label(grid, 0, 2));
		assertEquals("花王", label(wzrb.getView().findViewById(R.id.layoutBrand), 1, 0));
		assertTrue(ShadowToast.showedToast("请先安装好SD卡"));
		HomeActivity home = host(new HomeActivity());
		waitLoaded(home);
		assertEquals(2, ((ViewGroup) home.getView().findViewById(R.id.layoutWzrb)).getChildCount());

		PosterActivity poster = host(new PosterActivity());
		ListView list = (ListView) poster.getView().findViewById(R.id.listViewZl);
		waitUntil("page 1", () -> rows(list).getCount() == 10);
	}
}
