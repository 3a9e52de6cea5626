/*
 * Walks an order from the cart tab through OrderActivity to PayActivity against the server started
 * for each test, with the cart kept in the SQLite file the harness points the app at. startUp
 * creates the cart table and copies the server's sysset row into the application before each test.
 * unpaidAgain sets the Alipay and UnionPay answers back to cancel afterwards, since those settings
 * are static and would otherwise carry into the next test. Each next screen is started with the
 * intent the previous one queued, and its result is handed back with receiveResult, so the chain
 * runs without a real task stack. cart and cartRows write and read the table directly, to set up
 * and check what the screens saved.
 */
package com.seltezo.ausunandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The cart (CartActivity), placing an order (OrderActivity) and paying it (PayActivity). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderTest extends AppTest {

	/**
	 * The seeded customer that LoginTest also uses. Their 500 points drive the points tests below.
	 */
	private static final String BH = "13800000001";
	private static final String KEY = "123456";
	/** order.sql: an unpaid order of BH, 99.00, not cross-border. */
	private static final String UNPAID = "DD202405200001";

	@Before
	public void startUp() throws Exception {
		// The cart table FirstActivity makes, and the settings FirstActivity and MainActivity give.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getSysDB(), null);
		// "if not exists" keeps the call harmless if the table is already there. The defaults let
		// cart() insert just four columns, leaving flags and money at '' and 0.
		db.execSQL("create table if not exists cart(id INTEGER PRIMARY KEY AUTOINCREMENT, wzbh VARCHAR(20),"
				+ " wzmc VARCHAR(100), gg varchar(100), dw varchar(50), sl INTEGER, dj NUMERIC(18,2) default 0,"
				+ " je NUMERIC(18,2) default 0, xz INTEGER, photo VARCHAR(50), flagkjg VARCHAR(2) default '',"
				+ " presell VARCHAR(2) default '', flagzy VARCHAR(2) default '', taxrate NUMERIC(18,2) default 0,"
				+ " xfs NUMERIC(18,2) default 0, zzs NUMERIC(18,2) default 0, se NUMERIC(18,2) default 0,"
				+ " weight NUMERIC(18,2) default 0, amount NUMERIC(18,2) default 0, zzstaxrate NUMERIC(18,2) default 0,"
				+ " sellerbh VARCHAR(20) default '', xm1 VARCHAR(100), xm2 VARCHAR(100))");
		db.close();
		// Only the first sysset row is read. get(0) throws if the server has none.
		Map<String, Object> set = server.query("select * from sysset").get(0);
		app.setServicePhone((String) set.get("servicephone"));
		app.setZfbPartner((String) set.get("zfbpartner"));
		app.setWzfPartner((String) set.get("wzfpartner"));
		app.setWzfAppId((String) set.get("wzfappid"));
		// The WeChat API is built from the app id just read; the WeChat test replaces it with one
		// that records requests.
		app.setWzfApi(WXAPIFactory.createWXAPI(app, app.getWzfAppId()));
	}

	@After
	public void unpaidAgain() {
		// PayTask's answer and UnionPay's result are static, so both go back to cancelled after
		// every test.
		PayTask.setAnswer(PayTask.CANCELLED);
		com.unionpay.uppay.PayActivity.setPayResult("cancel");
	}

	/** Fills the cart as the product screen does: each item "wzbh sl xz". */
	private void cart(String... items) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getSysDB(), null);
		db.execSQL("delete from cart");
		for (String item : items) {
			// Each item must split into exactly three tokens, one per placeholder. photo is '' so
			// no picture is looked up.
			db.execSQL("insert into cart (wzbh, sl, xz, photo) values (?, ?, ?, '')", item.split(" "));
		}
		db.close();
	}

	/** The cart's rows, each "<wzbh>x<sl>", joined by spaces. */
	private String cartRows() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getSysDB(), null);
		Cursor c = db.rawQuery("select wzbh, sl from cart order by id", null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			// Rows come in id order, giving for example "W001x1 W007x2".
			s.append(s.length() > 0 ? " " : "").append(c.getString(0)).append('x').append(c.getString(1));
		}
		c.close();
		db.close();
		return s.toString();
	}

	private int credit(String bh) {
		try {
			// Reads the points balance from the server, not from the app. A missing customer makes
			// get(0) throw, which surfaces as IllegalStateException.
			return ((Number) server.query("select credit from customer where bh=?", bh).get(0).get("credit")).intValue();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The cart tab, hosted in a plain FragmentActivity. */
	private CartActivity showCart() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CartActivity cart = new CartActivity();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cart).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return cart;
	}

	/** Data row i of a list, scrolled into view. */
	private View row(ListView lv, int i) {
		// The data index is shifted past any header rows. ListView keeps children only for visible
		// rows, so the child index is taken relative to the first visible position: with one
		// header and row 1 at the top, p is 2 and the child is 0.
		int p = lv.getHeaderViewsCount() + i;
		lv.setSelection(p);
		waitUntil("row " + i, () -> lv.getFirstVisiblePosition() <= p && p <= lv.getLastVisiblePosition());
		return lv.getChildAt(p - lv.getFirstVisiblePosition());
	}

	/** Selects just these rows of the cart, presses checkout, and gives the dialog's text. */
	private String checkout(CartActivity cart, int... rows) {
		Button all = (Button) cart.getView().findViewById(R.id.imageButtonRight);
		// The button reads "全选" when not all rows are selected and "全不选" when they are. One press
		// if needed selects all, then the unconditional press clears all, so only the rows listed
		// are ticked.
		if (all.getText().toString().equals("全选")) {
			all.performClick();
		}
		all.performClick();
		for (int i : rows) {
			row(cart.listViewZl, i).findViewById(R.id.checkBoxXz).performClick();
		}
		cart.getView().findViewById(R.id.buttonBuy).performClick();
		// dialogText gives the latest dialog ever shown. When checkout succeeds and starts a
		// screen, the text may still be an earlier refusal's.
		return dialogText();
	}

	/** An order screen whose rows and freight table have loaded. */
	private OrderActivity order() {
		OrderActivity o = start(OrderActivity.class, new Intent());
		// Weight appears once the rows are loaded and the total once the freight table answers, so
		// both must be non-empty.
		waitUntil("order loaded", () -> !text(o, R.id.textSumWeight).isEmpty() && !text(o, R.id.textSumAmount).isEmpty());
		return o;
	}

	private PayActivity pay(String orderBh, String je) {
		// FlagKjg "否" matches UNPAID, which is not cross-border.
		return start(PayActivity.class, new Intent().putExtra("OrderBh", orderBh).putExtra("OrderJe", je)
				.putExtra("FlagKjg", "否"));
	}

	/** Runs the UnionPay screen PayActivity started and hands its answer back. */
	private void unionPay(PayActivity p) {
		// peekNextStartedActivity leaves the intent queued, so startedActivity can still take it
		// on the next line.
		waitUntil("UnionPay started", () -> shadowOf(p).peekNextStartedActivity() != null);
		Intent it = startedActivity(p);
		Activity u = start(com.unionpay.uppay.PayActivity.class, it);
		// UnionPay's result code and intent are passed back as the framework would deliver them to
		// onActivityResult.
		shadowOf(p).receiveResult(it, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
	}

	/** Opens the points dialog, enters n and confirms; gives the message then shown. */
	private String usePoints(PayActivity p, String n) {
		p.findViewById(R.id.buttonPaycredit).performClick();
		// The latest dialog is the points dialog just opened. Its confirm button leaves behind the
		// message that dialogText then returns.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editSl)).setText(n);
		d.findViewById(R.id.btn_pos).performClick();
		return dialogText();
	}

	// ---- cart ----

	@Test
	public void cartSyncsListsEditsAndChecksOut() throws Exception {
		login(BH, KEY);
		cart("W001 1 1", "W007 2 1", "W013 1 1");
		CartActivity cart = showCart();
		View v = cart.getView();
		waitUntil("cart synced", () -> v.findViewById(R.id.layoutWait).getVisibility() == View.GONE);
		// W013 is no longer on sale: dropped
		assertEquals("W001x1 W007x2", cartRows());
		// 198.00 for W001 plus 2 × 89.00 for W007 gives 376.00.
		assertEquals("376.00元", text(v, R.id.textSumJe));
		assertEquals("斯维诗维生素C咀嚼片", text(row(cart.listViewZl, 1), R.id.textViewItemMc));
		row(cart.listViewZl, 1).findViewById(R.id.imageButtonAddOne).performClick();
		// One more W007 adds 89.00: 376.00 becomes 465.00, and the table shows 3.
		waitUntil("+1", () -> text(v, R.id.textSumJe).equals("465.00元"));
		assertEquals("W001x1 W007x3", cartRows());
		row(cart.listViewZl, 0).findViewById(R.id.imageButtonDelOne).performClick();
		// Minus on W001 at 1 leaves it at 1 rather than removing it, while W007 drops from 3 to 2,
		// giving 376.00 again.
		row(cart.listViewZl, 1).findViewById(R.id.imageButtonDelOne).performClick();
		waitUntil("-1", () -> text(v, R.id.textSumJe).equals("376.00元"));
		assertEquals("W001x1 W007x2", cartRows());
		Button all = (Button) v.findViewById(R.id.imageButtonRight);
		assertEquals("全不选", all.getText().toString());
		all.performClick();
		assertEquals("全选", all.getText().toString());
		assertEquals("0.00元", text(v, R.id.textSumJe));
		// With nothing selected, ticking W007 alone totals 2 × 89.00 = 178.00.
		row(cart.listViewZl, 1).findViewById(R.id.checkBoxXz).performClick();
		assertEquals("178.00元", text(v, R.id.textSumJe));
		row(cart.listViewZl, 0).findViewById(R.id.imageButtonDel).performClick();
		// Deleting runs asynchronously, so the test waits for the in-memory list before checking
		// the table.
		waitUntil("deleted", () -> cart.listItem.size() == 1);
		assertEquals("W007x2", cartRows());
		// Checkout while logged in goes straight to OrderActivity, with no login screen in
		// between.
		v.findViewById(R.id.buttonBuy).performClick();
		assertEquals(OrderActivity.class.getName(), startedActivity(cart.getActivity()).getComponent().getClassName());
	}

	@Test
	public void cartAndOrderListWithoutStorageAndSaySo() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		cart("W001 1 1", "W007 2 1");
		CartActivity cart = showCart();
		waitUntil("cart listed", () -> cart.listItem.size() == 2);
		assertEquals("请先安装好SD卡", ShadowToast.getTextOfLatestToast());
		// Clearing toasts ensures the next check sees the order screen's own storage toast, not
		// the cart's.
		ShadowToast.reset();
		OrderActivity o = order();
		assertEquals(2, o.listItem.size());
		assertEquals("请先安装好SD卡", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkoutRefusesMixedOrdersAndAsksForALoginFirst() throws Exception {
		cart("W001 1 1", "W007 1 1", "W005 1 1", "W002 1 1", "W006 1 1", "W004 4 1");
		CartActivity cart = showCart();
		waitUntil("cart listed", () -> cart.listItem.size() == 6);
		// With nothing ticked, checkout refuses before any mix rule is checked.
		assertTrue(checkout(cart).contains("请先选择购物车中的商品"));
		// Each pair with W001 trips one mix rule: cross-border with W007, presale with W005,
		// direct mail with W002.
		assertTrue(checkout(cart, 0, 1).contains("跨境购商品与非跨境购商品必须分开提交订单"));
		assertTrue(checkout(cart, 0, 2).contains("预售与非预售商品必须分开提交订单"));
		assertTrue(checkout(cart, 0, 3).contains("直邮与非直邮商品必须分开提交订单"));
		// 4 x 520.00 over the limit (1000 until a login gives the customer's)
		assertTrue(checkout(cart, 5).contains("跨境购商品每个订单金额不能超过:1000元"));
		// W002 and W006 are both direct mail, and direct-mail orders allow a single product.
		assertTrue(checkout(cart, 3, 4).contains("直邮订单只允许一种商品"));
		assertNull(startedActivity(cart.getActivity()));
		// W007 alone passes every rule. With no customer logged in, LoginActivity opens; its
		// RESULT_OK, even with null data, then opens OrderActivity.
		checkout(cart, 1);
		Intent login = startedActivity(cart.getActivity());
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(cart.getActivity()).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(OrderActivity.class.getName(), startedActivity(cart.getActivity()).getComponent().getClassName());
	}

	@Test
	public void phoneChoosersDialTheFirstNumberStraightAway() {
		CartActivity cart = showCart();
		cart.getView().findViewById(R.id.imageButtonLeft).performClick();
		// The cart's left button and the order screen's right button open the same number chooser.
		// Its neutral button dials at once.
		assertEquals("tel:4000000001", dial(cart.getActivity()));
		OrderActivity o = start(OrderActivity.class, new Intent());
		o.findViewById(R.id.imageButtonRight).performClick();
		assertEquals("tel:4000000001", dial(o));
	}

	/** Presses the number chooser's dial button straight away; gives the number dialled. */
	private String dial(Activity a) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Dialling may be started after the click returns, so the test waits for the intent to
		// appear.
		waitUntil("dialled", () -> shadowOf(a).peekNextStartedActivity() != null);
		return startedActivity(a).getDataString();
	}

	// ---- placing an order ----

	@Test
	public void orderIsPlacedForTheChosenAddressAndPaid() throws Exception {
		login(BH, KEY);
		// W007 is not ticked (xz 0), so it stays out of the order and is still in the cart after
		// payment.
		cart("W010 1 1", "W011 1 1", "W007 1 0");
		OrderActivity o = start(OrderActivity.class, new Intent());
		// 1.60 + 0.40 kg to 广东省: 10.00 the first kg, 5.00 the next
		waitUntil("totals", () -> text(o, R.id.textSumAmount).equals("128.00元"));
		// 128.00 is 113.00 of goods plus 15.00 freight.
		assertEquals("113.00元", text(o, R.id.textSumJe));
		assertEquals("2.00kg", text(o, R.id.textSumWeight));
		assertEquals("15.00元", text(o, R.id.textSumYf));
		assertEquals("张三", text(o, R.id.textViewSjname));
		// W011 has no photo
		ImageView logo = (ImageView) row(o.listViewZl, 1).findViewById(R.id.imageLogo);
		assertEquals(R.drawable.nophoto, shadowOf(logo.getDrawable()).getCreatedFromResId());

		// The more icon opens address selection. The second address is chosen, and its result
		// changes province, consignee and freight.
		o.findViewById(R.id.imageViewMore).performClick();
		Intent sel = startedActivity(o);
		SelDzActivity s = start(SelDzActivity.class, sel);
		waitUntil("addresses", () -> s.listItem.size() == 2);
		row(s.listViewZl, 1).findViewById(R.id.radioXz).performClick();
		s.findViewById(R.id.buttonOk).performClick();
		shadowOf(o).receiveResult(sel, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// 浙江省: 12.00 + 6.00
		waitUntil("freight to 浙江省", () -> text(o, R.id.textSumAmount).equals("131.00元"));
		assertEquals("18.00元", text(o, R.id.textSumYf));
		assertEquals("张三父亲", text(o, R.id.textViewSjname));

		o.findViewById(R.id.buttonBuy).performClick();
		assertFalse("no second submit while the first runs", o.findViewById(R.id.buttonBuy).isEnabled());
		// The order is saved when the button turns into the pay button and is enabled again.
		waitUntil("order saved", () -> text(o, R.id.buttonBuy).equals("在线支付"));
		assertTrue(o.findViewById(R.id.buttonBuy).isEnabled());
		// The newest order of BH is the one just placed; its amount includes the 浙江省 freight.
		Map<String, Object> dg = server.query("select * from xsdg where buyer=? order by id desc", BH).get(0);
		assertEquals("131.00", dg.get("amount").toString());
		assertEquals("18.00", dg.get("yf").toString());
		assertEquals("浙江省", dg.get("province"));
		assertEquals("浙江省杭州市西湖区文三路100号", dg.get("sjaddress"));
		// Two detail rows, one per ticked item; the unticked W007 is not ordered.
		assertEquals(2, server.query("select * from xsmx where orderid=?", dg.get("id")).size());
		Intent pay = startedActivity(o);
		assertEquals(dg.get("bh"), pay.getStringExtra("OrderBh"));
		assertEquals("131.00", pay.getStringExtra("OrderJe"));

		com.unionpay.uppay.PayActivity.setPayResult("success");
		PayActivity p = start(PayActivity.class, pay);
		p.findViewById(R.id.buttonUnion).performClick();
		unionPay(p);
		waitUntil("paid", p::isFinishing);
		// Passing the pay result back closes the order screen with RESULT_OK and removes only the
		// ordered items from the cart.
		shadowOf(o).receiveResult(pay, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertTrue(o.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(o).getResultCode());
		assertEquals("W007x1", cartRows());
	}

	@Test
	public void totalsWaiveSmallTaxesAndAddFreightWithItsTax() throws Exception {
		login(BH, KEY);
		// W001 198.00: VAT 198*17%*70% = 23.56, waived at or under minSe 50; 1 kg: 10.00, its VAT
		// 10*17%*70% = 1.19
		cart("W001 1 1");
		OrderActivity o = order();
		// 198.00 + 10.00 freight + 1.19 tax = 209.19.
		waitUntil("totals", () -> text(o, R.id.textSumAmount).equals("209.19元"));
		assertEquals("198.00元", text(o, R.id.textSumJe));
		assertEquals("1.19元", text(o, R.id.textSumSe));
		assertEquals("10.00元", text(o, R.id.textSumYf));
		// W004 520.00 at 30% and 17%: 520/0.7*0.3 = 222.86, (520+222.86)*17%*70% = 88.40,
		// 222.86*70% = 156.00: 244.40 kept; freight 10.00: 4.29, 1.70, 3.00: 4.70
		cart("W004 1 1");
		OrderActivity o2 = order();
		// 520.00 + 10.00 + 249.10 = 779.10, where 249.10 is the goods' 244.40 plus the freight's
		// 4.70.
		waitUntil("totals", () -> text(o2, R.id.textSumAmount).equals("779.10元"));
		assertEquals("249.10元", text(o2, R.id.textSumSe));
	}

	@Test
	public void submitRefusesWithoutGoodsOverTheLimitOrBeforeLoading() throws Exception {
		login(BH, KEY);
		// The order count is taken so the end of the test can show that no refused or failed
		// submit saved an order.
		int orders = server.query("select * from xsdg").size();
		cart("W007 1 0");
		order().findViewById(R.id.buttonBuy).performClick();
		assertTrue(dialogText().contains("还没从购物车中选择商品呢"));
		cart("W004 4 1");
		order().findViewById(R.id.buttonBuy).performClick();
		// 4 × 520.00 = 2080.00, over the 2000 limit this logged-in customer has, where the limit
		// is 1000 without a login.
		assertTrue(dialogText().contains("跨境购每个订单金额不能超过:2000元"));

		// a failed submit can be made again
		server.on("xsdgAction!MobileSave", r -> "busy");
		cart("W007 1 1");
		OrderActivity failed = order();
		failed.findViewById(R.id.buttonBuy).performClick();
		waitUntil("submit failed", () -> dialogText().contains("订单提交失败"));
		// After a failed submit the button is enabled again, so the order can be sent once more.
		assertTrue(failed.findViewById(R.id.buttonBuy).isEnabled());

		server.on("expressAction!MobileList", r -> "busy");
		cart("W007 1 1");
		OrderActivity o = start(OrderActivity.class, new Intent());
		waitUntil("rows", () -> !text(o, R.id.textSumWeight).isEmpty());
		o.findViewById(R.id.buttonBuy).performClick();
		// The freight table never loaded, so submit is refused with the freight-still-loading
		// message.
		assertTrue(dialogText().contains("正在获取运费数据中"));
		server.on("wzdaAction!MobileUpdate", r -> "busy");
		OrderActivity o2 = start(OrderActivity.class, new Intent());
		// A failed product sync shows a toast. Submit is then refused while the screen still
		// counts the data as syncing.
		waitUntil("sync failed", () -> "同步更新时出现错误!".equals(ShadowToast.getTextOfLatestToast()));
		o2.findViewById(R.id.buttonBuy).performClick();
		assertTrue(dialogText().contains("数据正在更新同步中"));
		assertEquals(orders, server.query("select * from xsdg").size());
	}

	@Test
	public void anIncompleteConsigneeIsAskedForFirst() throws Exception {
		login("13800000002", "abc123");
		cart("W007 1 1");
		OrderActivity o = order();
		// Customer 2 has no complete consignee, so submit opens SetShdzActivity with an empty
		// RecId instead of sending the order.
		o.findViewById(R.id.buttonBuy).performClick();
		Intent add = startedActivity(o);
		assertEquals("", add.getStringExtra("RecId"));
		SetShdzActivity set = start(SetShdzActivity.class, add);
		int[] ids = {R.id.editTextName, R.id.editTextPhone, R.id.editTextProvince, R.id.editTextCity,
				R.id.editTextArea, R.id.editTextAddress};
		String[] values = {"李四", "13800000002", "浙江省", "杭州市", "西湖区", "文一路1号"};
		for (int i = 0; i < ids.length; i++) {
			((TextView) set.findViewById(ids[i])).setText(values[i]);
		}
		set.findViewById(R.id.buttonOk).performClick();
		waitUntil("address saved", set::isFinishing);
		shadowOf(o).receiveResult(add, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		assertEquals("浙江省杭州市西湖区文一路1号", text(o, R.id.textViewSjaddress));
		// Once the new address is back, freight is recomputed for 浙江省 at the first-kilogram rate
		// of 12.00.
		waitUntil("freight to 浙江省", () -> text(o, R.id.textSumYf).equals("12.00元"));
		o.findViewById(R.id.buttonBuy).performClick();
		waitUntil("order saved", () -> text(o, R.id.buttonBuy).equals("在线支付"));
		assertEquals("李四", server.query("select sjname from xsdg where buyer='13800000002'").get(0).get("sjname"));
	}

	// ---- paying ----

	@Test
	public void payingPartWithPointsAndTheRestWithUnionPay() throws Exception {
		login(BH, KEY);
		// 500 points, 100 of them worth 1.00; at most half of 99.00
		PayActivity p = pay(UNPAID, "99.00");
		// bGetCredit turns true once the points answer arrives; the dialog is only offered after
		// it.
		waitUntil("points fetched", () -> p.bGetCredit);
		p.findViewById(R.id.buttonPaycredit).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The field starts at the maximum, 500, because the customer's points cap the amount below
		// half of 99.00.
		assertTrue(dialogText().contains("最大积分兑换数量:500"));
		EditText sl = (EditText) d.findViewById(R.id.editSl);
		assertEquals("500", sl.getText().toString());
		d.findViewById(R.id.buttonAddOne).performClick();
		// Plus at the maximum stays at 500 and minus gives 499. On an empty field minus leaves it
		// empty and plus gives 1.
		assertEquals("500", sl.getText().toString());
		d.findViewById(R.id.buttonDelOne).performClick();
		assertEquals("499", sl.getText().toString());
		sl.setText("");
		d.findViewById(R.id.buttonDelOne).performClick();
		assertEquals("", sl.getText().toString());
		d.findViewById(R.id.buttonAddOne).performClick();
		assertEquals("1", sl.getText().toString());
		d.findViewById(R.id.btn_neg).performClick();
		// 200 points at 100 per 1.00 are worth 2.00, leaving 97.00 to pay.
		assertTrue(usePoints(p, "200").contains("兑换金额:2.00"));
		assertEquals("2.00", text(p, R.id.textViewPaycreditje));
		assertEquals("97.00", text(p, R.id.textViewPayje));

		// UnionPay's stand-in answers "cancel": the screen stays, nothing is taken
		p.findViewById(R.id.buttonUnion).performClick();
		unionPay(p);
		assertEquals("你已取消了本次订单的支付！", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		// Cancelling UnionPay leaves the server's points untouched.
		assertEquals(500, credit(BH));
		com.unionpay.uppay.PayActivity.setPayResult("success");
		p.findViewById(R.id.buttonUnion).performClick();
		unionPay(p);
		waitUntil("paid", p::isFinishing);
		assertEquals("1", shadowOf(p).getResultIntent().getStringExtra("PayOk"));
		// The paid amount reaches the server in hundredths: 97.00 as 9700.
		assertTrue(server.log().stream().anyMatch(l -> l.contains("je 9700")));
		waitUntil("points taken", () -> server.log().stream().anyMatch(l -> l.startsWith("payCredit")));
		// Points are taken only after payment: 500 − 200 = 300, and the order records both the
		// points and their value.
		assertEquals(300, credit(BH));
		Map<String, Object> dg = server.query("select * from xsdg where bh=?", UNPAID).get(0);
		assertEquals(200, ((Number) dg.get("paycredit")).intValue());
		assertEquals("2.00", dg.get("paycreditje").toString());
	}

	@Test
	public void pointsAreCheckedAndAgreeWithTheAmountShown() throws Exception {
		login(BH, KEY);
		PayActivity p = pay(UNPAID, "99.00");
		waitUntil("points fetched", () -> p.bGetCredit);
		// Zero and non-integer input are refused with their own messages.
		assertTrue(usePoints(p, "0").contains("数量不能小于0"));
		assertTrue(usePoints(p, "abc").contains("数量必须是整数"));
		usePoints(p, "200");
		// over the maximum: no points, and the amounts shown say so
		assertTrue(usePoints(p, "501").contains("数量不能超过:500"));
		assertEquals("0.00", text(p, R.id.textViewPaycreditje));
		assertEquals("99.00", text(p, R.id.textViewPayje));
		com.unionpay.uppay.PayActivity.setPayResult("success");
		p.findViewById(R.id.buttonUnion).performClick();
		unionPay(p);
		waitUntil("paid", p::isFinishing);
		assertTrue(server.log().stream().anyMatch(l -> l.contains("je 9900")));
		assertFalse(server.log().stream().anyMatch(l -> l.startsWith("payCredit")));

		// points the server does not give are not offered
		server.update("delete from customer where bh=?", BH);
		PayActivity p2 = pay(UNPAID, "99.00");
		p2.findViewById(R.id.buttonPaycredit).performClick();
		assertTrue(dialogText().contains("积分还未获取成功"));
		p2.findViewById(R.id.imageButtonLeft).performClick();
		assertEquals("0", shadowOf(p2).getResultIntent().getStringExtra("PayOk"));
	}

	@Test
	public void pointsTheServerDoesNotTakeAreKept() throws Exception {
		login(BH, KEY);
		server.on("xsdgAction!MobilePayCredit", r -> "false");
		PayActivity p = pay(UNPAID, "99.00");
		waitUntil("points fetched", () -> p.bGetCredit);
		usePoints(p, "100");
		com.unionpay.uppay.PayActivity.setPayResult("success");
		p.findViewById(R.id.buttonUnion).performClick();
		unionPay(p);
		waitUntil("told", () -> "扣除积分失败".equals(ShadowToast.getTextOfLatestToast()));
		// The server refuses the deduction, so the app shows the failure toast and its own balance
		// stays at 500.
		assertEquals(500, app.getCredit());
	}

	@Test
	public void leavingThePayScreenStopsWatchingForWeChat() throws Exception {
		login(BH, KEY);
		ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class, new Intent()
				.putExtra("OrderBh", UNPAID).putExtra("OrderJe", "99.00").putExtra("FlagKjg", "否")).setup();
		c.get().onBackPressed();
		// The screen is fully destroyed before the WeChat flag is set.
		c.pause().stop().destroy();
		// a WeChat answer arriving later is not taken as this screen's payment
		app.setWzfPayOk(1);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		// The flag is set only after the screen is destroyed. Sleeping and idling give any pending
		// main-looper work time to run, and the flag must still read 1, showing nothing consumed
		// it.
		assertEquals(1, app.getWzfPayOk());
	}

	@Test
	public void weChatSuccessPaysAndAnUnverifiedAlipayAnswerTakesNothing() throws Exception {
		login(BH, KEY);
		PayReq[] sent = new PayReq[1];
		// This API records the pay request it is sent instead of opening WeChat.
		app.setWzfApi(new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public void unregisterApp() {
			}

			public boolean sendReq(PayReq req) {
				sent[0] = req;
				return false;
			}
		});
		PayTask.setAnswer("resultStatus={9000};memo={};result={partner=\"2088000000000001\"&out_trade_no=\"D"
				+ UNPAID + "\"&success=\"true\"&sign_type=\"RSA\"&sign=\"c2lnbg==\"}");
		PayActivity p = pay(UNPAID, "99.00");
		waitUntil("points fetched", () -> p.bGetCredit);
		usePoints(p, "100");
		// "9000" and success, but no signature verifies (the app holds no key): nothing is taken
		p.findViewById(R.id.buttonZfb).performClick();
		waitUntil("Alipay answered", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// A "9000" answer shows the success toast yet keeps the screen open and takes no points.
		assertFalse(p.isFinishing());
		assertFalse(server.log().stream().anyMatch(l -> l.startsWith("payCredit")));
		// WeChat gets the signed prepay request; its success is set here in WeChat's place
		p.findViewById(R.id.buttonWzf).performClick();
		waitUntil("WeChat asked", () -> sent[0] != null);
		// The request carries the app id copied from sysset in startUp and a prepay id from the
		// server.
		assertEquals("wx00000000standin", sent[0].appId);
		assertTrue(sent[0].prepayId.startsWith("wx"));
		assertFalse(p.isFinishing());
		// Setting the application's flag stands for WeChat reporting success. The screen then
		// finishes with PayOk "1" and takes 100 points: 500 − 100 = 400.
		app.setWzfPayOk(1);
		waitUntil("paid", p::isFinishing);
		assertEquals("1", shadowOf(p).getResultIntent().getStringExtra("PayOk"));
		waitUntil("points taken", () -> server.log().stream().anyMatch(l -> l.startsWith("payCredit")));
		assertEquals(400, credit(BH));
	}
}
