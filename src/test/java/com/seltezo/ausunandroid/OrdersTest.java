/*
 * Drives the customer's order screen and the screens it opens under Robolectric, checking them
 * against the test server's database. Each test builds a logged-in XsdgActivity with orders(),
 * switches tabs with tab(), and finds rows in listItem by their "xsdg" flag ("1" for an order
 * header, "0" for an order line) and a key. It renders those rows through the adapter to click
 * their buttons. follow() starts the screen that was just launched and keeps its intent in the
 * shared field request, and back() hands the child's result to the parent under that intent. Every
 * follow overwrites request, so a test that nests screens saves and restores it.
 */
package com.seltezo.ausunandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My orders: list and tabs, paying, cancelling, receipt, rating, refund, detail, tracking, search. */
// native graphics: the list loads its pictures from files (ImageDecoder)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest extends AppTest {
	/** The intent of the screen last followed, for handing its result back. */
	private Intent request;

	/** XsdgActivity of customer 13800000001, logged in, with its first page shown. */
	private XsdgActivity orders() {
		// The number is read from the first row of sysset; query's checked exception is rethrown
		// unchecked so the helper needs no throws clause.
		try {// the service phones, as FirstActivity sets them
			app.setServicePhone(server.query("select servicephone from sysset").get(0).get("servicephone").toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Logging in first matters: without a login the screen starts LoginActivity instead of
		// loading orders, as the login-first test shows.
		login("13800000001", "123456");
		XsdgActivity a = Robolectric.buildActivity(XsdgActivity.class).setup().get();
		// The first page loads asynchronously, so a non-empty list is the sign that it has
		// arrived.
		waitUntil("orders", () -> !a.listItem.isEmpty());
		return a;
	}

	/** Clicks a tab and waits for its list. */
	private void tab(XsdgActivity a, int menu) {
		// Clearing first keeps the wait below from passing at once on the previous tab's rows.
		a.listItem.clear();
		a.findViewById(menu).performClick();
		waitUntil("tab", () -> !a.listItem.isEmpty());
	}

	/** The order numbers of the header rows shown. */
	private static List<String> heads(XsdgActivity a) {
		List<String> bh = new ArrayList<String>();
		for (Map<String, Object> row : a.listItem) {
			// Only header rows carry the order number that the tab checks compare.
			if (row.get("xsdg").equals("1")) bh.add(row.get("bh").toString());
		}
		return bh;
	}

	/** The position of the order header ("1") or order line ("0") whose key is value. */
	private static int at(XsdgActivity a, String xsdg, String key, String value) {
		// The first row matching both the flag and the key wins; a miss fails the test with the
		// key and value in the message.
		for (int i = 0; i < a.listItem.size(); i++) {
			if (a.listItem.get(i).get("xsdg").equals(xsdg) && a.listItem.get(i).get(key).equals(value)) {
				return i;
			}
		}
		throw new AssertionError("no row " + key + "=" + value);
	}

	/** That row as the list draws it. */
	private static View row(XsdgActivity a, String xsdg, String key, String value) {
		// A null convert view makes the adapter inflate a fresh row for that position, bound to
		// the current data, so its buttons can be clicked directly.
		return a.listItemAdapter.getView(at(a, xsdg, key, value), null, a.listViewZl);
	}

	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Whether the button shows the drawable res. */
	private static boolean icon(ImageButton button, int res) {
		// A drawable loaded from the same resource shares its constant state, so this is true only
		// when res is the one shown.
		return button.getDrawable().getConstantState() == button.getResources().getDrawable(res, null).getConstantState();
	}

	/** Answers the latest XksoftAlertDialog with its positive button. */
	private static void yes() {
		// The confirmation dialogs in these tests put their positive button under btn_pos.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
	}

	/** Starts the screen that from started, as the system would. */
	private <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Kept in request, replacing any earlier intent, so that back can later answer the parent
		// under the same intent.
		request = startedActivity(from);
		assertEquals(cls.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(cls, request).setup().get();
	}

	/** Hands child's result back to parent, which started it with request. */
	private void back(Activity parent, Activity child) {
		// The parent's onActivityResult gets the child's result code and data as if the child had
		// finished normally.
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** A column of order line id in the server's database. */
	private String line(String column, int id) {
		try {
			// The id is bound as a parameter; the column name comes only from these tests.
			return server.query("select " + column + " from xsmx where id=?", id).get(0).get(column).toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Clicks a tab; checks that its list holds the orders in and none of out. */
	private void tab(XsdgActivity a, int menu, List<String> in, List<String> out) {
		tab(a, menu);
		assertTrue(heads(a).containsAll(in));
		// Other orders may share the tab, so only the listed ones are checked both ways.
		assertTrue(out.stream().noneMatch(heads(a)::contains));
	}

	@Test
	public void listsTheOrdersByTabAPageAtATime() throws Exception {
		XsdgActivity a = orders();
		List<String> all = new ArrayList<String>();
		for (Map<String, Object> o : server.query("select bh from xsdg where buyer='13800000001' order by rqzd desc")) {
			all.add(o.get("bh").toString());
		}
		// The first page holds the five newest orders by rqzd.
		assertEquals(all.subList(0, 5), heads(a));
		a.findViewById(R.id.xlistview_footer_content).performClick();
		// Min handles a customer with fewer than ten orders: the second page then ends at the
		// total.
		waitUntil("page 2", () -> heads(a).size() == Math.min(10, all.size()));
		assertEquals(all.subList(0, heads(a).size()), heads(a));
		// every tab has orders waiting, and its badge says so
		assertTrue(a.nDfk > 0 && a.nDsl > 0 && a.nDjs > 0 && a.nDpf > 0 && a.nDtk > 0);
		// The "new" icons stand for a non-zero count; with an empty list the plain dfk icon stays,
		// as the login-first test checks.
		assertTrue(icon(a.btnPagePay, R.drawable.dfknew) && icon(a.btnPageDgsl, R.drawable.dslnew)
				&& icon(a.btnPageDgjs, R.drawable.djsnew) && icon(a.btnPageBuypf, R.drawable.dpfnew)
				&& icon(a.btnPageTk, R.drawable.dtknew));

		tab(a, R.id.menuPay, List.of("DD202405070002", "DD202405070001", "DD202405010001"), List.of("DD202405090001"));
		// Every row on the unpaid tab, header or line, carries pay "否".
		assertTrue(a.listItem.stream().allMatch(row -> row.get("pay").equals("否")));
		// The pay bar shows on the unpaid tab and is hidden again on the refund tab.
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutPay).getVisibility());
		tab(a, R.id.menuDgsl, List.of("DD202405080001", "DD202405020001"), List.of("DD202405030001"));
		View head = row(a, "1", "bh", "DD202405080001");
		// The header joins the order number and its total, both formatted by the adapter.
		assertEquals("单号:DD202405080001 ￥74.00", ((TextView) head.findViewById(R.id.textViewItemBh)).getText() + " "
				+ ((TextView) head.findViewById(R.id.textViewItemAmount)).getText());
		View good = row(a, "0", "id", "101");
		// A line row shows the product name and its quantity.
		assertEquals("乐天木糖醇口香糖 数量:2", ((TextView) good.findViewById(R.id.textViewItemWzmc)).getText() + " "
				+ ((TextView) good.findViewById(R.id.textViewItemSl)).getText());
		tab(a, R.id.menuDgjs, List.of("DD202405030001", "DD202405030002"), List.of("DD202405040001"));
		tab(a, R.id.menuBuypf, List.of("DD202405040001"), List.of("DD202405050001"));
		tab(a, R.id.menuTk, List.of("DD202405060001"), List.of("DD202404200001"));
		assertEquals(View.GONE, a.findViewById(R.id.layoutPay).getVisibility());
	}

	@Test
	public void asksForLoginFirstAndEmptiesTheListWhenItIsCancelled() {
		XsdgActivity a = Robolectric.buildActivity(XsdgActivity.class).setup().get();
		request = startedActivity(a);
		assertEquals(LoginActivity.class.getName(), request.getComponent().getClassName());
		shadowOf(a).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertTrue(a.listItem.isEmpty());
		assertTrue(icon(a.btnPagePay, R.drawable.dfk));
	}

	@Test
	public void paysOneOrderOrSeveralTickedOnes() {
		XsdgActivity a = orders();
		tab(a, R.id.menuPay);
		// With nothing ticked the pay button only warns.
		a.findViewById(R.id.buttonPay).performClick();
		assertTrue(dialogText().contains("亲！请先选择待支付的订单！"));

		// a cross-border order is paid alone: no tick box
		assertFalse(shown(row(a, "1", "bh", "DD202405010001"), R.id.checkBoxXz));
		// Two ordinary unpaid orders can be ticked together.
		for (String bh : new String[] {"DD202405070002", "DD202405070001"}) {
			CheckBox tick = (CheckBox) row(a, "1", "bh", bh).findViewById(R.id.checkBoxXz);
			assertTrue(tick.getVisibility() == View.VISIBLE);
			tick.performClick();
		}
		// The bar sums the amounts of the ticked orders.
		assertEquals("126.00元", a.textSumJe.getText().toString());
		a.findViewById(R.id.buttonPay).performClick();
		Bundle pay = startedActivity(a).getExtras();
		// The order numbers are comma-joined in the order they were ticked, with the cross-border
		// flag "否".
		assertEquals("DD202405070002,DD202405070001 126.00 否",
				pay.getString("OrderBh") + " " + pay.getString("OrderJe") + " " + pay.getString("FlagKjg"));

		// The cross-border order is paid from its own row button, alone, with flag "是".
		row(a, "1", "bh", "DD202405010001").findViewById(R.id.buttonPayGroup).performClick();
		Intent one = startedActivity(a);
		assertEquals(PayActivity.class.getName(), one.getComponent().getClassName());
		assertEquals("DD202405010001 208.00 是", one.getStringExtra("OrderBh") + " "
				+ one.getStringExtra("OrderJe") + " " + one.getStringExtra("FlagKjg"));
	}

	@Test
	public void cancelsAnUnpaidOrderAndDeletesASettledOne() throws Exception {
		XsdgActivity a = orders();
		tab(a, R.id.menuDgsl);
		// paid and not settled: no delete
		assertFalse(shown(row(a, "1", "bh", "DD202405080001"), R.id.buttonDelGroup));
		tab(a, R.id.menuBuypf);
		Button del = (Button) row(a, "1", "bh", "DD202405040001").findViewById(R.id.buttonDelGroup);
		assertEquals("删除订单", del.getText().toString());
		// Deleting a settled order needs no confirmation; the test waits straight for it to leave
		// the list.
		del.performClick();
		waitUntil("deleted", () -> !heads(a).contains("DD202405040001"));
		// Its order lines are gone from xsmx too.
		assertTrue(server.query("select 1 from xsmx where orderid=4").isEmpty());

		tab(a, R.id.menuPay);
		Button cancel = (Button) row(a, "1", "bh", "DD202405070001").findViewById(R.id.buttonDelGroup);
		assertEquals("取消订单", cancel.getText().toString());
		// Cancelling an unpaid order asks first; the positive button confirms.
		cancel.performClick();
		assertTrue(dialogText().contains("确定取消订单吗?"));
		yes();
		waitUntil("cancelled", () -> !heads(a).contains("DD202405070001"));
		assertTrue(server.query("select 1 from xsdg where id=103").isEmpty());
	}

	@Test
	public void confirmsReceiptOfAShippedLine() throws Exception {
		XsdgActivity a = orders();
		tab(a, R.id.menuDgjs);
		View line = row(a, "0", "id", "3");
		// Before receipt the line offers no rating.
		assertFalse(shown(line, R.id.ButtonBuypf));
		line.findViewById(R.id.ButtonDgjs).performClick();
		assertTrue(dialogText().contains("确定收货吗?"));
		yes();
		// Receipt stamps rqjs on the order line and, checked next, on the order.
		waitUntil("receipt", () -> !line("rqjs", 3).isEmpty());
		assertNotEquals("", server.query("select rqjs from xsdg where id=3").get(0).get("rqjs"));
		// at is called on every poll because the list may be rebuilt before the row shows its
		// date.
		waitUntil("row", () -> !a.listItem.get(at(a, "0", "id", "3")).get("rqjs").equals(""));
	}

	@Test
	public void ratesAReceivedLine() throws Exception {
		XsdgActivity a = orders();
		tab(a, R.id.menuBuypf);
		row(a, "0", "id", "4").findViewById(R.id.ButtonBuypf).performClick();
		SetBuypfActivity pf = follow(a, SetBuypfActivity.class);
		// The rating screen gets the product code and the order line id.
		assertEquals("W007 4", request.getStringExtra("Wzbh") + " " + request.getStringExtra("OrderId"));
		// The first rating is chosen by default, and it is saved as "好评" below.
		assertEquals(R.id.radioPfjg1, ((RadioGroup) pf.findViewById(R.id.radioGroupPfjg)).getCheckedRadioButtonId());
		((EditText) pf.findViewById(R.id.editTextInfo)).setText("味道不错");
		answered(pf.findViewById(R.id.buttonOk), "评分成功，谢谢！");
		yes();
		// The screen finishes once the success message is confirmed.
		assertTrue(pf.isFinishing());
		assertEquals(Map.of("pfjg", "好评", "buyer", "张三", "info", "味道不错"),
				server.query("select pfjg, buyer, info from buypf where orderid=4").get(0));
		// Rating also stamps rqpf on the order line.
		assertNotEquals("", line("rqpf", 4));
		back(a, pf);
		// With the result handed back, the list hides the rating button for that line.
		assertFalse(shown(row(a, "0", "id", "4"), R.id.ButtonBuypf));
		// once rated, the server says so
		pf = Robolectric.buildActivity(SetBuypfActivity.class, request).setup().get();
		answered(pf.findViewById(R.id.buttonOk), "该商品已经评过分了");
	}

	@Test
	public void asksForARefundWithAReasonFromTheDictionary() throws Exception {
		XsdgActivity a = orders();
		tab(a, R.id.menuBuypf);
		// The same button reads "申请退货" on the rating tab and "申请退款" for an order awaiting
		// delivery.
		assertEquals("申请退货", ((Button) row(a, "0", "id", "4").findViewById(R.id.ButtonSqtk)).getText().toString());
		tab(a, R.id.menuDgsl);
		Button ask = (Button) row(a, "0", "id", "101").findViewById(R.id.ButtonSqtk);
		assertEquals("申请退款", ask.getText().toString());
		ask.performClick();
		SetSqtkActivity sq = follow(a, SetSqtkActivity.class);
		// Saved because following the dictionary screen overwrites request.
		Intent toSq = request;
		assertEquals("退款原因", ((TextView) sq.findViewById(R.id.textTitle)).getText().toString());
		// Without a reason the screen warns and stays open.
		sq.findViewById(R.id.buttonOk).performClick();
		assertTrue(dialogText().contains("请先选择退款原因"));
		assertFalse(sq.isFinishing());

		sq.findViewById(R.id.buttonTkbz).performClick();
		SelZdActivity zd = follow(sq, SelZdActivity.class);
		// The reasons come from dictionary 1.
		assertEquals("1", request.getStringExtra("Rbbh"));
		waitUntil("reasons", () -> zd.listItem.size() == 4);
		zd.findViewById(R.id.buttonOk).performClick();
		assertTrue(dialogText().contains("请先选择项目"));
		// The third of the four reasons is picked.
		zd.listItemAdapter.getView(2, null, zd.listViewZl).findViewById(R.id.layoutZd).performClick();
		zd.findViewById(R.id.buttonOk).performClick();
		// request still holds the dictionary screen's intent here.
		back(sq, zd);
		assertEquals("不想要了", ((Button) sq.findViewById(R.id.buttonTkbz)).getText().toString());

		sq.findViewById(R.id.buttonOk).performClick();
		// Saving is asynchronous; the screen finishes when it is done.
		waitUntil("request saved", sq::isFinishing);
		assertEquals("不想要了", line("tksqbz", 101));
		assertNotEquals("", line("tksqrq", 101));
		// Restored so the refund screen's result reaches the list under the intent that started
		// it.
		request = toSq;
		back(a, sq);
		// Once the request is saved the line no longer offers a refund.
		assertFalse(shown(row(a, "0", "id", "101"), R.id.ButtonSqtk));
	}

	/** Opens the detail of order line id from the list; waits for it. */
	private BrowXsdgActivity detail(XsdgActivity a, String id) {
		// at gives an adapter index, while item clicks count list positions, which include the
		// list's header.
		int i = at(a, "0", "id", id) + 1;// after the list's header
		a.listViewZl.performItemClick(null, i, i);
		BrowXsdgActivity b = follow(a, BrowXsdgActivity.class);
		// The body stays hidden until the line's details have loaded.
		waitUntil("detail", () -> b.scrollViewBody.getVisibility() == View.VISIBLE);
		return b;
	}

	@Test
	public void showsALineAndAnswersTheListWithReceiptRatingOrRefund() throws Exception {
		XsdgActivity a = orders();
		tab(a, R.id.menuTk);
		BrowXsdgActivity b = detail(a, "7");
		assertEquals("纯棉短袖T恤", ((TextView) b.findViewById(R.id.textViewTitle)).getText().toString());
		assertEquals("不想要了", ((TextView) b.findViewById(R.id.textViewTksqbz)).getText().toString());
		// A line already under refund shows the refund's details and hides the refund button.
		assertEquals(View.VISIBLE, b.findViewById(R.id.layoutTk).getVisibility());
		assertEquals(View.GONE, b.buttonSqtk.getVisibility());

		tab(a, R.id.menuDgsl);
		b = detail(a, "101");
		assertEquals(View.GONE, b.findViewById(R.id.layoutTk).getVisibility());
		b.buttonSqtk.performClick();
		// The detail returns its choice to the list, which then opens the refund screen itself.
		back(a, b);
		assertEquals("退款原因", follow(a, SetSqtkActivity.class).getIntent().getStringExtra("Title"));

		tab(a, R.id.menuBuypf);
		b = detail(a, "5");
		b.buttonBuypf.performClick();
		// Likewise the rate button makes the list open the rating screen for that product.
		back(a, b);
		assertEquals("W008", follow(a, SetBuypfActivity.class).getIntent().getStringExtra("Wzbh"));

		tab(a, R.id.menuDgjs);
		b = detail(a, "3");
		b.buttonKdcx.performClick();
		// Tracking from the detail is started with the order number.
		assertEquals("DD202405030001", startedActivity(b).getStringExtra("Bh"));
		b.buttonDgjs.performClick();
		yes();
		// Receipt confirmed in the detail is handed back to the list as well.
		back(a, b);
		waitUntil("receipt", () -> !line("rqjs", 3).isEmpty());
	}

	@Test
	public void dialsTheFirstServiceNumberUnlessAnotherIsPicked() {
		XsdgActivity a = orders();
		tab(a, R.id.menuDgsl);
		BrowXsdgActivity b = detail(a, "101");
		// On the detail, the title bar's right button offers the service numbers.
		b.findViewById(R.id.imageButtonRight).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The neutral button's work is posted, so the main looper is drained before checking the
		// dial intent.
		shadowOf(Looper.getMainLooper()).idle();
		// The first of the numbers read from sysset in orders() is dialled.
		assertEquals("tel:4000000001", startedActivity(b).getDataString());
	}

	@Test
	public void tracksAParcelOrSaysThereIsNone() {
		XsdgActivity a = orders();
		tab(a, R.id.menuDgjs);
		row(a, "1", "bh", "DD202405030001").findViewById(R.id.buttonKdcx).performClick();
		ExpressActivity e = follow(a, ExpressActivity.class);
		// The parcel's events load asynchronously; three are expected.
		waitUntil("events", () -> e.listItem.size() == 3);
		assertEquals("快递公司:顺丰速运 快递单号:SF1000000001", e.textViewKdgs.getText() + " " + e.textViewKdbh.getText());
		assertEquals("南山科技园派送中", e.listItem.get(0).get("statusdec"));

		// shipped, but the carrier has no events
		row(a, "1", "bh", "DD202405030002").findViewById(R.id.buttonKdcx).performClick();
		follow(a, ExpressActivity.class);
		// The screen still starts, then reports the lack of events with a toast.
		waitUntil("none", () -> "此单没有快递物流信息".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchesFromTheTitleBar() {
		XsdgActivity a = orders();
		// On the list, the title bar's right button opens the search form.
		a.findViewById(R.id.imageButtonRight).performClick();
		SetXsdgFindActivity f = follow(a, SetXsdgFindActivity.class);
		int[][] groups = {{R.id.radioGroupSl, R.id.radioSlAll}, {R.id.radioGroupJs, R.id.radioJsAll},
				{R.id.radioGroupTk, R.id.radioTkAll}, {R.id.radioGroupZf, R.id.radioZfAll},
				{R.id.radioGroupBuypf, R.id.radioBuypfAll}};
		for (int[] g : groups) {
			// Every filter group opens on its "all" choice.
			assertEquals(g[1], ((RadioGroup) f.findViewById(g[0])).getCheckedRadioButtonId());
		}
		((EditText) f.findViewById(R.id.editTextWzmc)).setText("巧克力");
		((RadioGroup) f.findViewById(R.id.radioGroupJs)).check(R.id.radioJsYes);
		f.findViewById(R.id.buttonOk).performClick();
		// Cleared so the wait below sees only the search's result.
		a.listItem.clear();
		back(a, f);
		waitUntil("found", () -> !a.listItem.isEmpty());
		assertEquals(List.of("DD202405040001"), heads(a));
		assertEquals("乐天巧克力派", a.listItem.get(1).get("wzmclist"));
		// One matching order: its header at index 0 and its single line at 1.
		assertEquals(2, a.listItem.size());
	}

	@Test
	public void withoutStorageTheOrdersAndALineStillShow() {
		// Storage is removed before the screen is built, so the load already sees it missing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		XsdgActivity a = orders();
		assertTrue(ShadowToast.showedToast("请先安装好SD卡"));
		tab(a, R.id.menuDgsl);
		BrowXsdgActivity b = detail(a, "101");
		assertEquals("乐天木糖醇口香糖", ((TextView) b.findViewById(R.id.textViewTitle)).getText().toString());
		// The text still shows, while loading the picture ends in an error toast.
		waitUntil("the picture's error", () -> ShadowToast.showedToast("获取图片时出现错误!"));
	}
}
