/*
 * Exercises the address list, the address form, the place picker and the order's address picker,
 * then the points redemption list and form, logged in as BH against the inherited server. Each
 * screen is started on its own, so a result passing between screens is handed over by hand:
 * result() asserts that the giving screen finished with RESULT_OK, and receiveResult delivers its
 * intent. Lists load off the main thread, so checks on rows and list sizes go through waitUntil.
 * Outcomes are checked both on screen and in the server's shdz, shdzfj, zfsq and customer tables.
 */
package com.seltezo.ausunandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shipping addresses (ShdzActivity, SetShdzActivity, SelPcaActivity, SelDzActivity) and points redemption. */
public class AddressesTest extends AppTest {

	/**
	 * This account must own exactly the two addresses and two redemption requests the tests
	 * expect, hold 500 points and log in with 123456.
	 */
	private static final String BH = "13800000001";

	/** The data row i of a list screen's XListView, after it has been laid out. */
	private View row(ListView lv, int i) {
		// Children are counted past the header views, so row 0 is the first data row; with one
		// header, row 1 is child 2.
		waitUntil("row " + i, () -> lv.getChildCount() > lv.getHeaderViewsCount() + i);
		return lv.getChildAt(lv.getHeaderViewsCount() + i);
	}

	/** Opens a list screen's popup menu and clicks one of its items. */
	private void menu(Activity a, int item) {
		a.findViewById(R.id.imageButtonRight).performClick();
		// Takes the application's newest popup, so it assumes the right-hand button has just
		// opened it.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	private void clickDialogOk() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
	}

	private List<Map<String, Object>> addresses() throws Exception {
		// Ordered by id, so index 0 is the oldest address and new ones come last.
		return server.query("select * from shdz where loginbh=? order by id", BH);
	}

	private Intent result(Activity a) {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent();
	}

	// ---- shipping addresses ----

	/** Logs in as BH and opens the address list once it shows BH's two addresses. */
	private ShdzActivity shdz() {
		login(BH, "123456");
		ShdzActivity a = start(ShdzActivity.class, new Intent());
		waitUntil("addresses", () -> a.listItem.size() == 2);
		return a;
	}

	@Test
	public void listsSelectsEditsAndDeletesAddresses() throws Exception {
		ShdzActivity a = shdz();
		assertTrue(screenText(a).contains("张三    13800000001    *\n广东省深圳市南山区科技园1号"));

		// edit or delete with nothing selected, also after a second tap clears a row's selection
		row(a.listViewZl, 0).findViewById(R.id.radioXz).performClick();
		row(a.listViewZl, 0).findViewById(R.id.radioXz).performClick();
		menu(a, R.id.menuEdit);
		assertTrue(dialogText().contains("请先选择项目"));
		menu(a, R.id.menuDel);
		assertTrue(dialogText().contains("请先选择项目"));
		assertNull(startedActivity(a));

		// add, and edit by tapping a row
		menu(a, R.id.menuAdd);
		// An empty RecId asks the form for a new address.
		assertEquals("", startedActivity(a).getStringExtra("RecId"));
		// Tapping the row body both opens the address for editing, with its id and fields, and
		// selects it.
		row(a.listViewZl, 1).findViewById(R.id.layoutShdz).performClick();
		Intent edit = startedActivity(a);
		assertEquals("2", edit.getStringExtra("RecId"));
		assertEquals("文三路100号", edit.getStringExtra("RecAddress"));

		// the tapped row stays selected: delete it
		menu(a, R.id.menuDel);
		// Deleting id 2 leaves only the first address, both on screen and on the server.
		waitUntil("delete", () -> a.listItem.size() == 1);
		assertEquals(1, addresses().size());
		assertEquals("张三", a.listItem.get(0).get("name"));
	}

	/** Waits for the app's threads alone: the main looper, where their answers queue, is not idled. */
	private static void meanwhile(BooleanSupplier cond) throws InterruptedException {
		// Gives up after 750 rounds of 20 ms, about 15 seconds, without failing; the waitUntil
		// calls that follow do the asserting.
		for (int i = 0; i < 750 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void aDeleteAnsweredAfterAReloadRemovesItsOwnRow() throws Exception {
		ShdzActivity a = shdz();
		row(a.listViewZl, 1).findViewById(R.id.radioXz).performClick();
		waitUntil("shown selected", () -> ((android.widget.RadioButton) row(a.listViewZl, 1).findViewById(R.id.radioXz)).isChecked());
		menu(a, R.id.menuDel);
		// a pull-to-refresh runs while the delete's answer waits to be handled
		meanwhile(() -> server.log().contains("GET /shdzAction!MobileDelete.action?id=2"));
		a.onRefresh();
		// The reload clears the selection to -1 before the delete's answer is handled. The answer
		// must therefore remove its row by its own id, leaving the first address.
		meanwhile(() -> a.nCurrentRow == -1);
		waitUntil("deleted", () -> a.listItem.size() == 1);
		assertEquals("张三", a.listItem.get(0).get("name"));
		assertEquals(1, addresses().size());
	}

	@Test
	public void addsAnAddressWithItsPlaceAndAnIdPhoto() throws Exception {
		login(BH, "123456");
		// An empty RecId makes this a new address.
		SetShdzActivity a = start(SetShdzActivity.class, new Intent().putExtra("RecId", ""));
		type(a, R.id.editTextName, "赵六");
		type(a, R.id.editTextPhone, "13700000007");
		type(a, R.id.editTextAddress, "长安街1号");

		// the place comes from SelPcaActivity: its first choice
		a.findViewById(R.id.buttonSelPca).performClick();
		Intent pick = startedActivity(a);
		SelPcaActivity pca = start(SelPcaActivity.class, pick);
		// The picker announces its first place in a toast, and OK returns that place.
		waitUntil("first district", () -> "北京市 北京市 东城区".equals(ShadowToast.getTextOfLatestToast()));
		pca.findViewById(R.id.buttonOk).performClick();
		// The picker's result intent is delivered to the form by hand.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, result(pca));
		assertEquals("北京市", ((TextView) a.findViewById(R.id.editTextCity)).getText().toString());

		// the front photo from the system's picker
		a.findViewById(R.id.buttonFileZ).performClick();
		Intent photo = startedActivity(a);
		assertEquals(Intent.ACTION_GET_CONTENT, photo.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The PNG bytes are registered under uri, so the form reads the picked image through its
		// content resolver.
		Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(a).receiveResult(photo, Activity.RESULT_OK, new Intent().setData(uri));

		a.findViewById(R.id.checkBoxMrdz).performClick();
		a.findViewById(R.id.buttonOk).performClick();
		assertFalse("the request leaves the main thread free", a.isFinishing());
		waitUntil("saved", a::isFinishing);
		Intent back = result(a);
		assertEquals("赵六", back.getStringExtra("Name"));
		assertEquals("北京市", back.getStringExtra("Province"));
		assertEquals("东城区", back.getStringExtra("Area"));
		assertEquals("长安街1号", back.getStringExtra("Address"));

		// stored with its photo, and the default moved to it
		List<Map<String, Object>> rows = addresses();
		assertEquals(3, rows.size());
		Map<String, Object> added = rows.get(2);
		// The new address takes the default and the old default is cleared. Only the front photo
		// was picked, so photoz is named from the new id (id 3 would give "3z.jpg") and photof
		// stays empty.
		assertEquals("是", added.get("mrdz"));
		assertEquals("否", rows.get(0).get("mrdz"));
		assertEquals(added.get("id") + "z.jpg", added.get("photoz"));
		assertEquals("", added.get("photof"));
		// The photo itself is stored as one shdzfj row under that name.
		assertEquals(1, server.query("select 1 from shdzfj where name=?", added.get("photoz")).size());
	}

	@Test
	public void editsAnAddressAndRefusesEmptyFields() throws Exception {
		ShdzActivity list = shdz();
		row(list.listViewZl, 1).findViewById(R.id.layoutShdz).performClick();
		SetShdzActivity a = next(list, SetShdzActivity.class);
		// Each required field is emptied on its own, in this order, and must bring its own
		// refusal; its old text is put back before the next one.
		int[] fields = {R.id.editTextName, R.id.editTextPhone, R.id.editTextProvince, R.id.editTextAddress};
		String[] refusals = {"收货人不能为空", "联系电话不能为空", "请选择省、市、区", "详细地址不能为空"};
		for (int i = 0; i < fields.length; i++) {
			TextView field = (TextView) a.findViewById(fields[i]);
			String old = field.getText().toString();
			field.setText("");
			a.findViewById(R.id.buttonOk).performClick();
			assertTrue(dialogText().contains(refusals[i]));
			field.setText(old);
		}
		assertFalse(a.isFinishing());
		// The refusals saved nothing, so the stored name is unchanged.
		assertEquals("张三父亲", addresses().get(1).get("name"));

		type(a, R.id.editTextAddress, "文三路200号");
		a.findViewById(R.id.checkBoxMrdz).performClick();
		a.findViewById(R.id.buttonOk).performClick();
		waitUntil("saved", a::isFinishing);
		assertEquals("文三路200号", result(a).getStringExtra("Address"));
		List<Map<String, Object>> rows = addresses();
		assertEquals("文三路200号", rows.get(1).get("address"));
		// Making the edited address the default clears the default on the first one.
		assertEquals("是", rows.get(1).get("mrdz"));
		assertEquals("否", rows.get(0).get("mrdz"));
	}

	@Test
	public void picksProvinceCityAndArea() {
		SelPcaActivity a = start(SelPcaActivity.class, new Intent());
		Spinner province = (Spinner) a.findViewById(R.id.spinner1);
		Spinner city = (Spinner) a.findViewById(R.id.spinner2);
		Spinner area = (Spinner) a.findViewById(R.id.spinner3);
		// The data has four provinces. An area count above zero shows that the first province's
		// districts have loaded as well.
		waitUntil("provinces", () -> province.getCount() == 4 && area.getCount() > 0);
		province.setSelection(3);
		// Choosing the fourth province reloads two cities, with the first one selected and its two
		// districts loaded.
		waitUntil("cities of 广东省", () -> city.getCount() == 2
				&& "广州市".equals(((CommonItem) city.getSelectedItem()).getName()) && area.getCount() == 2);
		city.setSelection(1);
		waitUntil("districts of 深圳市", () -> "福田区".equals(((CommonItem) area.getItemAtPosition(0)).getName()));
		area.setSelection(1);
		// Each complete choice is announced in a toast that joins the three names with spaces.
		waitUntil("南山区", () -> "广东省 深圳市 南山区".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.buttonOk).performClick();
		Intent back = result(a);
		assertEquals("广东省", back.getStringExtra("Province"));
		assertEquals("深圳市", back.getStringExtra("City"));
		assertEquals("南山区", back.getStringExtra("Area"));
	}

	@Test
	public void aCityWithoutDistrictsTakesNoAreaOfTheCityBefore() {
		SelPcaActivity a = start(SelPcaActivity.class, new Intent());
		Spinner province = (Spinner) a.findViewById(R.id.spinner1);
		Spinner city = (Spinner) a.findViewById(R.id.spinner2);
		Spinner area = (Spinner) a.findViewById(R.id.spinner3);
		waitUntil("provinces", () -> province.getCount() == 4 && area.getCount() > 0);
		// Edits the app's own city.db so that the second city of the third province has no
		// districts.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("city.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("delete from district where pcode='330200'"); // 宁波市
		db.close();
		province.setSelection(2);
		// Waits until a district of the first city is chosen, so that an area is set before the
		// switch.
		waitUntil("a district of 杭州市", () -> ShadowToast.getTextOfLatestToast().startsWith("浙江省 杭州市 "));
		city.setSelection(1);
		waitUntil("宁波市 without districts", () -> area.getCount() == 0);
		a.findViewById(R.id.buttonOk).performClick();
		Intent back = result(a);
		assertEquals("宁波市", back.getStringExtra("City"));
		// Area comes back empty rather than keeping the first city's district.
		assertEquals("", back.getStringExtra("Area"));
	}

	// ---- an address for an order ----

	/** Logs in as BH and opens the order's address picker once it shows BH's two addresses. */
	private SelDzActivity selDz() {
		login(BH, "123456");
		SelDzActivity a = start(SelDzActivity.class, new Intent());
		waitUntil("addresses", () -> a.listItem.size() == 2);
		return a;
	}

	@Test
	public void picksAnAddressForAnOrder() {
		SelDzActivity a = selDz();
		row(a.listViewZl, 1).findViewById(R.id.radioXz).performClick();
		a.findViewById(R.id.buttonOk).performClick();
		Intent back = result(a);
		assertEquals("张三父亲", back.getStringExtra("Name"));
		assertEquals("13900000009", back.getStringExtra("Phone"));
		assertEquals("浙江省", back.getStringExtra("Province"));
		// Address joins province, city, area and street with no separator.
		assertEquals("浙江省杭州市西湖区文三路100号", back.getStringExtra("Address"));
	}

	@Test
	public void newAddressForAnOrderIsForwardedWhole() {
		SelDzActivity a = selDz();
		menu(a, R.id.menuAdd);
		Intent add = startedActivity(a);
		SetShdzActivity set = start(SetShdzActivity.class, add);
		type(set, R.id.editTextName, "赵六");
		type(set, R.id.editTextPhone, "13700000007");
		type(set, R.id.editTextProvince, "上海市");
		type(set, R.id.editTextCity, "上海市");
		type(set, R.id.editTextArea, "徐汇区");
		type(set, R.id.editTextAddress, "漕溪路5号");
		set.findViewById(R.id.buttonOk).performClick();
		waitUntil("saved", set::isFinishing);
		// The form's result is passed back to the picker, which then finishes with the new
		// address's fields.
		shadowOf(a).receiveResult(add, Activity.RESULT_OK, result(set));
		Intent back = result(a);
		assertEquals("赵六", back.getStringExtra("Name"));
		assertEquals("徐汇区", back.getStringExtra("Area"));
		// Joined the same way: province, city, area, then street.
		assertEquals("上海市上海市徐汇区漕溪路5号", back.getStringExtra("Address"));
	}

	@Test
	public void reloadOrASecondTapClearsTheSelection() throws Exception {
		SelDzActivity a = selDz();
		row(a.listViewZl, 0).findViewById(R.id.radioXz).performClick();
		// The second tap clears the selection.
		row(a.listViewZl, 0).findViewById(R.id.radioXz).performClick();
		menu(a, R.id.menuDel);
		assertTrue(dialogText().contains("请先选择项目"));
		row(a.listViewZl, 1).findViewById(R.id.radioXz).performClick();
		// The first address is removed on the server only. The reload must then clear the
		// selection of row 1, so edit and delete are refused and nothing else is deleted.
		server.update("delete from shdz where id=1");
		a.onRefresh();
		waitUntil("reload", () -> a.listItem.size() == 1);
		menu(a, R.id.menuEdit);
		assertTrue(dialogText().contains("请先选择项目"));
		menu(a, R.id.menuDel);
		assertTrue(dialogText().contains("请先选择项目"));
		assertNull(startedActivity(a));
		assertEquals(1, addresses().size());
	}

	// ---- points redemption ----

	@Test
	public void listsEditsAndDeletesRedemptions() throws Exception {
		login(BH, "123456");
		ZfsqActivity a = start(ZfsqActivity.class, new Intent());
		waitUntil("requests", () -> a.listItem.size() == 2);
		// Each request row shows its points.
		assertTrue(screenText(a).contains("积分:100"));
		menu(a, R.id.menuEdit);
		assertTrue(dialogText().contains("请先选择项目"));

		// the approved one (listed second) is read only and cannot be deleted
		row(a.listViewZl, 1).findViewById(R.id.radioXz).performClick();
		menu(a, R.id.menuEdit);
		assertTrue(dialogText().contains("已付款不允许修改"));
		menu(a, R.id.menuDel);
		assertTrue(dialogText().contains("已付款不允许删除"));
		row(a.listViewZl, 1).findViewById(R.id.layoutZfsq).performClick();
		SetZfsqActivity view = next(a, SetZfsqActivity.class);
		// The approved request opens read only: the OK button is gone and the cancel button is
		// relabelled as close.
		assertEquals(View.GONE, view.findViewById(R.id.buttonOk).getVisibility());
		assertEquals("关  闭", ((TextView) view.findViewById(R.id.buttonCancel)).getText().toString());

		// the pending one: change its payout account, then delete it and get the points back
		row(a.listViewZl, 0).findViewById(R.id.radioXz).performClick();
		menu(a, R.id.menuEdit);
		SetZfsqActivity edit = next(a, SetZfsqActivity.class);
		// Waits until the form has loaded the balance before typing.
		waitUntil("points", () -> edit.bGetCredit);
		type(edit, R.id.editTextFkzh, "zhangsan-wx");
		((android.widget.RadioButton) edit.findViewById(R.id.radioWzf)).setChecked(true);
		answered(edit.findViewById(R.id.buttonOk), "修改成功");
		// The result code is checked only after the success dialog is closed.
		clickDialogOk();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Map<String, Object> two = server.query("select * from zfsq where id=2").get(0);
		assertEquals("zhangsan-wx", two.get("fkzh"));
		assertEquals("微信", two.get("fkrb"));
		assertEquals(100, two.get("credit"));

		menu(a, R.id.menuDel);
		waitUntil("delete", () -> a.listItem.size() == 1);
		// Deleting the pending request returns its 100 points, so 500 becomes 600 in the app and
		// on the server.
		assertEquals(600, app.getCredit());
		assertEquals(600, server.query("select credit from customer where bh=?", BH).get(0).get("credit"));
	}

	@Test
	public void requestsARedemption() throws Exception {
		login(BH, "123456");
		SetZfsqActivity a = start(SetZfsqActivity.class, new Intent().putExtra("RecId", ""));
		waitUntil("points", () -> a.bGetCredit);
		// The form starts at the whole balance, 500 points worth 4.00, so 200 points later give
		// 200 × 4.00 / 500 = 1.60.
		assertEquals("500", ((TextView) a.findViewById(R.id.editTextCredit)).getText().toString());
		assertEquals("4.00", ((TextView) a.findViewById(R.id.editTextJe)).getText().toString());

		type(a, R.id.editTextCredit, "200");
		type(a, R.id.editTextFkzh, "zhangsan-pay");
		answered(a.findViewById(R.id.buttonOk), "兑换申请已提交");
		clickDialogOk();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The 200 points leave the balance: 500 − 200 = 300.
		assertEquals(300, app.getCredit());
		List<Map<String, Object>> rows = server.query("select * from zfsq where bh=? order by id", BH);
		assertEquals(3, rows.size());
		assertEquals(200, rows.get(2).get("credit"));
		assertEquals("1.60", rows.get(2).get("jes").toString());
		// No payout radio was changed, so the form's default payout type is stored.
		assertEquals("支付宝", rows.get(2).get("fkrb"));
		assertEquals(300, server.query("select credit from customer where bh=?", BH).get(0).get("credit"));
	}

	@Test
	public void refusesRedemptionsOutOfBounds() throws Exception {
		login(BH, "123456");
		SetZfsqActivity a = start(SetZfsqActivity.class, new Intent().putExtra("RecId", ""));
		waitUntil("points", () -> a.bGetCredit);
		type(a, R.id.editTextFkzh, "zhangsan-pay");
		// One value below the 100 minimum and one above the 500 maximum, each refused with its
		// bound.
		String[][] cases = {{"50", "积分兑换最小数量:100"}, {"600", "积分兑换最大数量:500"}};
		for (String[] c : cases) {
			type(a, R.id.editTextCredit, c[0]);
			a.findViewById(R.id.buttonOk).performClick();
			assertTrue(dialogText(), dialogText().contains(c[1]));
		}
		type(a, R.id.editTextCredit, "200");
		type(a, R.id.editTextFkzh, "");
		a.findViewById(R.id.buttonOk).performClick();
		assertTrue(dialogText().contains("收款帐号不能为空"));

		// the server checks the points it holds itself
		server.update("update customer set credit=150 where bh=?", BH);
		type(a, R.id.editTextFkzh, "zhangsan-pay");
		answered(a.findViewById(R.id.buttonOk), "积分不足，当前积分:150");
		assertFalse(a.isFinishing());
		assertEquals(2, server.query("select 1 from zfsq where bh=?", BH).size());
	}
}
