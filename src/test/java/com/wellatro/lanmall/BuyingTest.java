/*
 * Drives the buying screens under Robolectric against the server that the AppTest helpers reach.
 * Setup helpers create users, shops, coupons and orders with api calls, and screen helpers open
 * activities and wait for their asynchronous data. Each test taps through one flow, then checks
 * both the views and the server's order and coupon rows. Orders are read back by order number,
 * since one user may own several. Tests that list PaidTask in @Config get a pay call that records
 * its argument; the others expect the payment failure toast and an order left in state "1".
 */
package com.wellatro.lanmall;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alipay.sdk.app.PayTask;
import com.wellatro.lanmall.activity.AddAddressActivity;
import com.wellatro.lanmall.activity.EvaluateActivity;
import com.wellatro.lanmall.activity.MainActivity;
import com.wellatro.lanmall.activity.MyOrderActivity;
import com.wellatro.lanmall.activity.OnlyListViewActivity;
import com.wellatro.lanmall.activity.OrderInfoActivity;
import com.wellatro.lanmall.activity.ProductDetailsActivity;
import com.wellatro.lanmall.activity.SearchOrderActivity;
import com.wellatro.lanmall.activity.ShopCar2Activity;
import com.wellatro.lanmall.activity.ShopCarActivity;
import com.wellatro.lanmall.activity.SureOrderActivity;
import com.wellatro.lanmall.activity.SureOrderCarActivity;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshListView;
import com.wellatro.lanmall.request.AddProductRequest;
import com.wellatro.lanmall.request.MerchantAttenRequest;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying: cart, buy now, cart checkout, address, payment, my orders, order details, evaluation and
 * coupons, then the rules they rest on. The payment stand-in answers unpaid; tests marked PAID
 * swap in PaidTask, which answers paid and records what was charged.
 */
public class BuyingTest extends AppTest {
	/**
	 * Local date in yyyy-MM-dd, used as both begin and end date so every coupon is current on the
	 * day the tests run.
	 */
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/** Test-only shadow of the payment SDK: every payment succeeds. */
	@Implements(PayTask.class)
	public static class PaidTask {
		/**
		 * Each pay argument, in call order; cartCheckoutPaid clears it right before paying so that
		 * entry 0 is that payment.
		 */
		static final List<String> charged = new ArrayList<String>();

		@Implementation
		public String pay(String orderInfo, boolean isShowPayLoading) {
			// Keeps the order string the app built, so tests can check its trade number and
			// total_fee.
			charged.add(orderInfo);
			// The same result string on every call; with it the PAID tests see the order reach
			// state "2".
			return "resultStatus={9000};memo={};result={}";
		}
	}

	// ---- setup through the server ----

	/** A new approved shop with one product (price 20, postage 3); returns {mid, product id}. */
	static String[] newShop() throws Exception {
		// The owner is a fresh user, certified and then audited with sta "2" before the product is
		// added, so the shop can list it.
		String mid = newUser();
		upload(new MerchantAttenRequest("up_user_attestation", mid, picture(24, 16), "二号店", "李四", "1101", "6222", "w2"));
		api("api", "audit", "uid", mid, "sta", "2");
		Map<String, Object> r = upload(new AddProductRequest("add_commodity", mid, picture(24, 16), null, null, null, null,
				"绿茶", "20", "50", "3", null));
		// The product id comes from the add_commodity reply and is turned into a string, because
		// the screens take ids as strings.
		return new String[] { mid, String.valueOf(r.get("id")) };
	}

	/** The shop's coupon "full/money" ending on end, claimed by uid; returns the claim id. */
	static String coupon(String uid, String mid, String full, String money, String end) throws IOException {
		Object did = api("api", "add_discount", "mid", mid, "full", full, "money", money, "limit", "",
				"begin_date", TODAY, "end_date", end).get("id");
		// The get_discount reply's id is the claim id, which use_discount takes in
		// couponChosenByShopFullAndEndDate.
		return String.valueOf(api("api", "get_discount", "uid", uid, "did", String.valueOf(did)).get("id"));
	}

	/** An order of uid for one piece of product 32 (12, no postage) of shop 1; returns its sn. */
	static String order(String uid) throws IOException {
		return orderNumber(api("api", "submit_indent", "uid", uid, "s_name", "张三", "s_phone", "13912345678",
				"s_area", "北京市", "s_address", "长安街1号", "mid_price[]", "1|12|0", "commodity_arr[]", "32|1|(1)"));
	}

	/** uid's orders in state ("" for all), as the server holds them. */
	static List<Map<String, Object>> orders(String uid, String state) throws IOException {
		return rows("api", "my_indent", "uid", uid, "state", state);
	}

	/**
	 * Scans all of uid's orders (state "") for order number sn and returns that key's value, or
	 * null when no order matches, which the "x".equals(field(...)) waits tolerate while the server
	 * catches up.
	 */
	static Object field(String uid, String sn, String key) throws IOException {
		for (Map<String, Object> o : orders(uid, "")) {
			if (o.get("order_sn").equals(sn)) return o.get(key);
		}
		return null;
	}

	/**
	 * Saves a recipient under "contactinfo" in local data, so checkout screens start with an
	 * address and do not stop on the missing-recipient toast.
	 */
	static void address() {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("contactname", "张三");
		m.put("contactphone", "13912345678");
		m.put("contactaddress", "北京市");
		m.put("contactstreet", "长安街1号");
		MyDataUtils.putData(JApplication.getInstance(), "contactinfo", m);
	}

	// ---- screens ----

	/** Product details of id, as the shop grid opens it, once its details have arrived. */
	static ProductDetailsActivity details(String id) throws Exception {
		ProductDetailsActivity a = Robolectric.buildActivity(ProductDetailsActivity.class,
				new Intent().putExtra("id", id)).setup().get();
		// A non-empty title is taken as the sign that the details request has answered.
		waitFor("details of " + id, () -> !text(a, R.id.product_details_title).isEmpty());
		return a;
	}

	/** The cart as opened from product details after adding ids. */
	static ShopCar2Activity cart(String... ids) throws Exception {
		ProductDetailsActivity pd = null;
		for (String id : ids) {
			// Each id is added from its own details screen; the cart is then opened from the last
			// one.
			click(pd = details(id), R.id.product_details_add);
		}
		click(pd, R.id.product_details_car);
		ShopCar2Activity car = next(pd, ShopCar2Activity.class);
		// Waits for at least one shop row, since the cart fills after its request returns.
		waitFor("cart rows", () -> ((ViewGroup) car.findViewById(R.id.shop_car2_lin)).getChildCount() > 0);
		return car;
	}

	/** Product row j of shop row i in the cart. */
	static View good(Activity car, int i, int j) {
		// Shop rows and product rows are indexed as child views, in the order the cart lays them
		// out.
		ViewGroup shop = (ViewGroup) ((ViewGroup) car.findViewById(R.id.shop_car2_lin)).getChildAt(i);
		return ((ViewGroup) shop.findViewById(R.id.shop_car_goods_lin)).getChildAt(j);
	}

	static void tap(View v) {
		v.performClick();
		// Runs the work the click posted to the main looper, so totals are updated before the next
		// assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Fills the address screen and saves; the screen that opened it gets the result. */
	static void fillAddress(Activity from, String name) {
		AddAddressActivity a = next(from, AddAddressActivity.class);
		String[] v = { name, "13912345678", "北京市朝阳区", "建国路8号" };
		int[] ids = { R.id.edittext_compile_address_name, R.id.edittext_compile_address_phone,
				R.id.add_address_area_et, R.id.edittext_compile_address_street };
		// The four fields are filled in the order of ids; an empty name is left as given so
		// validation can be tested.
		for (int i = 0; i < 4; i++) {
			((EditText) a.findViewById(ids[i])).setText(v[i]);
		}
		click(a, R.id.imagebutton_title_right_layout);
		ShadowActivity s = shadowOf(a);
		// Only a screen that accepted the input finishes; its result is then handed to the opener.
		// A refused input delivers nothing and leaves only a toast.
		if (a.isFinishing()) shadowOf(from).receiveResult(a.getIntent(), s.getResultCode(), s.getResultIntent());
	}

	/** My orders from the mine tab of the main screen, on tab (0..3), once its rows have arrived. */
	static MyOrderActivity myOrders(int tab) throws Exception {
		MainActivity main = mineTab();
		click(main, R.id.mine_my_order);
		MyOrderActivity a = next(main, MyOrderActivity.class);
		// Tab 0 to 2 pick the first three buttons; any other value picks the fourth.
		a.findViewById(tab == 0 ? R.id.dynamic_rb1 : tab == 1 ? R.id.dynamic_rb2 : tab == 2 ? R.id.dynamic_rb3
				: R.id.dynamic_rb4).performClick();
		waitFor("orders of tab " + tab, () -> list(a, tab).getChildCount() > 0);
		return a;
	}

	static ListView list(MyOrderActivity a, int tab) {
		// Finds the page by the tag FragmentPagerAdapter gives its fragments ("android:switcher:"
		// + pager id + ":" + position), so it fails if that tab's page has not been created.
		View page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.dynamic_vp + ":" + tab)
				.getView();
		return ((PullToRefreshListView) page.findViewById(R.id.refresh)).getRefreshableView();
	}

	/** Taps row 0 of the tab and returns the order details screen it opens. */
	static OrderInfoActivity openRow(MyOrderActivity a, int tab) {
		ListView lv = list(a, tab);
		// Row 0 holds the newest order of the tab: in refusedPaymentIsShown row 1 is the older
		// order and row 0 the newer.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		return next(a, OrderInfoActivity.class);
	}

	// ---- one test a job ----

	@Test
	public void cartFromProductDetails() throws Exception {
		signIn(newUser());
		ShopCar2Activity car = cart("32", "33");
		assertEquals("已加入购物车", toast());
		// Product 32 costs 12, so 27.5 leaves 15.5 for one of product 33.
		assertEquals("27.5", text(car, R.id.shop_car_price));
		tap(good(car, 0, 1).findViewById(R.id.shop_car_lv_add));
		// One more of product 33: 27.5 + 15.5 = 43.
		assertEquals("43", text(car, R.id.shop_car_price));
		tap(good(car, 0, 0).findViewById(R.id.shop_car_lv_box));
		// Unchecking product 32 takes its 12 off: 43 − 12 = 31.
		assertEquals("31", text(car, R.id.shop_car_price));
		click(car, R.id.imagebutton_title_right_layout);
		dialogClick(R.id.dialog_out_sure);
		// Confirming the title-bar action removes the checked product 33 from the stored cart,
		// leaving only "32".
		assertEquals("32", Utils.getShopCar(car));
		waitFor("the cart again", () -> text(car, R.id.shop_car_price).equals("12"));
		// Clearing the all box means nothing is checked, so buying is refused; checking it again
		// lets the 12 order through.
		click(car, R.id.shop_car_all_box);
		click(car, R.id.shop_car_buy);
		assertEquals("请选择要购买的宝贝", toast());
		click(car, R.id.shop_car_all_box);
		click(car, R.id.shop_car_buy);
		SureOrderCarActivity sure = next(car, SureOrderCarActivity.class);
		waitFor("the order", () -> text(sure, R.id.sure_order_sum_price_buttom).equals("12"));
	}

	@Test
	public void buyNowWithAddressCouponAndUnpaidPayment() throws Exception {
		String uid = newUser();
		signIn(uid);
		coupon(uid, "1", "10", "3", TODAY);
		ProductDetailsActivity pd = details("33");
		click(pd, R.id.product_details_buy);
		SureOrderActivity sure = next(pd, SureOrderActivity.class);
		waitFor("the total", () -> !text(sure, R.id.sure_order_sum_price_buttom).isEmpty());
		// 17.5 with the 10/3 coupon applied means the total before the coupon is 20.5.
		assertEquals("17.5", text(sure, R.id.sure_order_sum_price_buttom));
		assertEquals("满10减3元", text(sure, R.id.sure_order_privilege));
		click(sure, R.id.sure_order_tv);
		assertEquals("请填写收件人信息", toast());
		click(sure, R.id.sure_order_add_contact_info_lin);
		// An empty name keeps the address screen open and shows the name toast.
		fillAddress(sure, "");
		assertEquals("请输入收货人姓名", toast());
		click(sure, R.id.sure_order_add_contact_info_lin);
		fillAddress(sure, "王五");
		assertEquals("王五", text(sure, R.id.sure_order_contact_name));
		assertEquals("建国路8号", text(sure, R.id.sure_order_contact_street));
		click(sure, R.id.sure_order_tv);
		// The button text changes once the order has been placed on the server.
		waitFor("the order", () -> text(sure, R.id.sure_order_tv).equals("立即支付"));
		Map<String, Object> o = orders(uid, "1").get(0);
		assertEquals("17.5", o.get("total_price"));
		assertEquals("王五", o.get("s_name"));
		assertEquals("北京市朝阳区", o.get("s_area"));
		// Placing the order marks the coupon claim as used ("2").
		assertEquals("2", rows("api", "user_discount", "uid", uid).get(0).get("is_y"));
		click(sure, R.id.sure_order_tv);
		// Without PaidTask the payment fails, so the order stays unpaid in state "1".
		waitFor("the payment answer", () -> "支付失败".equals(toast()));
		assertEquals("1", field(uid, String.valueOf(o.get("order_sn")), "state"));
		// The address entered on the screen is also saved locally for the next checkout.
		assertEquals("王五", MyDataUtils.getData(sure, "contactinfo", "contactname", String.class));
	}

	@Test
	@Config(shadows = PaidTask.class, instrumentedPackages = "com.alipay.sdk.app")
	public void cartCheckoutPaid() throws Exception {
		String uid = newUser();
		signIn(uid);
		ShopCar2Activity car = cart("33", "35");
		// Two more of the second product (35) raise the cart total to 135.2.
		tap(good(car, 0, 1).findViewById(R.id.shop_car_lv_add));
		tap(good(car, 0, 1).findViewById(R.id.shop_car_lv_add));
		assertEquals("135.2", text(car, R.id.shop_car_price));
		click(car, R.id.shop_car_buy);
		SureOrderCarActivity sure = next(car, SureOrderCarActivity.class);
		waitFor("the total", () -> !text(sure, R.id.sure_order_sum_price_buttom).isEmpty());
		assertEquals("148.2", text(sure, R.id.sure_order_sum_price_buttom));
		click(sure, R.id.sure_order_tv);
		assertEquals("请填写收件人信息", toast());
		click(sure, R.id.sure_order_add_contact_info_lin);
		fillAddress(sure, "赵六");
		click(sure, R.id.sure_order_tv);
		waitFor("the order", () -> text(sure, R.id.sure_order_tv).equals("立即支付"));
		String sn = String.valueOf(orders(uid, "1").get(0).get("order_sn"));
		PaidTask.charged.clear();
		click(sure, R.id.sure_order_tv);
		waitFor("payment", () -> "2".equals(field(uid, sn, "state")));
		// O3: the trade number is the order number alone; O4: paid, the screen closes
		assertTrue(PaidTask.charged.get(0), PaidTask.charged.get(0).startsWith("out_trade_no=\"" + sn + "\""));
		// The charged total is the checkout total, not the cart's 135.2.
		assertTrue(PaidTask.charged.get(0), PaidTask.charged.get(0).endsWith("&total_fee=\"148.2\""));
		assertEquals("148.2", orders(uid, "2").get(0).get("total_price"));
		waitFor("the screen to close", () -> sure.isFinishing());
	}

	@Test
	public void myOrdersTabsAndRowActions() throws Exception {
		String uid = newUser();
		signIn(uid);
		String unpaid = order(uid), shipped = order(uid), shipped2 = order(uid);
		for (String sn : new String[] { shipped, shipped2 }) {
			// Pays and ships two of the three orders through the api so they reach the shipped
			// tab; the first stays unpaid.
			api("api", "payment", "arr[]", sn);
			api("api", "shipments", "order_sn", sn, "expressage", "顺丰", "expressage_num", "SF1");
		}
		MyOrderActivity a = myOrders(0);
		View row = list(a, 0).getChildAt(0);
		assertEquals("立即付款", text(row, R.id.my_order_tv));
		tap(row.findViewById(R.id.my_order_tv));
		waitFor("the payment answer", () -> "支付失败".equals(toast()));
		assertEquals("1", field(uid, unpaid, "state"));
		a.findViewById(R.id.dynamic_rb3).performClick();
		// Waits for both shipped orders to be listed before taking their views.
		waitFor("shipped orders", () -> list(a, 2).getChildCount() > 1);
		View r3 = list(a, 2).getChildAt(0), second = list(a, 2).getChildAt(1).findViewById(R.id.my_order_tv);
		assertEquals("卖家已发货", text(r3, R.id.my_order_state));
		// both rows confirmed at once; the first reply is in before the second tap, so it is handled first
		r3.findViewById(R.id.my_order_tv).performClick();
		// Waits up to 500 × 20 ms for the main looper to get work, which is the first confirm
		// reply posted, before the second tap.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
		second.performClick();
		// Both confirmed orders leave the shipped tab, so its adapter ends empty.
		waitFor("confirm", () -> list(a, 2).getAdapter().getCount() == 0);
		assertEquals("确认收货成功", toast());
		assertEquals("4", field(uid, shipped, "state"));
		assertEquals("4", field(uid, shipped2, "state"));
	}

	@Test
	public void orderDetailsShowAndCancel() throws Exception {
		String uid = newUser();
		signIn(uid);
		String sn = order(uid);
		// As shop 1: the search finds the order, and an empty price is refused with a toast while
		// the screen stays open.
		signIn("1"); // the shop finds the order and clears its price
		SearchOrderActivity search = Robolectric.buildActivity(SearchOrderActivity.class).setup().get();
		setText(search, R.id.search_order_et, sn);
		click(search, R.id.search_order_search);
		waitFor("the order found", () -> search.findViewById(R.id.order_manager_sn) != null);
		// Opens the first search result, the order just searched.
		grid(search.findViewById(android.R.id.content)).performItemClick(null, 0, 0);
		OrderInfoActivity priced = next(search, OrderInfoActivity.class);
		setText(priced, R.id.order_info_reality_pay_et, "");
		click(priced, R.id.order_info_tv);
		assertEquals("请输入正确的价格", toast());
		assertFalse(priced.isFinishing());
		signIn(uid);
		OrderInfoActivity info = openRow(myOrders(0), 0);
		// Name and phone are joined by a space; area and street are joined with no space.
		assertEquals("张三 13912345678", text(info, R.id.order_info_address_name));
		assertEquals("北京市长安街1号", text(info, R.id.order_info_address_address));
		assertEquals(sn, text(info, R.id.order_info_num));
		assertEquals("12", text(info, R.id.order_info_price));
		assertEquals("街角小店", text(info, R.id.order_info_name));
		click(info, R.id.order_info_tv);
		waitFor("the payment answer", () -> "支付失败".equals(toast()));
		click(info, R.id.imagebutton_title_right_layout);
		// Cancelling the dialog leaves the order unpaid.
		dialogClick(R.id.dialog_out_cancel);
		assertEquals("1", field(uid, sn, "state"));
		click(info, R.id.imagebutton_title_right_layout);
		// Confirming cancels the order (state "5") and closes the details screen.
		dialogClick(R.id.dialog_out_sure);
		waitFor("cancel", () -> info.isFinishing());
		assertEquals("5", field(uid, sn, "state"));
	}

	/** On a checkout screen: places the order, has the shop close it, then pays and sees the refusal. */
	private static void payClosedOrder(Activity sure, String uid) throws Exception {
		waitFor("the total", () -> !text(sure, R.id.sure_order_sum_price_buttom).isEmpty());
		click(sure, R.id.sure_order_tv);
		waitFor("the order", () -> text(sure, R.id.sure_order_tv).equals("立即支付"));
		String sn = String.valueOf(orders(uid, "1").get(0).get("order_sn"));
		// Closing the order on the server between placing and paying makes the payment refused.
		api("api", "cancel_indent", "order_sn", sn);
		click(sure, R.id.sure_order_tv);
		// The refusal toast names the order number.
		waitFor("the refusal", () -> ("订单不能付款：" + sn).equals(toast()));
	}

	/** PAID, but the shop closed the order meanwhile: each screen shows the server's refusal. */
	@Test
	@Config(shadows = PaidTask.class, instrumentedPackages = "com.alipay.sdk.app")
	public void refusedPaymentIsShown() throws Exception {
		String uid = newUser();
		signIn(uid);
		address();
		ProductDetailsActivity pd = details("32");
		click(pd, R.id.product_details_buy);
		// The saved address lets the order be placed straight away.
		payClosedOrder(next(pd, SureOrderActivity.class), uid);

		ShopCar2Activity car = cart("32");
		// Buys with no box touched, since the cart opens with its products checked.
		click(car, R.id.shop_car_buy);
		payClosedOrder(next(car, SureOrderCarActivity.class), uid);

		String row = order(uid), detail = order(uid);
		MyOrderActivity a = myOrders(0);
		// Both orders are closed after the list has loaded, so their rows still offer payment.
		api("api", "cancel_indent", "order_sn", row);
		api("api", "cancel_indent", "order_sn", detail);
		// Row 1 is row, the older order; openRow then takes row 0, detail.
		tap(list(a, 0).getChildAt(1).findViewById(R.id.my_order_tv));
		waitFor("the refusal from the row", () -> ("订单不能付款：" + row).equals(toast()));
		OrderInfoActivity info = openRow(a, 0);
		click(info, R.id.order_info_tv);
		waitFor("the refusal from the details", () -> ("订单不能付款：" + detail).equals(toast()));
		// A refused payment leaves the details open, unlike the paid case in
		// paidOrderShippedConfirmedEvaluated.
		assertFalse(info.isFinishing());
	}

	@Test
	public void evaluateShowsOnTheProduct() throws Exception {
		String uid = newUser();
		signIn(uid);
		String sn = order(uid);
		// Pays, ships and confirms through the api, so the order waits on tab 3 for evaluation.
		api("api", "payment", "arr[]", sn);
		api("api", "shipments", "order_sn", sn, "expressage", "顺丰", "expressage_num", "SF2");
		api("api", "confirm", "order_sn", sn);
		MyOrderActivity a = myOrders(3);
		tap(list(a, 3).getChildAt(0).findViewById(R.id.my_order_tv));
		EvaluateActivity e = next(a, EvaluateActivity.class);
		click(e, R.id.evaluate_tv);
		// Submitting without star ratings is refused.
		assertEquals("请选择完星级", toast());
		((RatingBar) e.findViewById(R.id.evaluate_attitude)).setRating(5);
		((RatingBar) e.findViewById(R.id.evaluate_shipments)).setRating(4);
		View row = ((ListView) e.findViewById(R.id.evaluate_lv)).getChildAt(0);
		((RatingBar) row.findViewById(R.id.sure_order_rb)).setRating(4);
		// The uid makes the text unique, so the product page can only match this evaluation.
		String words = "馒头很香" + uid;
		((EditText) row.findViewById(R.id.sure_order_et)).setText(words);
		click(e, R.id.evaluate_tv);
		// The order's is_e turns "1" once the evaluation is saved.
		waitFor("evaluated", () -> "1".equals(field(uid, sn, "is_e")));
		ProductDetailsActivity pd = details("32");
		waitFor("the newest evaluation", () -> words.equals(text(pd, R.id.product_details_evaluate_content)));
	}

	@Test
	public void myCouponsList() throws Exception {
		String uid = newUser();
		signIn(uid);
		coupon(uid, "1", "50", "8", TODAY);
		MainActivity main = mineTab();
		click(main, R.id.mine_my_coupon);
		OnlyListViewActivity a = next(main, OnlyListViewActivity.class);
		waitFor("my coupons", () -> a.findViewById(R.id.coupon_title) != null);
		assertEquals("街角小店", text(a, R.id.coupon_title));
		assertEquals("8", text(a, R.id.coupon_price));
		assertEquals("满50元可用", text(a, R.id.coupon_full));
		// In the mine tab's coupon list the coupon_tv view is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.coupon_tv).getVisibility());
	}

	@Test
	public void firstCartListsShopsWithTheirProducts() throws Exception {
		ShopCarActivity a = Robolectric.buildActivity(ShopCarActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.shop_car_lv);
		// Works without signIn; the first shop row lists its six products in a nested ListView.
		waitFor("shops", () -> lv.getChildCount() > 0);
		assertEquals("街角小店", text(lv.getChildAt(0), R.id.shop_car_shopname));
		ListView goods = (ListView) ((ViewGroup) lv.getChildAt(0).findViewById(R.id.shop_car_goods_lin)).getChildAt(0);
		assertEquals(6, goods.getAdapter().getCount());
		assertEquals("210.2", text(a, R.id.shop_car_price));
		click(a, R.id.shop_car_all_box);
		// Clearing the all box takes the total to 0.
		assertEquals("0", text(a, R.id.shop_car_price));
		tap(lv.getChildAt(0).findViewById(R.id.shop_car_box));
		// Checking the shop's own box restores 210.2 and checks the all box again.
		assertEquals("210.2", text(a, R.id.shop_car_price));
		assertTrue(((CheckBox) a.findViewById(R.id.shop_car_all_box)).isChecked());
	}

	// ---- the rules the jobs rest on ----

	/** O1: each shop keeps its own coupon whatever coupons follow it; counts and postage add up. */
	@Test
	public void cartTotalsPerShopWithCountsPostageAndCoupons() throws Exception {
		String uid = newUser();
		signIn(uid);
		String[] shop2 = newShop();
		coupon(uid, shop2[0], "20", "2", TODAY);
		coupon(uid, "1", "30", "5", TODAY);
		address();
		ShopCar2Activity car = cart("33", shop2[1]);
		tap(good(car, 0, 0).findViewById(R.id.shop_car_lv_add));
		click(car, R.id.shop_car_buy);
		SureOrderCarActivity sure = next(car, SureOrderCarActivity.class);
		waitFor("the total", () -> !text(sure, R.id.sure_order_sum_price_buttom).isEmpty());
		// Shop 2 comes to 20 + 3 postage − 2 coupon = 21, and shop 1 to 31 after its 30/5 coupon;
		// 31 + 21 = 52.
		assertEquals("52", text(sure, R.id.sure_order_sum_price_buttom));
		ViewGroup shops = sure.findViewById(R.id.sure_order_car_lin);
		assertEquals("31", text(shops.getChildAt(0), R.id.sure_order_price_sum));
		assertEquals("满30减5元", text(shops.getChildAt(0), R.id.sure_order_privilege));
		assertEquals("21", text(shops.getChildAt(1), R.id.sure_order_price_sum));
		click(sure, R.id.sure_order_tv);
		waitFor("the orders", () -> text(sure, R.id.sure_order_tv).equals("立即支付"));
		List<Map<String, Object>> l = orders(uid, "1");
		assertEquals(2, l.size());
		for (Map<String, Object> o : l) {
			// Each shop gets its own order, priced as its own row on the checkout screen.
			assertEquals(o.get("mid").equals("1") ? "31" : "21", o.get("total_price"));
		}
		for (Map<String, Object> c : rows("api", "user_discount", "uid", uid)) {
			// Both claims are marked used by the one checkout.
			assertEquals("2", c.get("is_y"));
		}
	}

	/** Buy now picks, among the unused coupons of this shop not ended and not above the total, the largest full. */
	@Test
	public void couponChosenByShopFullAndEndDate() throws Exception {
		String uid = newUser();
		signIn(uid);
		// ties go to the later in the list, which is the older claim: the other shop's and the used one
		coupon(uid, newShop()[0], "20.5", "9", TODAY);
		api("api", "use_discount", "uid", uid, "id", coupon(uid, "1", "20.5", "6", TODAY));
		coupon(uid, "1", "10", "2", TODAY);
		coupon(uid, "1", "20.5", "4", TODAY);
		coupon(uid, "1", "30", "10", TODAY);
		ProductDetailsActivity pd = details("33");
		click(pd, R.id.product_details_buy);
		SureOrderActivity sure = next(pd, SureOrderActivity.class);
		waitFor("the total", () -> !text(sure, R.id.sure_order_sum_price_buttom).isEmpty());
		// Before the coupon the total is 20.5. Claims of the other shop, the used claim and the 30
		// one (above 20.5) are skipped, and the 20.5 full beats the 10 one. Ties on 20.5 go to 4,
		// so 20.5 − 4 = 16.5.
		assertEquals("满20.5减4元", text(sure, R.id.sure_order_privilege));
		assertEquals("16.5", text(sure, R.id.sure_order_sum_price_buttom));
	}

	/** Paid (from the row and from the details) → shipped by the shop → confirmed → evaluated, once. */
	@Test
	@Config(shadows = PaidTask.class, instrumentedPackages = "com.alipay.sdk.app")
	public void paidOrderShippedConfirmedEvaluated() throws Exception {
		String uid = newUser();
		signIn(uid);
		String first = order(uid), second = order(uid);
		MyOrderActivity a = myOrders(0);
		// Row 0 is the newer order, second; after it is paid, row 0 of the unpaid tab is first.
		tap(list(a, 0).getChildAt(0).findViewById(R.id.my_order_tv));
		waitFor("payment from the row", () -> "付款成功".equals(toast()));
		assertEquals("2", field(uid, second, "state"));
		OrderInfoActivity info = openRow(a, 0);
		click(info, R.id.order_info_tv);
		// Paying from the details screen closes it.
		waitFor("payment from the details", () -> info.isFinishing());
		assertEquals("2", field(uid, first, "state"));
		api("api", "shipments", "order_sn", first, "expressage", "顺丰", "expressage_num", "SF3");
		// After shipping, the order is read on tab 2, where its courier is shown.
		OrderInfoActivity shipped = openRow(myOrders(2), 2);
		assertEquals("顺丰", text(shipped, R.id.order_info_express_name));
		click(shipped, R.id.order_info_tv);
		waitFor("confirm", () -> "4".equals(field(uid, first, "state")));
		// Evaluates through the api, so tab 3 shows the done state and the details screen hides
		// its action.
		api("api", "issue_evaluate", "uid", uid, "mid", "1", "serve_score", "8", "speed_score", "8", "evaluate_arr[]", "32|8|好");
		api("api", "indent_evaluate", "order_sn", first);
		MyOrderActivity done = myOrders(3);
		assertEquals("已经评价", text(list(done, 3).getChildAt(0), R.id.my_order_tv));
		assertFalse(openRow(done, 3).findViewById(R.id.order_info_tv).isShown());
	}
}
