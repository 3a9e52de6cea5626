/*
 * Tests the product list, the category picker and the product page against the test server's data.
 * Before each test a local cart table is made in the app's system database, and cartRow later
 * reads it back to check what adding or buying stored. list() builds the list screen with the five
 * filter extras set to empty and then applies key/value overrides. names() and waitRows() read the
 * rows as the adapter draws them and poll until they match. page() opens a product and waits for
 * its reviews to render.
 */
package com.seltezo.ausunandroid;

import static com.seltezo.ausunandroid.CatalogTest.assertStarted;
import static com.seltezo.ausunandroid.CatalogTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The product list, the category picker and the product page. */
// native graphics: the screens load their pictures from files (ImageDecoder)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductTest extends AppTest {

	@Before
	public void firstStart() {
		// as FirstActivity leaves them: the service phones, and the cart table
		app.setServicePhone("4000000001,075500000002");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getSysDB(), null);
		// "if not exists" lets every test run this against the same database file; the columns are
		// the ones cartRow reads and the page writes.
		db.execSQL("create table if not exists cart(id INTEGER PRIMARY KEY AUTOINCREMENT, wzbh VARCHAR(20),"
				+ " wzmc VARCHAR(100), gg varchar(100), dw varchar(50), sl INTEGER, dj NUMERIC(18,2) default 0,"
				+ " je NUMERIC(18,2) default 0, xz INTEGER, photo VARCHAR(50), xm1 VARCHAR(100), xm2 VARCHAR(100))");
		// Closed so that the screens open the file themselves.
		db.close();
	}

	private WzdaActivity list(String... extras) {
		Intent intent = new Intent(app, WzdaActivity.class);
		// Every filter key is present, so the screen reads an empty string rather than a missing
		// extra.
		for (String k : new String[] {"Wzrb", "Brand", "Find", "FlagKjg", "FlagZy"}) {
			intent.putExtra(k, "");
		}
		// The extras are key/value pairs; an odd count would index past the array.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(WzdaActivity.class, intent).setup().get();
	}

	/** The names the list shows. */
	private static String names(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listViewZl);
		StringBuilder s = new StringBuilder();
		// Each name is followed by ';', so an empty list gives "" and two rows give "a;b;".
		for (int i = 0; i < rows(list).getCount(); i++) {
			s.append(((TextView) row(list, i).findViewById(R.id.textViewItemMc)).getText()).append(';');
		}
		return s.toString();
	}

	private void waitRows(Activity activity, String names) {
		waitUntil("rows " + names, () -> names(activity).equals(names));
	}

	private void waitRows(Activity activity, int n) {
		ListView list = (ListView) activity.findViewById(R.id.listViewZl);
		waitUntil(n + " rows", () -> rows(list).getCount() == n);
	}

	private static View row(ListView list, int i) {
		return rows(list).getView(i, null, list);
	}

	private String[] cartRow(String wzbh) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getSysDB(), null);
		Cursor c = db.rawQuery("select sl, xz from cart where wzbh=?", new String[] {wzbh});
		// Quantity and the xz flag come back as strings, or null when the product is not in the
		// cart.
		String[] r = c.moveToFirst() ? new String[] {c.getString(0), c.getString(1)} : null;
		c.close();
		db.close();
		return r;
	}

	@Test
	public void productListPagesAndShowsNophotoForAnItemWithoutPhoto() throws Exception {
		WzdaActivity wzda = list();
		ListView list = (ListView) wzda.findViewById(R.id.listViewZl);
		assertEquals("商品列表", ((TextView) wzda.findViewById(R.id.textTitle)).getText().toString());
		assertEquals(View.GONE, wzda.findViewById(R.id.imageViewAd).getVisibility());
		// The first page holds ten products.
		waitRows(wzda, 10);
		View first = row(list, 0);
		assertEquals("爱他美婴儿奶粉1段", ((TextView) first.findViewById(R.id.textViewItemMc)).getText().toString());
		assertEquals("￥198.00", ((TextView) first.findViewById(R.id.textViewItemDj)).getText().toString());
		assertEquals("规格:800g", ((TextView) first.findViewById(R.id.textViewItemGg)).getText().toString());
		wzda.onLoadMore();
		// Loading more adds the last four, giving fourteen.
		waitRows(wzda, 14);
		refreshAndLoadMoreAtOnce(wzda, 2, 6);
		// Refreshing while loading more leaves the count at fourteen, with no page counted twice.
		assertEquals(14, rows(list).getCount());
		// W011 has no photo
		ImageView logo = (ImageView) row(list, 10).findViewById(R.id.imageLogo);
		assertEquals(R.drawable.nophoto, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// Position 11 is row 10 because the list's header takes position 0.
		list.performItemClick(null, 11, 10);
		assertStarted(wzda, BrowWzdaActivity.class, "Wzbh", "W011");
	}

	@Test
	public void productListFiltersSearchesAndPicksACategory() {
		// Category, cross-border and self-run filters combine; only two products match all three.
		waitRows(list("Wzrb", "母婴用品", "FlagKjg", "是", "FlagZy", "否"), "爱他美婴儿奶粉1段;花王纸尿裤L码;");
		waitRows(list("Brand", "花王"), "花王纸尿裤L码;花王洗衣液;花王婴儿湿巾;");
		WzdaActivity wzda = list("FlagKjg", "是", "FlagZy", "否");
		// With only the cross-border filters set, the title names that kind of goods.
		assertEquals("跨境购备货商品", ((TextView) wzda.findViewById(R.id.textTitle)).getText().toString());
		waitRows(wzda, 3);

		wzda.findViewById(R.id.imageButtonRight).performClick();
		Dialog find = ShadowDialog.getLatestDialog();
		((EditText) find.findViewById(R.id.editFind)).setText("奶粉");
		find.findViewById(R.id.btn_pos).performClick();
		waitRows(wzda, "爱他美婴儿奶粉1段;");
		// a quote in the search is looked for in the names, not taken as the query's end
		wzda.findViewById(R.id.imageButtonRight).performClick();
		find = ShadowDialog.getLatestDialog();
		((EditText) find.findViewById(R.id.editFind)).setText("奶粉'");
		find.findViewById(R.id.btn_pos).performClick();
		// An empty string means that no row matched.
		waitRows(wzda, "");

		// the title picks a category; the search is dropped, the other filters stay
		wzda.findViewById(R.id.textTitle).performClick();
		Intent pick = startedActivity(wzda);
		assertEquals(SelWzrbActivity.class.getName(), pick.getComponent().getClassName());
		// The picker answers with the chosen category under "Wzrb".
		shadowOf(wzda).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Wzrb", "美妆护肤"));
		waitRows(wzda, "雅诗兰黛眼霜;");
		assertEquals("美妆护肤商品", ((TextView) wzda.findViewById(R.id.textTitle)).getText().toString());
	}

	@Test
	public void productListBannerOpensTheAdsProduct() {
		// The banner is shown only when an ad product and picture are set.
		app.setAd07Wzbh("W005");
		app.setAd07Photo("ad07.jpg");
		WzdaActivity wzda = list("Find", "精华");
		ImageView ad = (ImageView) wzda.findViewById(R.id.imageViewAd);
		// The banner picture loads asynchronously.
		waitUntil("the banner", () -> ad.getDrawable() != null);
		waitRows(wzda, "雅诗兰黛小棕瓶精华;");
		ad.performClick();
		assertStarted(wzda, BrowWzdaActivity.class, "Wzbh", "W005");
	}

	@Test
	public void buyNowFromTheListOrdersAtOnceWhenLoggedIn() {
		login("13800000001", "123456");
		WzdaActivity wzda = list("Brand", "乐天");
		waitRows(wzda, 2);
		((ListView) wzda.findViewById(R.id.listViewZl)).performItemClick(null, 2, 1);
		Intent brow = assertStarted(wzda, BrowWzdaActivity.class, "Wzbh", "W009");
		// "Rb" "2" from the product page means buy now, so the list goes straight to ordering.
		shadowOf(wzda).receiveResult(brow, Activity.RESULT_OK, new Intent().putExtra("Rb", "2"));
		assertStarted(wzda, OrderActivity.class);
	}

	@Test
	public void categoryPickerAsksForAChoiceAndAnswersIt() {
		SelWzrbActivity sel = Robolectric.buildActivity(SelWzrbActivity.class, new Intent()).setup().get();
		ListView list = (ListView) sel.findViewById(R.id.listViewZl);
		// Six categories load asynchronously.
		waitUntil("the categories", () -> rows(list).getCount() == 6);
		// With no choice the picker warns and stays open.
		sel.findViewById(R.id.buttonOk).performClick();
		assertTrue(dialogText(), dialogText().contains("请先选择项目"));
		assertFalse(sel.isFinishing());

		// The second category is ticked by its radio button.
		row(list, 1).findViewById(R.id.radioXz).performClick();
		sel.findViewById(R.id.buttonOk).performClick();
		assertTrue(sel.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
		assertEquals("美妆护肤", shadowOf(sel).getResultIntent().getStringExtra("Wzrb"));
	}

	private BrowWzdaActivity page(String wzbh) {
		Intent intent = new Intent(app, BrowWzdaActivity.class).putExtra("Wzbh", wzbh);
		BrowWzdaActivity brow = Robolectric.buildActivity(BrowWzdaActivity.class, intent).setup().get();
		// The reviews area gets a child even for a product with no reviews (the "no reviews"
		// text), so this wait always ends once loading is done.
		waitUntil("the product and its reviews", () -> brow.layoutBuypf.getChildCount() > 0);
		return brow;
	}

	@Test
	public void productPageShowsTheProductAndAddsItToTheCart() {
		BrowWzdaActivity brow = page("W001");
		assertEquals("爱他美婴儿奶粉1段", text(brow, R.id.textViewMc));
		assertEquals("￥198.00", text(brow, R.id.textViewDj));
		assertEquals("原价:￥238.00", text(brow, R.id.textViewYj));
		assertEquals("免税", text(brow, R.id.textViewTaxrate));
		assertEquals("17.00%", text(brow, R.id.textViewZzsTaxrate));
		assertEquals("不包邮", text(brow, R.id.textViewWeight));
		assertEquals(View.VISIBLE, brow.findViewById(R.id.imageKjgbuy).getVisibility());
		assertTrue(screenText(brow).contains("宝宝爱喝，发货快。"));
		waitUntil("the pictures", () -> ((ImageView) brow.findViewById(R.id.imagePhoto)).getDrawable() != null
				&& ((ImageView) brow.findViewById(R.id.imageFzphoto2)).getDrawable() != null);
		assertEquals(View.GONE, brow.findViewById(R.id.imageFzphoto3).getVisibility());

		brow.findViewById(R.id.buttonAddOne).performClick();
		brow.findViewById(R.id.buttonAddOne).performClick();
		brow.findViewById(R.id.buttonDelOne).performClick();
		// 1 + 1 + 1 - 1 = 2.
		assertEquals("2", text(brow, R.id.editSl));
		brow.findViewById(R.id.buttonAddCart).performClick();
		// Adding to the cart stores quantity 2 with xz 0, then finishes with "Rb" "1".
		assertEquals("[2, 0]", java.util.Arrays.toString(cartRow("W001")));
		assertTrue(brow.isFinishing());
		assertEquals("1", shadowOf(brow).getResultIntent().getStringExtra("Rb"));
	}

	@Test
	public void buyNowKeepsTheCrossBorderCap() {
		app.setMaxJe("1000");
		BrowWzdaActivity brow = page("W004");
		assertTrue(screenText(brow).contains("暂时还没有客户对此商品评论!"));
		// The quantity does not go below 1.
		brow.findViewById(R.id.buttonDelOne).performClick();
		assertEquals("1", text(brow, R.id.editSl));
		brow.findViewById(R.id.buttonAddOne).performClick();
		// Two of W004 come to more than 1000, so buying is refused and the page stays open.
		brow.findViewById(R.id.buttonBuy).performClick();
		assertTrue(dialogText(), dialogText().contains("亲！跨境购每个订单金额不能超过:1000元！"));
		assertFalse(brow.isFinishing());

		brow.findViewById(R.id.buttonDelOne).performClick();
		brow.findViewById(R.id.buttonBuy).performClick();
		// One is within the cap: buy now stores it with xz 1 and answers "Rb" "2".
		assertEquals("[1, 1]", java.util.Arrays.toString(cartRow("W004")));
		assertEquals("2", shadowOf(brow).getResultIntent().getStringExtra("Rb"));
	}

	@Test
	public void anEmptyQuantityIsNoNumber() {
		BrowWzdaActivity brow = page("W004");
		type(brow, R.id.editSl, "");
		// With an empty quantity neither buying nor adding does anything, and nothing reaches the
		// cart.
		brow.findViewById(R.id.buttonBuy).performClick();
		brow.findViewById(R.id.buttonAddCart).performClick();
		assertFalse(brow.isFinishing());
		assertNull(cartRow("W004"));
		// Minus leaves the empty field as it is, while plus starts again from 1.
		brow.findViewById(R.id.buttonDelOne).performClick();
		assertEquals("", text(brow, R.id.editSl));
		brow.findViewById(R.id.buttonAddOne).performClick();
		assertEquals("1", text(brow, R.id.editSl));
	}

	@Test
	public void withoutStorageTheListAndTheProductStillShow() {
		// Storage is removed before any screen is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		waitRows(list(), 10);
		BrowWzdaActivity brow = page("W001");
		assertEquals("爱他美婴儿奶粉1段", text(brow, R.id.textViewMc));
		waitUntil("the picture's error", () -> ShadowToast.showedToast("获取图片时出现错误!"));
		assertTrue(ShadowToast.showedToast("请先安装好SD卡"));
	}
}
