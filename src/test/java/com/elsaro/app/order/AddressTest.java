/*
 * Tests the Mine tab's address list against the test server: adding the first address from the
 * empty view, editing and deleting one, and the two checks that refuse a form. The form's answer
 * is handed to the list by hand with receiveResult, in place of the system's delivery. The helpers
 * are used in order: open, then fill, then save. Addresses are read back from the server's user
 * record to confirm what was stored.
 */
package com.elsaro.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.module.common.activity.DistrictSelectAct;
import com.elsaro.app.module.mine.activity.MineAddressAct;
import com.elsaro.app.module.mine.activity.MineAddressFormAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The addresses of the Mine tab's menu, added, edited and deleted at the server. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	static MineAddressAct open(String mobile) {
		// Logs in before opening the list. Settling afterwards lets the server's list load before
		// the empty view or the rows are checked.
		Mine.login(mobile);
		MineAddressAct list = Mine.menu(Screens.mineTab(), "收货地址管理");
		Screens.settle();
		return list;
	}

	static JSONArray addresses(String mobile) {
		// Reads the user's server record directly, independent of what the list shows.
		return Mine.S.user(mobile).getJSONArray("ADDRESSES");
	}

	static void fill(Activity form, String consignee, String mobile, String address) {
		((EditText) form.findViewById(R.id.mine_address_form_consignee)).setText(consignee);
		((EditText) form.findViewById(R.id.mine_address_form_mobile)).setText(mobile);
		((EditText) form.findViewById(R.id.mine_address_form_address)).setText(address);
	}

	/** Saves the form and hands its answer back to the list, as the system does when the form finishes. */
	static void save(MineAddressAct list, Intent opened, MineAddressFormAct form) {
		// Saving goes through the server, so the test waits for the form to finish before taking
		// its result code and intent.
		form.findViewById(R.id.mine_address_form_save).performClick();
		assertTrue(Screens.waitFor(form::isFinishing));
		// opened must be the intent that started the form, so the list can match the result to its
		// request.
		shadowOf(list).receiveResult(opened, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		Screens.settle();
	}

	@Test
	public void addsADefaultAddressFromTheEmptyList() {
		MineAddressAct list = open("13900001701");
		assertEquals(View.VISIBLE, list.findViewById(R.id.mine_address_empty_view).getVisibility());
		list.findViewById(R.id.mine_address_empry_btn).performClick();
		// Peeked rather than taken, so the intent stays in place for Screens.next and can later be
		// passed to save.
		Intent opened = shadowOf(list).peekNextStartedActivity();
		MineAddressFormAct form = Screens.next(list);
		fill(form, "张三", "13900001701", "南山大道2号");
		form.findViewById(R.id.mine_address_form_district).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(DistrictSelectAct.class.getName(), pick.getComponent().getClassName());
		// Answers the district pick as the picker would, with result code 10301 and a district
		// JSON whose CITY 77 the saved address keeps.
		shadowOf(form).receiveResult(pick, 10301, new Intent().putExtra("district", "{\"CITY\":\"77\",\"CITY_NAME\":\"深圳\",\"PROVINCE_NAME\":\"广东\"}"));
		save(list, opened, form);
		Screens.print(list);
		JSONObject a = addresses("13900001701").getJSONObject(0);
		assertEquals("南山大道2号", a.getString("ADDRESS"));
		// The first address of an empty list becomes the default.
		assertTrue(a.getBooleanValue("DEFAULT"));
		// The row joins province, city and address ("广东" + "深圳" + "南山大道2号") and then adds the
		// default tag.
		assertTrue(Screens.texts(list).contains("广东深圳南山大道2号 [默认地址]"));
	}

	@Test
	public void editKeepsTheAddressAndDeletingTheLastShowsTheEmptyView() {
		Mine.login("13900001702");
		// Creates the address through the server call, so the list opens with one row.
		Screens.call("/UserAction/auth/saveUserAddress.do", "userAddress", "{\"CONSIGNEE\":\"李四\",\"MOBILE\":\"13900001702\",\"CITY\":\"77\",\"ADDRESS\":\"福华路3号\"}");
		MineAddressAct list = open("13900001702");
		ListView lv = (ListView) list.findViewById(R.id.mine_address_list);
		// Tapping the row opens the form for editing.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent opened = shadowOf(list).peekNextStartedActivity();
		MineAddressFormAct form = Screens.next(list);
		((EditText) form.findViewById(R.id.mine_address_form_address)).setText("福华路5号");
		save(list, opened, form);
		// Still one address: the edit replaced it rather than adding a second.
		assertEquals(1, addresses("13900001702").size());
		assertEquals("福华路5号", addresses("13900001702").getJSONObject(0).getString("ADDRESS"));

		// item_right on the row asks for deletion; the dialog's positive button confirms it.
		lv.getChildAt(0).findViewById(R.id.item_right).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.waitFor(() -> list.findViewById(R.id.mine_address_empty_view).getVisibility() == View.VISIBLE));
		assertEquals(0, addresses("13900001702").size());
	}

	@Test
	public void incompleteOrWrongAddressIsNotSaved() {
		MineAddressAct list = open("13900001703");
		list.findViewById(R.id.mine_address_empry_btn).performClick();
		MineAddressFormAct form = Screens.next(list);
		fill(form, "", "13900001703", "深南路1号");
		form.findViewById(R.id.mine_address_form_save).performClick();
		// No wait here: the empty consignee is refused in the app before any request, so the toast
		// is already there.
		assertEquals("请填写收货人、手机号码和详细地址", ShadowToast.getTextOfLatestToast());
		// the server's own check: a mobile number of 11 digits
		fill(form, "王五", "1390000", "深南路1号");
		form.findViewById(R.id.mine_address_form_save).performClick();
		assertTrue(Screens.waitFor(() -> "请填写正确的手机号码".equals(ShadowToast.getTextOfLatestToast())));
		// Neither attempt stored an address.
		assertEquals(0, addresses("13900001703").size());
	}
}
