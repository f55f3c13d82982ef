/*
 * Robolectric tests that drive the merchant screens of the app and check both the views and the
 * server's records through helpers inherited from AppTest. Static helpers first build the server
 * state a test needs, such as an applicant, an approved shop, a product, an unpaid order or a shop
 * with income, and only then is the UI driven. A screen started for a result is built by open(),
 * which records its request code in requests, and back() later replays onActivityResult on the
 * parent from that record. open must follow the click that starts the screen, and back may only
 * run after that screen has finished.
 */
package com.wellatro.lanmall;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.example.imageselected.photo.SelectPhotoActivityGoods;
import com.wellatro.lanmall.activity.*;
import com.wellatro.lanmall.pulltorefresh.*;
import com.wellatro.lanmall.request.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The merchant side: opening a shop, and the shop manager's goods, coupons, customers, income and orders. */
public class MerchantTest extends AppTest {
	/**
	 * Maps each screen built by open() to the request code its parent used, so back() can hand the
	 * same code to onActivityResult; nothing is ever removed, but JUnit makes a new test object
	 * for each test method, so entries never cross tests.
	 */
	private final Map<Activity, Integer> requests = new HashMap<Activity, Integer>();

	/** The main screen signed in as uid, on the mine tab. */
	private static MainActivity mine(String uid) {
		signIn(uid);
		return mineTab();
	}

	/** The shop manager, reached from the mine tab's 店铺管理 row. */
	private ShopManagerActivity manager(String uid) throws Exception {
		MainActivity main = mine(uid);
		// The row's click leads somewhere different for a new user, an applicant and an approved
		// shop, so it is clicked only once it shows the approved text.
		waitFor("the row reads 店铺管理", () -> text(main, R.id.f_mine_my_store).equals("店铺管理"));
		click(main, R.id.f_mine_my_store);
		return open(main, ShopManagerActivity.class);
	}

	/** The screen `from` started for a result, created and shown; back(...) answers it. */
	private <T extends Activity> T open(Activity from, Class<T> cls) {
		// This takes the most recent pending start-for-result; if none was started, r is null and
		// the next line throws.
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		// Comparing class names catches a click that started a different screen than the test
		// expects, before anything is built from the wrong intent.
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		// setup() carries the screen through create, start, resume and visible, so its views exist
		// when the test types into them.
		T screen = Robolectric.buildActivity(cls, r.intent).setup().get();
		requests.put(screen, r.requestCode);
		return screen;
	}

	/** Hands the result of the finished screen back to from, as the system does. */
	private void back(Activity from, Activity screen) throws Exception {
		// Until the screen finishes, its result code and data may not be final, so back() refuses
		// to deliver them early.
		assertTrue(screen.getClass().getSimpleName() + " still open", screen.isFinishing());
		// If screen was not built by open(), requests.get returns null and unboxing it to int
		// throws NullPointerException.
		result(from, requests.get(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static void result(Activity a, int request, int code, Intent data) throws Exception {
		// onActivityResult is protected in Activity, so it is found by reflection and made
		// accessible before it is invoked.
		Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		m.setAccessible(true);
		m.invoke(a, request, code, data);
		// Idling the main looper runs any work the result handler posted, so the caller's
		// assertions see its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills one TopFlowerActivity page that `from` opens by clicking row, and confirms it. */
	private void page(Activity from, int row, int[] ids, String... values) throws Exception {
		click(from, row);
		TopFlowerActivity top = open(from, TopFlowerActivity.class);
		for (int i = 0; i < ids.length; i++) {
			setText(top, ids[i], values[i]);
		}
		click(top, R.id.top_flower_btn);
		// The parent gets the confirmed page's result here, which is how the form's row is filled
		// in.
		back(from, top);
	}

	/** Types keys into et at its cursor, one at a time, as a keyboard does. */
	private static void type(EditText et, String keys) {
		for (char c : keys.toCharArray()) {
			// Each character is inserted at the current selection end on its own, so input filters
			// and text watchers see every keystroke; for example, typing 12.345 ends as 12.34 in
			// withdrawalAmountFollowsItsTextRules.
			et.getText().insert(et.getSelectionEnd(), String.valueOf(c));
		}
	}

	/** Picks a gallery picture on a screen using ImageAcquire, through its photo dialog. */
	private static void pickPicture(Activity screen, int photoView) throws Exception {
		click(screen, photoView);
		// The photo view opens a dialog, and its select_photo choice starts the gallery pick for a
		// result.
		dialogClick(R.id.select_photo);
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick is answered with RESULT_OK and a file Uri of a fresh picture, under the request
		// code the screen itself chose.
		result(screen, pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(24, 16))));
	}

	/** Picks n device pictures for the product through the grid's add tile. */
	private static void pickPhotos(AddGoodsActivity add, int n) throws Exception {
		// Gallery.paths is static, so it is cleared first; otherwise pictures from an earlier call
		// would also show up in the picker.
		Gallery.paths.clear();
		for (int i = 0; i < n; i++) {
			Gallery.paths.add(picture(24, 16).getAbsolutePath());
		}
		// Gallery is registered as the provider for the media authority and the image permission
		// is granted, so the picker's query is served from the paths set above.
		Robolectric.setupContentProvider(Gallery.class, "media");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
		GridView grid = (GridView) add.findViewById(R.id.add_aynamic_pyq_gv);
		// The add tile is the grid's last item; after two photos the adapter holds three entries,
		// the last being the add marker, so end is 2.
		int end = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, end, end);
		SelectPhotoActivityGoods picker = next(add, SelectPhotoActivityGoods.class);
		// Clicking the first n tiles of the picker grid selects exactly the n pictures placed in
		// Gallery.paths.
		for (int i = 0; i < n; i++) {
			((GridView) picker.findViewById(R.id.gird_photo_list)).performItemClick(null, i, i);
		}
		click(picker, R.id.selected_photo_btn);
		// The selection comes back to AddGoodsActivity through posted work, which this idle runs
		// before the caller checks mSelectedImage.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A fresh user who has applied for a shop named name. */
	private static String applicant(String name) throws Exception {
		String uid = newUser();
		// After this upload the user's sta is 1, the under-review state that
		// opensAShopFromTheMineTab also checks after applying through the UI.
		ok(upload(new MerchantAttenRequest("up_user_attestation", uid, picture(24, 16), name, "王店主",
				"110101199003074512", "6222020200112233", "wx" + uid)));
		return uid;
	}

	/** A fresh shop the operator approved. */
	private static String shop(String name) throws Exception {
		String uid = applicant(name);
		// sta 2 approves the application; showsTheApplicationUnderReviewThenRejected uses 3 to
		// reject one instead.
		ok(api("api", "audit", "uid", uid, "sta", "2"));
		return uid;
	}

	/** A product of the shop for 25, with one photo; returns its id. */
	private static String product(String shop, String name) throws Exception {
		// The product is priced at 25, which earning() relies on to leave the shop a balance of
		// 25; the id is read from the response and turned into a String.
		return String.valueOf(ok(upload(new AddProductRequest("add_commodity", shop, picture(24, 16), null, null, null, null,
				name, "25", "9", "0", name + "，手工制作"))).get("id"));
	}

	/** An unpaid order of one piece of product pid from shop, by buyer; returns its number. */
	private static String order(String buyer, String shop, String pid) throws Exception {
		// mid_price[] and commodity_arr[] take pipe-joined fields, here the shop with price 25 and
		// the product with quantity 1.
		return orderNumber(ok(api("api", "submit_indent", "uid", buyer, "s_name", "赵买家", "s_phone", "13900001111",
				"s_area", "北京市", "s_address", "长安街1号", "mid_price[]", shop + "|25|0", "commodity_arr[]", pid + "|1")));
	}

	/** A shop that has sold a product for 25 (paid, shipped, received): its balance is 25. */
	private static String earning(String name) throws Exception {
		String uid = shop(name), sn = order(newUser(), uid, product(uid, "竹编篮"));
		// The order is moved through payment, shipment and receipt in that order, since the server
		// moves an order only from the state it holds, as ordersMoveOnlyFromTheStateTheServerHolds
		// shows.
		ok(api("api", "payment", "order_sn", sn));
		ok(api("api", "shipments", "order_sn", sn, "expressage", "邮政", "expressage_num", "EMS1"));
		ok(api("api", "confirm", "order_sn", sn));
		return uid;
	}

	private static List<?> photosOf(String id) throws Exception {
		// The casts expect data to be a map holding an img list and throw ClassCastException
		// otherwise; the list's size is the product's photo count.
		return (List<?>) ((Map<?, ?>) api("api", "commodity_detail", "id", id).get("data")).get("img");
	}

	/** The shop's order sn as the server holds it (null once deleted). */
	private static Map<?, ?> orderBySn(String shop, String sn) throws Exception {
		// The shop's orders are searched with the order number as the keyword, and only the first
		// row is kept.
		List<Map<String, Object>> l = rows("api", "search_indent_m", "mid", shop, "keyword", sn);
		return l.isEmpty() ? null : l.get(0);
	}

	@Test
	public void opensAShopFromTheMineTab() throws Exception {
		String uid = newUser();
		MainActivity main = mine(uid);
		// The row is clicked repeatedly until the offer dialog shows, because the click offers a
		// shop only once the user's state has loaded.
		waitFor("the offer to open a shop", () -> {
			click(main, R.id.f_mine_my_store);
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		});
		dialogClick(R.id.dialog_out_sure);
		MerchantAttestationActivity form = open(main, MerchantAttestationActivity.class);
		// Real name and ID number share one page, so both ids are filled each time that page is
		// opened.
		int[] person = { R.id.top_flower_real_name, R.id.top_flower_id_number };
		page(form, R.id.store_name_lin, new int[] { R.id.top_flower_store_name }, "花花小店");
		page(form, R.id.id_number_lin, person, "李花", "12345");
		page(form, R.id.bank_number_lin, new int[] { R.id.top_flower_bank_number }, "6222020200112233");
		page(form, R.id.wechat_number_lin, new int[] { R.id.top_flower_wechat_number }, "huahua88");
		pickPicture(form, R.id.merchant_photo);
		click(form, R.id.imagebutton_title_right_layout);
		// A 5-digit ID number is refused with a toast and the form stays open, so the page is
		// filled again with an 18-digit number before the form is resent.
		assertEquals("身份证号不能少于15位数", ShadowToast.getTextOfLatestToast());
		page(form, R.id.id_number_lin, person, "李花", "110101199003074512");
		click(form, R.id.imagebutton_title_right_layout);
		waitFor("the application sent", form::isFinishing);
		back(main, form);
		// The application is sent when the form finishes, and its result makes the mine tab show
		// the under-review text.
		waitFor("the row reads 审核中", () -> text(main, R.id.f_mine_my_store).equals("审核中"));
		Map<?, ?> u = userInfo(uid);
		assertEquals("1", u.get("sta"));
		assertEquals("花花小店", u.get("shop_name"));
		assertEquals("李花", u.get("true_name"));
		assertEquals("110101199003074512", u.get("identity"));
	}

	@Test
	public void showsTheApplicationUnderReviewThenRejected() throws Exception {
		String uid = applicant("小满杂货");
		MainActivity main = mine(uid);
		waitFor("the row reads 审核中", () -> text(main, R.id.f_mine_my_store).equals("审核中"));
		click(main, R.id.f_mine_my_store);
		PassAttestationActivity pass = next(main, PassAttestationActivity.class);
		assertTrue(text(pass, R.id.pass_atte_tv).contains("审核中"));
		assertEquals("小满杂货", text(pass, R.id.pass_name));
		// An 18-digit number is shown as its first 4 and last 4 digits with 10 stars between them,
		// 4 + 10 + 4 = 18.
		assertEquals("1101**********4512", text(pass, R.id.pass_idnum));

		api("api", "audit", "uid", uid, "sta", "3");
		// A fresh main screen is built so that the rejected state is loaded from the server again.
		MainActivity again = mine(uid);
		waitFor("the row reads 未通过", () -> text(again, R.id.f_mine_my_store).equals("未通过"));
		click(again, R.id.f_mine_my_store);
		PassAttestationActivity rejected = next(again, PassAttestationActivity.class);
		assertTrue(text(rejected, R.id.pass_atte_tv).contains("没有通过"));
		click(rejected, R.id.again_atte);
		// Applying again opens the form empty, not filled in from the rejected application.
		assertEquals("", text(next(rejected, MerchantAttestationActivity.class), R.id.store_name));
	}

	@Test
	public void storeInfoChangesAvatarAndServicePhone() throws Exception {
		String uid = shop("青石茶铺");
		ShopManagerActivity m = manager(uid);
		click(m, R.id.shop_manager_info);
		StoreInforActivity info = next(m, StoreInforActivity.class);
		assertEquals("青石茶铺", text(info, R.id.store_infor_name));
		pickPicture(info, R.id.store_infor_img_lin);
		// The avatar is saved by the screen itself, without a result to the manager, so the test
		// polls the server until s_header is no longer empty.
		waitFor("the avatar saved", () -> !userInfo(uid).get("s_header").equals(""));

		click(info, R.id.store_infor_phone_lin);
		TopFlowerActivity top = open(info, TopFlowerActivity.class);
		// Confirming with an empty service phone is refused with a toast and leaves the page open,
		// which is why back() can follow the second click.
		click(top, R.id.top_flower_btn);
		assertEquals("请输入客服电话", ShadowToast.getTextOfLatestToast());
		setText(top, R.id.top_flower_service_phone, "010-62345678");
		click(top, R.id.top_flower_btn);
		back(info, top);
		assertEquals("010-62345678", text(info, R.id.store_infor_phone));
		waitFor("the phone saved", () -> userInfo(uid).get("s_phone").equals("010-62345678"));
		assertEquals("1", userInfo(uid).get("is_p"));

		click(info, R.id.store_infor_atte_lin);
		PassAttestationActivity pass = next(info, PassAttestationActivity.class);
		assertEquals(2, pass.getIntent().getExtras().get("type")); // M13: the screen reads an int
		assertEquals("青石茶铺", text(pass, R.id.pass_name));
	}

	@Test
	public void addsSearchesEditsAndDeletesGoods() throws Exception {
		String uid = shop("木作小铺");
		ShopManagerActivity m = manager(uid);
		click(m, R.id.shop_manager_goods_manager);
		OnlyListViewActivity goods = next(m, OnlyListViewActivity.class);
		// The zanwu view shows while the shop has no goods.
		waitFor("the empty goods list", () -> goods.findViewById(R.id.zanwu).getVisibility() == View.VISIBLE);

		click(goods, R.id.buttom_layout);
		AddGoodsActivity add = open(goods, AddGoodsActivity.class);
		setText(add, R.id.add_goods_name, "胡桃木砧板");
		setText(add, R.id.add_goods_price, "88.5");
		setText(add, R.id.add_goods_inventory, "12");
		setText(add, R.id.add_goods_postage, "8");
		setText(add, R.id.add_goods_desc, "整木，不拼接");
		click(add, R.id.add_goods_save);
		// Saving without photos is refused before any dialog appears, so no dialog needs
		// dismissing here.
		assertEquals("请添加商品图片", ShadowToast.getTextOfLatestToast());
		pickPhotos(add, 2);
		click(add, R.id.add_goods_save);
		// A valid save asks for confirmation first, and the request is sent only after the
		// dialog's sure button.
		dialogClick(R.id.dialog_out_sure);
		waitFor("the product added", add::isFinishing);
		back(goods, add);
		waitFor("the list shows it", () -> listOf(goods).getAdapter().getCount() == 1);
		assertEquals("胡桃木砧板", text(goods, R.id.good_manager_name));
		assertEquals("￥88.5", text(goods, R.id.good_manager_price));
		// The product's id is taken from the server's list of the shop's goods, since the UI does
		// not show it.
		String id = String.valueOf(rows("api", "merchant_commodity_list", "mid", uid).get(0).get("id"));
		List<?> photos = photosOf(id);
		assertEquals(2, photos.size());

		click(goods, R.id.imagebutton_title_right_layout);
		SearchManagerActivity search = next(goods, SearchManagerActivity.class);
		setText(search, R.id.search_et, "胡桃");
		click(search, R.id.search_search);
		waitFor("the search result", () -> search.findViewById(R.id.good_manager_name) != null);
		assertEquals("胡桃木砧板", text(search, R.id.good_manager_name));

		click(goods, R.id.good_manager_edit_lin);
		AddGoodsActivity edit = open(goods, AddGoodsActivity.class);
		// Editing downloads the product's two photos, and the list also holds the add tile's
		// entry, so the size 3 means both have arrived.
		waitFor("the photos downloaded", () -> AddGoodsActivity.mSelectedImage.size() == 3);
		assertEquals("88.5", text(edit, R.id.add_goods_price));
		setText(edit, R.id.add_goods_price, "79");
		click(edit, R.id.add_goods_sure);
		dialogClick(R.id.dialog_out_sure);
		waitFor("the product saved", edit::isFinishing); // M11: the downloaded photos are found and re-sent
		back(goods, edit);
		waitFor("the list shows the new price", () -> text(goods, R.id.good_manager_price).equals("￥79"));
		assertEquals(2, photosOf(id).size());
		// Still two photos but a different list, so saving the edit uploaded the downloaded photos
		// again instead of keeping the old ones.
		assertNotEquals(photos, photosOf(id));

		click(goods, R.id.good_manager_edit_lin);
		AddGoodsActivity del = open(goods, AddGoodsActivity.class);
		click(del, R.id.add_goods_del);
		dialogClick(R.id.dialog_out_sure);
		waitFor("the product deleted", del::isFinishing);
		back(goods, del);
		waitFor("the list is empty again", () -> listOf(goods).getAdapter().getCount() == 0);
		// The deleted product's id still answers commodity_detail, and the test checks its status
		// field.
		assertEquals(1, api("api", "commodity_detail", "id", id).get("s"));
	}

	private static void pickDate(Activity a, int id, int year, int month, int day) {
		click(a, id);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 0 is January and 5 is June; 2030, 0, 1 shows
		// as 2030-01-01 in the list.
		d.updateDate(year, month, day);
		// Clicking the positive button writes the chosen date back into the field on
		// TopFlowerActivity.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void addsAndDeletesCoupons() throws Exception {
		String uid = shop("北门花店");
		ShopManagerActivity m = manager(uid);
		click(m, R.id.shop_manager_coupon);
		OnlyListViewActivity coupons = next(m, OnlyListViewActivity.class);
		click(coupons, R.id.imagebutton_title_right_layout);
		TopFlowerActivity top = open(coupons, TopFlowerActivity.class);
		setText(top, R.id.top_flower_price, "30");
		setText(top, R.id.top_flower_full, "20");
		setText(top, R.id.top_flower_limit, "100");
		pickDate(top, R.id.top_flower_begin, 2030, 0, 1);
		pickDate(top, R.id.top_flower_end, 2030, 5, 30);
		click(top, R.id.top_flower_btn);
		// A discount of 30 on a threshold of 20 is refused, as the discount must be above 0 and no
		// more than the threshold; with 200 it passes.
		waitFor("the refusal", () -> "优惠金额应大于0且不超过满减金额".equals(ShadowToast.getTextOfLatestToast()));
		setText(top, R.id.top_flower_full, "200");
		click(top, R.id.top_flower_btn);
		waitFor("the coupon added", top::isFinishing);
		back(coupons, top);
		waitFor("the list shows it", () -> listOf(coupons).getAdapter().getCount() == 1); // M1
		assertEquals("30", text(coupons, R.id.new_coupon_price));
		assertEquals("满200元可用", text(coupons, R.id.new_coupon_name));
		// The begin and end dates are joined by a hyphen, so the row shows 2030-01-01-2030-06-30.
		assertEquals("2030-01-01-2030-06-30", text(coupons, R.id.new_coupon_date));
		assertEquals("100", text(coupons, R.id.new_coupon_limit));

		click(coupons, R.id.new_coupon_tv);
		dialogClick(R.id.dialog_out_sure);
		waitFor("the row removed", () -> listOf(coupons).getAdapter().getCount() == 0);
		assertEquals(0, rows("api", "merchant_discount_list", "mid", uid).size());

		// This coupon is added straight on the server, so only a pull-down refresh can bring it
		// into the list.
		String other = String.valueOf(ok(api("api", "add_discount", "mid", uid, "money", "5", "full", "50",
				"begin_date", "2030-01-01", "end_date", "2030-06-30")).get("id"));
		coupons.onPullDownToRefresh(null);
		waitFor("the coupon added elsewhere", () -> listOf(coupons).getAdapter().getCount() == 1);
		ok(api("api", "del_discount", "id", other));
		coupons.onPullDownToRefresh(null);
		// A refresh whose answer is empty must still clear the rows shown from the previous load.
		waitFor("the list emptied by a pull", () -> listOf(coupons).getAdapter().getCount() == 0); // #6
	}

	@Test
	public void listsCustomersAndChatsWithOne() throws Exception {
		String uid = shop("老街书店"), buyer = newUser();
		// An unpaid order is enough for the buyer to appear among the shop's customers.
		order(buyer, uid, product(uid, "旧书一本"));
		ShopManagerActivity m = manager(uid);
		click(m, R.id.shop_manager_client_manager);
		OnlyListViewActivity clients = next(m, OnlyListViewActivity.class);
		waitFor("the buyer listed", () -> listOf(clients).getAdapter().getCount() == 1);
		assertEquals(userInfo(buyer).get("nickname"), text(clients, R.id.client_manager_name));
		click(clients, R.id.client_manager_lin);
		// The customer's row opens a chat with the buyer's uid as the userId extra.
		assertEquals(buyer, next(clients, ChatActivity.class).getIntent().getStringExtra("userId"));
	}

	@Test
	public void withdrawsIncome() throws Exception {
		ShopManagerActivity m = manager(earning("东巷竹器"));
		click(m, R.id.shop_manager_my_income);
		TopFlowerActivity income = next(m, TopFlowerActivity.class);
		assertEquals("25", text(income, R.id.top_flower_my_income_price));
		assertEquals("银行卡号：6222********2233", text(income, R.id.top_flower_my_income_tv));
		click(income, R.id.top_flower_btn);
		ApplyWithdrawActivity apply = open(income, ApplyWithdrawActivity.class);
		// 30 is more than the balance of 25, so the error row shows and the screen stays open.
		setText(apply, R.id.top_flower_withdraw_et, "30");
		click(apply, R.id.top_flower_apply_withdraw_tv);
		assertEquals(View.VISIBLE, apply.findViewById(R.id.top_flower_err_alert_lin).getVisibility());
		setText(apply, R.id.top_flower_withdraw_et, "20");
		click(apply, R.id.top_flower_apply_withdraw_tv);
		waitFor("the withdrawal asked", apply::isFinishing);
		back(income, apply);
		// 25 - 20 = 5 remains, and the 20 asked for is shown as already withdrawn.
		waitFor("the balance reloaded", () -> text(income, R.id.top_flower_my_income_price).equals("5"));
		assertEquals("20", text(income, R.id.top_flower_already_balance));

		click(income, R.id.top_flower_already_balance_lin);
		AlreadyWithdrawActivity done = next(income, AlreadyWithdrawActivity.class);
		assertEquals("亲，您已提现金额为 20", text(done, R.id.top_flower_top_tv));
		waitFor("the withdrawal listed", () -> listOf(done).getAdapter().getCount() == 1);
		assertEquals("￥20", text(done, R.id.extract_money_price));
		assertEquals("提现审核中...", text(done, R.id.extract_money_suc));
	}

	/** The list of the order manager's tab (1 to 5), once its page exists. */
	private static ListView tab(OrderManagerActivity om, int index) {
		// Only a fragment whose index argument matches and whose view has been created counts, so
		// null means that tab's page is not built yet and the caller must wait.
		for (Fragment f : om.getSupportFragmentManager().getFragments()) {
			// A fragment without arguments would throw here, since every order tab is expected to
			// carry an index.
			if (f != null && f.getArguments().getInt("index") == index && f.getView() != null) {
				return ((PullToRefreshListView) f.getView().findViewById(R.id.refresh)).getRefreshableView();
			}
		}
		return null;
	}

	/** Opens the order at position of a tab's list, once the list holds count orders. */
	private static OrderInfoActivity orderAt(OrderManagerActivity om, int index, int count, int position) throws Exception {
		// Waiting for the exact count keeps the click from landing on a list that is still loading
		// or stale.
		waitFor("tab " + index + " holding " + count, () -> tab(om, index) != null && tab(om, index).getAdapter().getCount() == count);
		tab(om, index).performItemClick(null, position, position);
		return next(om, OrderInfoActivity.class);
	}

	@Test
	public void managesOrdersFromUnpaidToClosed() throws Exception {
		String uid = shop("南街果铺"), pid = product(uid, "脐橙五斤");
		// Three orders are made unpaid and one of them is then paid, so the unpaid tab starts with
		// 2 and the to-ship tab with 1.
		String cheaper = order(newUser(), uid, pid), closed = order(newUser(), uid, pid), paid = order(newUser(), uid, pid);
		api("api", "payment", "order_sn", paid);
		ShopManagerActivity m = manager(uid);
		click(m, R.id.shop_manager_order_manager);
		ActivityController<OrderManagerActivity> c = Robolectric.buildActivity(OrderManagerActivity.class,
				shadowOf(m).getNextStartedActivity()).setup();
		OrderManagerActivity om = c.get(); // M16: it opens
		waitFor("the count of unpaid orders", () -> text(om, R.id.order_top_count).equals("2"));

		// Position 1 holds cheaper and position 0 holds closed, the later of the two unpaid
		// orders.
		OrderInfoActivity info = orderAt(om, 1, 2, 1);
		assertEquals(cheaper, text(info, R.id.order_info_num));
		setText(info, R.id.order_info_reality_pay_et, "19.9");
		click(info, R.id.order_info_tv);
		dialogClick(R.id.dialog_out_sure);
		waitFor("the price changed", info::isFinishing);
		assertEquals("19.9", orderBySn(uid, cheaper).get("total_price"));

		OrderInfoActivity close = orderAt(om, 1, 2, 0);
		click(close, R.id.imagebutton_title_right_layout);
		dialogClick(R.id.dialog_out_sure);
		waitFor("the order closed", close::isFinishing);
		assertEquals("5", orderBySn(uid, closed).get("state"));
		// Pausing and resuming makes the screen reload, which is what drops the unpaid tab's list
		// and count from 2 to 1.
		c.pause().resume();
		waitFor("the count on coming back", () -> tab(om, 1).getAdapter().getCount() == 1 && text(om, R.id.order_top_count).equals("1"));

		click(om, R.id.dynamic_rb2);
		OrderInfoActivity ship = orderAt(om, 2, 1, 0);
		assertEquals("1", text(om, R.id.order_top_count));
		click(ship, R.id.order_info_sure_send);
		// Shipping without an express company is refused with a toast before any request is sent.
		assertEquals("请填写快递公司", ShadowToast.getTextOfLatestToast());
		setText(ship, R.id.order_info_express_name_et, "顺丰速运");
		setText(ship, R.id.order_info_express_num_et, "SF1234567");
		click(ship, R.id.order_info_sure_send);
		// A shipped order has state 3 on the server, where the closed order above has state 5.
		waitFor("the order shipped", () -> "3".equals(orderBySn(uid, paid).get("state")));
		assertEquals("SF1234567", orderBySn(uid, paid).get("expressage_num"));

		click(om, R.id.dynamic_rb5);
		// Tab 5 holds the closed order, and deleting it removes it from the shop's search results.
		OrderInfoActivity del = orderAt(om, 5, 1, 0);
		click(del, R.id.imagebutton_title_right_layout);
		dialogClick(R.id.dialog_out_sure);
		waitFor("the order deleted", del::isFinishing);
		assertNull(orderBySn(uid, closed));

		click(om, R.id.order_manager_search_et);
		SearchOrderActivity search = next(om, SearchOrderActivity.class);
		// Searching by the paid order's number finds it again after it has moved to shipped.
		setText(search, R.id.search_order_et, paid);
		click(search, R.id.search_order_search);
		waitFor("the order found", () -> search.findViewById(R.id.order_manager_sn) != null);
		assertEquals(paid, text(search, R.id.order_manager_sn));
	}

	@Test
	public void photoListKeepsItsAddTileOnAddAndEdit() throws Exception {
		String uid = shop("陶土坊");
		signIn(uid);
		AddGoodsActivity add = Robolectric.buildActivity(AddGoodsActivity.class).setup().get();
		setText(add, R.id.add_goods_name, "粗陶杯");
		// A price of 0 makes the server refuse the product, so the test can look at the photo list
		// after a failed save.
		setText(add, R.id.add_goods_price, "0");
		setText(add, R.id.add_goods_inventory, "3");
		setText(add, R.id.add_goods_desc, "手捏");
		pickPhotos(add, 2);
		click(add, R.id.add_goods_save);
		Dialog sure = dialogClick(R.id.dialog_out_sure);
		waitFor("the refusal", () -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(sure.isShowing()); // M12
		// After two photos the add marker must still be the last entry, at index 2.
		assertEquals("end", AddGoodsActivity.mSelectedImage.get(2)); // M9
		pickPhotos(add, 2);
		((GridView) add.findViewById(R.id.add_aynamic_pyq_gv)).performItemClick(null, 4, 4);
		next(add, SelectPhotoActivityGoods.class); // M10: a fifth photo can still be picked

		AddGoodsActivity edit = Robolectric.buildActivity(AddGoodsActivity.class, new Intent()
				.putExtra("type", 1).putExtra("id", product(uid, "柴烧壶"))).setup().get();
		// One downloaded photo plus the add marker gives the size 2.
		waitFor("the photo downloaded", () -> AddGoodsActivity.mSelectedImage.size() == 2);
		setText(edit, R.id.add_goods_price, "0");
		click(edit, R.id.add_goods_sure);
		dialogClick(R.id.dialog_out_sure);
		waitFor("the refusal", () -> "编辑失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("end", AddGoodsActivity.mSelectedImage.get(1)); // M9
		shadowOf(Looper.getMainLooper()).idle();
		((GridView) edit.findViewById(R.id.add_aynamic_pyq_gv)).getChildAt(0).findViewById(R.id.only_imageview_x).performClick();
		assertEquals(Arrays.asList("end"), AddGoodsActivity.mSelectedImage);
		// Clearing the shown dialogs lets the last line check that this save opened no new one.
		ShadowDialog.reset();
		click(edit, R.id.add_goods_sure);
		assertEquals("请添加商品图片", ShadowToast.getTextOfLatestToast()); // M8
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Touches the grid with one event of action at the middle of its child i. */
	private static void touch(GridView grid, int action, int i) {
		View c = grid.getChildAt(i);
		// The event's down and event times are 0 and its point is the centre of child i, found
		// from that child's bounds.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (c.getLeft() + c.getRight()) / 2f, (c.getTop() + c.getBottom()) / 2f, 0));
	}

	@Test
	public void aCancelledPhotoDragMovesNoPhotoLater() throws Exception {
		signIn(shop("竹影坊"));
		AddGoodsActivity add = Robolectric.buildActivity(AddGoodsActivity.class).setup().get();
		pickPhotos(add, 2);
		List<String> photos = new ArrayList<String>(AddGoodsActivity.mSelectedImage);
		GridView grid = (GridView) add.findViewById(R.id.add_aynamic_pyq_gv);
		touch(grid, MotionEvent.ACTION_DOWN, 0);
		// Calling the listener directly starts the drag on photo 0 without waiting for a real long
		// press.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		touch(grid, MotionEvent.ACTION_CANCEL, 0); // the drag cancelled, e.g. a parent took the touch
		// A new gesture after the cancel must be treated as an ordinary touch; if the cancelled
		// drag were still live, this move and release would swap photos 0 and 1.
		touch(grid, MotionEvent.ACTION_DOWN, 0);
		touch(grid, MotionEvent.ACTION_MOVE, 1);
		touch(grid, MotionEvent.ACTION_UP, 1);
		assertEquals(photos, AddGoodsActivity.mSelectedImage); // #23
	}

	@Test
	public void withdrawalAmountFollowsItsTextRules() throws Exception {
		String uid = earning("西坡陶器");
		signIn(uid);
		// The screen is given a balance of 25 and a card number directly, as the income screen
		// would pass them.
		ApplyWithdrawActivity apply = Robolectric.buildActivity(ApplyWithdrawActivity.class,
				new Intent().putExtra("balance", "25").putExtra("bankNum", "6222020200112233")).setup().get();
		EditText et = (EditText) apply.findViewById(R.id.top_flower_withdraw_et);
		// An empty amount is refused with a toast and the screen stays open.
		click(apply, R.id.top_flower_apply_withdraw_tv);
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast()); // #3
		assertFalse(apply.isFinishing());
		type(et, "12.345");
		assertEquals("12.34", et.getText().toString());
		et.setText("");
		// A leading dot is completed to 0.5, which is then withdrawn from 25, leaving 24.5.
		type(et, ".5");
		assertEquals("0.5", et.getText().toString()); // M6
		click(apply, R.id.top_flower_apply_withdraw_tv);
		waitFor("the withdrawal asked", apply::isFinishing);
		assertEquals("24.5", userInfo(uid).get("balance"));
	}

	@Test
	public void pagedListsStartOverOnANewSearchOrARefresh() throws Exception {
		String uid = earning("百货铺子");
		// 21 products match 玻璃 and 21 withdrawals of 1 are made, one more than the page size of
		// 20, so each list needs a second page.
		for (int i = 0; i < 21; i++) {
			product(uid, "玻璃杯" + i);
			api("api", "apply_cash", "mid", uid, "money", "1");
		}
		signIn(uid);
		SearchManagerActivity search = Robolectric.buildActivity(SearchManagerActivity.class).setup().get();
		GridView found = grid(search.getWindow().getDecorView());
		setText(search, R.id.search_et, "玻璃");
		click(search, R.id.search_search);
		waitFor("the first page", () -> found.getAdapter().getCount() == 20);
		search.onPullUpToRefresh(null);
		waitFor("the second page", () -> found.getAdapter().getCount() == 21);
		setText(search, R.id.search_et, "竹编");
		click(search, R.id.search_search);
		// 竹编 matches only the product earning() made, so the count of 1 shows the old keyword's
		// pages were dropped.
		waitFor("only the new keyword's product", () -> found.getAdapter().getCount() == 1); // M3

		AlreadyWithdrawActivity done = Robolectric.buildActivity(AlreadyWithdrawActivity.class,
				new Intent().putExtra("cash_money", "21")).setup().get();
		waitFor("the first page", () -> listOf(done).getAdapter().getCount() == 20);
		done.onPullUpToRefresh(null);
		waitFor("the second page", () -> listOf(done).getAdapter().getCount() == 21);
		done.onPullDownToRefresh(null);
		// A pull-down reload starts again from the first page, so 21 rows go back to 20.
		waitFor("the first page again", () -> listOf(done).getAdapter().getCount() == 20); // M4
	}

	@Test
	public void ordersMoveOnlyFromTheStateTheServerHolds() throws Exception {
		String uid = shop("河边鱼档"), sn = order(newUser(), uid, product(uid, "鲜鱼"));
		signIn(uid);
		OrderManagerActivity om = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
		OrderInfoActivity unchanged = orderAt(om, 1, 1, 0);
		ShadowDialog.reset();
		// The price was left unchanged, so the screen just finishes without asking for
		// confirmation.
		click(unchanged, R.id.order_info_tv);
		assertTrue(unchanged.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());

		OrderInfoActivity info = orderAt(om, 1, 1, 0);
		EditText price = (EditText) info.findViewById(R.id.order_info_reality_pay_et);
		price.setText("");
		// As with withdrawal amounts, a third decimal is dropped: 19.999 becomes 19.99.
		type(price, "19.999");
		assertEquals("19.99", price.getText().toString());
		// The order is paid on the server while the screen still shows it as unpaid, so both the
		// cancel and the price change are refused.
		api("api", "payment", "order_sn", sn);
		click(info, R.id.imagebutton_title_right_layout);
		dialogClick(R.id.dialog_out_sure);
		waitFor("the refusal", () -> "只能取消待付款的订单".equals(ShadowToast.getTextOfLatestToast()));
		click(info, R.id.order_info_tv);
		dialogClick(R.id.dialog_out_sure);
		waitFor("the refusal", () -> "只能修改待付款订单的价格".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(info.isFinishing());
		// The refused change leaves the order's price at the 25 of the product.
		assertEquals("25", orderBySn(uid, sn).get("total_price"));

		// Once shipped on the server, the order appears under tab 3 and that tab's count reads 1.
		api("api", "shipments", "order_sn", sn, "expressage", "圆通", "expressage_num", "YT889");
		click(om, R.id.dynamic_rb3);
		waitFor("the order under 已发货", () -> tab(om, 3) != null && tab(om, 3).getAdapter().getCount() == 1
				&& text(om, R.id.order_top_count).equals("1"));
	}
}
