/*
 * Drives the app's shopping screens under Robolectric against a running server. Each test first
 * seeds its data through server calls: shops are created and approved, products are uploaded with
 * a picture, and coupons, reviews, follows or a paid order are added. It then signs in a fresh
 * user, builds an activity and acts on its views, checking shown text, toasts and the activity
 * started next. Server replies are awaited by condition, never by a fixed delay. Seeded names take
 * a number from the shared seq counter, so assertions can pick this run's rows out of whatever the
 * server already holds.
 */
package com.wellatro.lanmall;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.wellatro.lanmall.activity.ChatActivity;
import com.wellatro.lanmall.activity.MainActivity;
import com.wellatro.lanmall.activity.OnlyListViewActivity;
import com.wellatro.lanmall.activity.ProductDetailsActivity;
import com.wellatro.lanmall.activity.SearchActivity;
import com.wellatro.lanmall.activity.ShopCar2Activity;
import com.wellatro.lanmall.activity.ShopDetailsActivity;
import com.wellatro.lanmall.activity.ShopDynamicActivity;
import com.wellatro.lanmall.activity.SureOrderActivity;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshBase;
import com.wellatro.lanmall.request.AddProductRequest;
import com.wellatro.lanmall.request.MerchantAttenRequest;
import com.wellatro.lanmall.result.ProDetails;
import com.wellatro.lanmall.result.Product;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The shopping jobs: shop tab, search, product details, shop details, shop coupons, followed shops. */
public class ShoppingTest extends AppTest {
	/** Names products, shops and cities apart from those of earlier runs against the same server. */
	private static int seq = (int) (System.nanoTime() % 100000);

	/** Shop tab: the grid, pull to refresh, the search box, a product. */
	@Test
	public void shopTab() throws Exception {
		// An empty city makes newShop skip the city update, so this shop has no city of its own.
		String shop = newShop("");
		// The product gone stays in the grid's loaded rows but is deleted on the server further
		// down, to test opening a product that no longer exists.
		final String first = addProduct(shop, "", "12"), gone = addProduct(shop, "", "14");
		signIn(newUser());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = main.getSupportFragmentManager().findFragmentByTag("tab0").getView();
		final GridView grid = grid(tab);
		waitFor("the grid", () -> names(grid).contains(first));
		// Added only after the grid's first load, so it can only appear through a refresh.
		final String later = addProduct(shop, "", "13");
		// A positive dy drags down, which pull documents as a refresh; 600 pixels gives ten move
		// steps of 60.
		pull(tab.findViewById(R.id.pulltorefresh_product), 600);
		waitFor("the new product after a pull", () -> names(grid).contains(later));
		main.TitleView().getAutotextview_title().performClick();
		next(main, SearchActivity.class);
		// The index comes from names, so the click lands on this product wherever the server's
		// order placed it.
		grid.performItemClick(null, names(grid).indexOf(first), 0);
		final ProductDetailsActivity d = next(main, ProductDetailsActivity.class);
		waitFor("the product", () -> text(d, R.id.product_details_title).equals(first));
		// Deletes the product on the server while the grid still lists it, so the details screen
		// has to show the server's answer.
		ok(api("api", "del_commodity", "id", productId(gone)));
		// Cleared so the wait below cannot match a toast left over from earlier steps.
		ShadowToast.reset();
		grid.performItemClick(null, names(grid).indexOf(gone), 0);
		next(main, ProductDetailsActivity.class);
		waitFor("the server's refusal", () -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Search: a keyword lists its products, a product opens; a keyword with no match lists nothing. */
	@Test
	public void search() throws Exception {
		// The product name carries a seq number, so as a keyword it matches this product alone.
		final String name = addProduct(newShop(""), "", "9");
		signIn(newUser());
		final SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final GridView grid = grid(a.getWindow().getDecorView());
		searchFor(a, name);
		waitFor("the match", () -> names(grid).equals(Arrays.asList(name)));
		grid.performItemClick(null, 0, 0);
		final ProductDetailsActivity d = next(a, ProductDetailsActivity.class);
		waitFor("the product", () -> text(d, R.id.product_details_title).equals(name));
		// Prefixing the name gives a keyword that no seeded product contains, so the grid must
		// empty.
		searchFor(a, "没有这种东西" + name);
		waitFor("no rows", () -> grid.getAdapter().getCount() == 0);
		// Checked only after the row count reaches zero, so the toast is the one from the empty
		// search.
		assertEquals("无数据", ShadowToast.getTextOfLatestToast());
	}

	/** Product details from the shop tab: the product, its shop and reviews, cart, buy now, chat. */
	@Test
	public void productDetails() throws Exception {
		final String shop = newShop(""), name = addProduct(shop, "", "12");
		// Adds one shop coupon for money 10 at full 100, with a date range around the present;
		// this is the coupon line the details screen is expected to show.
		ok(api("api", "add_discount", "mid", shop, "money", "10", "full", "100", "limit", "0", "begin_date", "2020-01-01",
				"end_date", "2099-12-31"));
		String buyer = newUser();
		// Each evaluate_arr entry reads product id, score and text, joined by "|"; a different new
		// user writes the review, so the signed-in user is not its author.
		ok(api("api", "issue_evaluate", "uid", buyer, "mid", shop, "serve_score", "10", "speed_score", "10",
				"evaluate_arr[]", productId(name) + "|2|不太新鲜"));
		signIn(newUser());
		final ProductDetailsActivity d = openProduct(name);
		// Both the review count and the coupon line must be present before the plain fields are
		// checked.
		waitFor("the reviews and coupons", () -> text(d, R.id.product_details_to_all_talk).equals("全部评价(1) >")
				&& text(d, R.id.product_details_privilege).equals("小店优惠卷：满100减10,"));
		assertEquals("￥12", text(d, R.id.product_details_price));
		// The postage of 5 and the description below both come from the arguments that addProduct
		// sends.
		assertEquals("运费：5", text(d, R.id.product_details_postage));
		assertEquals("描述" + name, text(d, R.id.product_details_describe));
		assertEquals("不太新鲜", text(d, R.id.product_details_evaluate_content));
		click(d, R.id.product_details_to_all_talk);
		OnlyListViewActivity all = next(d, OnlyListViewActivity.class);
		ListView list = listOf(all);
		// Builds the first row straight from the adapter, so its views can be read without laying
		// out the list.
		View review = list.getAdapter().getView(0, null, list);
		assertEquals("不太新鲜", text(review, R.id.product_details_evaluate_content2));
		// B4: a 1-star review (score 2) shows one star
		ImageView stars = (ImageView) review.findViewById(R.id.product_details_evaluate_star2);
		assertEquals(R.drawable.home_pop_one_star, shadowOf(stars.getDrawable()).getCreatedFromResId());
		// Adding to the cart shows a toast at once; the cart screen is then opened and waited on
		// until its first row shows the product's name.
		click(d, R.id.product_details_add);
		assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
		click(d, R.id.product_details_car);
		final ShopCar2Activity car = next(d, ShopCar2Activity.class);
		waitFor("the cart", () -> car.findViewById(R.id.shop_car_lv_name) != null
				&& text(car, R.id.shop_car_lv_name).equals(name));
		// Buy now carries this product to the order confirmation screen.
		click(d, R.id.product_details_buy);
		assertEquals(name, text(next(d, SureOrderActivity.class), R.id.sure_order_good_name));
		click(d, R.id.product_details_talk_lin);
		// The chat is opened with the shop's uid as its user id.
		assertEquals(shop, next(d, ChatActivity.class).getIntent().getStringExtra("userId"));
	}

	/** Shop details from a product: the shop, its products and coupons, follow and unfollow, posts, cart, chat. */
	@Test
	public void shopDetails() throws Exception {
		final String shop = newShop(""), name = addProduct(shop, "", "12");
		// The shop info is updated with is_p set to 2; the call button is then expected to be
		// hidden.
		ok(api("api", "up_shop_info", "uid", shop, "is_p", "2"));
		// With this one review in place the shop's star bar is expected to read 4.
		ok(api("api", "issue_evaluate", "uid", newUser(), "mid", shop, "serve_score", "8", "speed_score", "8",
				"evaluate_arr[]", productId(name) + "|8|好"));
		ok(api("api", "add_discount", "mid", shop, "money", "10", "full", "100", "limit", "0", "begin_date", "2020-01-01",
				"end_date", "2099-12-31"));
		final String me = newUser();
		signIn(me);
		final ProductDetailsActivity d = openProduct(name);
		// The coupon line filling in shows the details have loaded before moving on to the shop.
		waitFor("the coupons", () -> text(d, R.id.product_details_privilege).length() > 0);
		click(d, R.id.product_details_shop_details_lin);
		final ShopDetailsActivity s = next(d, ShopDetailsActivity.class);
		final GridView grid = grid(s.getWindow().getDecorView());
		waitFor("the shop and its products", () -> names(grid).equals(Arrays.asList(name))
				&& ((RatingBar) s.findViewById(R.id.shop_details_star)).getRating() == 4f);
		// The title shows the shop name the server stores in the shop owner's user info.
		assertEquals(userInfo(shop).get("shop_name"),
				text(s, R.id.textview_title_mid));
		assertEquals(View.GONE, s.findViewById(R.id.shop_details_call).getVisibility());
		assertEquals("小店优惠卷：满100减10,", text(s, R.id.shop_details_privilege_tv));
		click(s, R.id.attention_shop);
		// Following goes through a confirmation dialog; clicking its dialog_cat_tv view goes
		// ahead.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cat_tv).performClick();
		waitFor("followed", () -> text(s, R.id.attention_shop).equals("取消关注"));
		// Checks on the server as well as on screen that exactly one follow row exists.
		assertEquals(1, rows("api", "my_attention", "uid", me).size());
		click(s, R.id.attention_shop);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cat_tv).performClick();
		waitFor("unfollowed", () -> text(s, R.id.attention_shop).equals("关注店铺"));
		assertEquals(0, rows("api", "my_attention", "uid", me).size());
		click(s, R.id.shop_details_dynamic);
		assertEquals(shop, next(s, ShopDynamicActivity.class).getIntent().getStringExtra("userId"));
		// The title's right button opens the cart.
		s.TitleView().getImagebutton_title_right_layout().performClick();
		next(s, ShopCar2Activity.class);
		click(s, R.id.shop_details_contact);
		assertEquals(shop, next(s, ChatActivity.class).getIntent().getStringExtra("userId"));
	}

	/** A shop's coupon list from its details: claiming one, and claiming it again shows the server's refusal. */
	@Test
	public void shopCoupons() throws Exception {
		final String shop = newShop(""), name = addProduct(shop, "", "12");
		ok(api("api", "add_discount", "mid", shop, "money", "10", "full", "100", "limit", "0", "begin_date", "2020-01-01",
				"end_date", "2099-12-31"));
		final String me = newUser();
		signIn(me);
		final ProductDetailsActivity d = openProduct(name);
		waitFor("the product", () -> text(d, R.id.product_details_title).equals(name));
		click(d, R.id.product_details_shop_details_lin);
		final ShopDetailsActivity s = next(d, ShopDetailsActivity.class);
		// A non-empty shop name shows the details have loaded, so the coupon row can be opened.
		waitFor("the shop", () -> !text(s, R.id.shop_details_name).isEmpty());
		click(s, R.id.shop_details_privilege_lin);
		final OnlyListViewActivity c = next(s, OnlyListViewActivity.class);
		final ListView list = listOf(c);
		waitFor("the coupon", () -> list.getAdapter().getCount() == 1);
		// The same row view takes both claim clicks below.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("满100元可用", text(row, R.id.coupon_full));
		row.findViewById(R.id.coupon_tv).performClick();
		waitFor("claimed", () -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
		// One claim is recorded on the server for this user.
		assertEquals(1, rows("api", "user_discount", "uid", me).size());
		// A second claim of the same coupon must bring the server's refusal toast.
		row.findViewById(R.id.coupon_tv).performClick();
		waitFor("refused", () -> "您已经领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Followed shops from the mine tab: the list, unfollowing two rows at once removes both. */
	@Test
	public void followedShops() throws Exception {
		final String shop = newShop(""), other = newShop(""), me = newUser();
		// Other is followed first and shop second; the list is then expected to put shop, the
		// later follow, at the top.
		ok(api("api", "attention", "gid", me, "bid", other));
		ok(api("api", "attention", "gid", me, "bid", shop));
		signIn(me);
		MainActivity main = mineTab();
		click(main, R.id.mine_my_attention_store);
		final OnlyListViewActivity a = next(main, OnlyListViewActivity.class);
		final ListView list = listOf(a);
		waitFor("the shops", () -> list.getAdapter().getCount() == 2);
		assertEquals(shop, ((ProDetails) list.getAdapter().getItem(0)).uid);
		// Clicking a row opens that shop's details; the test returns to the list afterwards.
		list.getAdapter().getView(0, null, list).performClick();
		ShopDetailsActivity details = next(a, ShopDetailsActivity.class);
		waitFor("the shop's details", () -> text(details, R.id.shop_details_name).length() > 0);
		// both confirmed before the first reply arrives
		for (View row : Arrays.asList(list.getAdapter().getView(0, null, list), list.getAdapter().getView(1, null, list))) {
			// Each row's unfollow button opens a dialog that dialog_out_sure confirms; the loop
			// does not wait between the two rows.
			row.findViewById(R.id.attention_shop_tv).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_out_sure).performClick();
		}
		waitFor("the rows gone", () -> list.getAdapter().getCount() == 0);
		// The server must also have no follow rows left for this user.
		assertEquals(0, rows("api", "my_attention", "uid", me).size());
	}

	/** B1: after paging one keyword's results, a new keyword lists only its own first page. */
	@Test
	public void newSearchStartsFromPageOne() throws Exception {
		// The tag carries a fresh seq number, so only this run's 21 products contain it.
		String shop = newShop(""), tag = "批次" + (++seq) + "号";
		// 21 products fill a 20-row first page and leave one row for the second page.
		for (int i = 0; i < 21; i++) addProduct(shop, tag + i, "1");
		// Its name comes from addProduct's default, which does not contain the tag, so the second
		// search must not list any paged row.
		final String single = addProduct(shop, "", "2");
		signIn(newUser());
		final SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final GridView grid = grid(a.getWindow().getDecorView());
		searchFor(a, tag);
		waitFor("page 1", () -> grid.getAdapter().getCount() == 20);
		pullUp(a.findViewById(R.id.pulltorefresh_product));
		waitFor("page 2", () -> grid.getAdapter().getCount() == 21);
		searchFor(a, single);
		waitFor("only the new keyword's product", () -> names(grid).equals(Arrays.asList(single)));
	}

	/** The phone's city, then the city and the sort order picked in the shop tab's popups, reach the server: the grid shows its filter and order. */
	@Test
	public void cityAndSortReachTheServer() throws Exception {
		// The city name carries a seq number, so filtering by it leaves this shop's products
		// alone.
		String city = "测试城" + (++seq), shop = newShop(city);
		final String older = addProduct(shop, "", "10"), newer = addProduct(shop, "", "10");
		String buyer = newUser();
		// An order for the older product, whose payment follows, gives it sales; best sellers
		// first must then put it ahead of the newer one.
		Map<String, Object> order = ok(api("api", "submit_indent", "uid", buyer, "s_name", "张三", "s_phone", "13900000000",
				"s_area", "北京", "s_address", "一号", "mid_price[]", shop + "|10|0", "commodity_arr[]", productId(older) + "|2"));
		ok(api("api", "payment", "order_sn", orderNumber(order)));
		signIn(newUser());
		// The location permission and an enabled network provider let the main screen ask for a
		// position.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View tab = main.getSupportFragmentManager().findFragmentByTag("tab0").getView();
		final GridView grid = grid(tab);
		// Before any filter the newer product comes ahead of the older one.
		waitFor("the grid", () -> names(grid).indexOf(newer) >= 0 && names(grid).indexOf(newer) < names(grid).indexOf(older));
		assertEquals("全部城市", text(main, R.id.shop_city_tv));
		Address here = new Address(java.util.Locale.getDefault());
		here.setLocality(city);
		// The geocoder is read from the activity by reflection, and its shadow answers with an
		// address in the test city.
		shadowOf((Geocoder) ReflectionHelpers.getField(main, "geocoder")).setFromLocation(Arrays.asList(here));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.15);
		// The coordinates matter only as a fix to deliver; the geocoder's reply is preset above.
		shadowOf(lm).simulateLocation(fix);
		// The grid narrowed to exactly the city's two products, newest first.
		waitFor("the phone's city", () -> names(grid).equals(Arrays.asList(newer, older)));
		assertEquals(city, text(main, R.id.shop_city_tv));
		pick(tab, R.id.linearlayout_page_shop_synthesize, "销量优先");
		waitFor("best sellers first", () -> names(grid).equals(Arrays.asList(older, newer)));
		// Choosing all cities in the category popup removes the city filter, so rows from other
		// shops come back.
		pick(tab, R.id.linearlayout_page_shop_category, "全部城市");
		waitFor("every city", () -> grid.getAdapter().getCount() > 2);
		assertEquals("全部城市", text(main, R.id.shop_city_tv));
	}

	/** B2, B3: the shop tab's grid and a shop's grid page on to their last product, then say there is no more. */
	@Test
	public void gridsPageToTheEnd() throws Exception {
		String shop = newShop("");
		for (int i = 0; i < 21; i++) addProduct(shop, "", "1");
		signIn(newUser());
		// Opens the shop's details directly, with type 1 and the shop's uid as mid in the intent.
		final ShopDetailsActivity s = Robolectric.buildActivity(ShopDetailsActivity.class,
				new Intent().putExtra("type", 1).putExtra("mid", shop)).setup().get();
		final GridView grid = grid(s.getWindow().getDecorView());
		waitFor("page 1", () -> grid.getAdapter().getCount() == 20);
		pullUp(s.findViewById(R.id.pulltorefresh_product));
		waitFor("page 2", () -> grid.getAdapter().getCount() == 21);
		// A third pull past the 21st product must bring the last page toast.
		pullUp(s.findViewById(R.id.pulltorefresh_product));
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = main.getSupportFragmentManager().findFragmentByTag("tab0").getView();
		final GridView home = grid(tab);
		waitFor("page 1", () -> home.getAdapter().getCount() == 20);
		// The number of rows the server returns for the unfiltered list with empty city and ord;
		// the home grid must end with this many.
		int all = rows("api", "filtrate_commodity", "city", "", "ord", "").size();
		// Cleared so that a null toast means the end has not been reached yet.
		ShadowToast.reset();
		// At most 20 pulls; the loop stops as soon as any toast appears.
		for (int i = 0; i < 20 && ShadowToast.getTextOfLatestToast() == null; i++) {
			// Taken on each pass so the wait sees either a larger count or the end toast.
			final int before = home.getAdapter().getCount();
			pullUp(tab.findViewById(R.id.pulltorefresh_product));
			waitFor("a page or the end", () -> home.getAdapter().getCount() > before || ShadowToast.getTextOfLatestToast() != null);
		}
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		assertEquals(all, home.getAdapter().getCount());
	}

	// ---- helpers ----

	/** Opens the popup under the tab's bar item and picks the row that reads option. */
	static void pick(View tab, int bar, String option) throws Exception {
		// The popup shown last is remembered, so the wait knows when a new one opens.
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		final PopupWindow before = app.getLatestPopupWindow();
		tab.findViewById(bar).performClick();
		waitFor("the popup", () -> app.getLatestPopupWindow() != before);
		ListView l = (ListView) app.getLatestPopupWindow().getContentView().findViewById(R.id.pop_shop_lv);
		// Items are compared to option with equals, and each match is clicked.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (option.equals(l.getAdapter().getItem(i))) l.performItemClick(null, i, i);
		// Runs the main looper's pending work so the choice takes effect before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the grid to its end and drags up: the next page. */
	static void pullUp(View ptr) {
		// The view is cast to a grid pull-to-refresh without a check; a different view type fails
		// here.
		GridView g = ((PullToRefreshBase<GridView>) ptr).getRefreshableView();
		// Selecting the last row scrolls the grid to its end, which the upward drag needs to load
		// another page.
		g.setSelection(g.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		pull(ptr, -300);
	}

	/** The product called name, opened from the shop tab's grid (it is among the newest). */
	static ProductDetailsActivity openProduct(final String name) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView grid = grid(main.getSupportFragmentManager().findFragmentByTag("tab0").getView());
		// Waits until the product is listed, then clicks it at its current index.
		waitFor("the grid", () -> names(grid).contains(name));
		grid.performItemClick(null, names(grid).indexOf(name), 0);
		return next(main, ProductDetailsActivity.class);
	}

	/**
	 * Types the keyword and presses search without waiting; callers wait for the result.
	 */
	static void searchFor(SearchActivity a, String keyword) {
		((EditText) a.findViewById(R.id.search_et)).setText(keyword);
		click(a, R.id.search_search);
	}

	/**
	 * Finds the product by name through the server's search and takes the first row's id; this
	 * relies on the name matching a single product and fails if none is found.
	 */
	static String productId(String name) throws IOException {
		return String.valueOf(rows("api", "search_commodity", "keyword", name).get(0).get("id"));
	}

	/** A new approved shop in city; returns its uid. */
	static String newShop(String city) throws Exception {
		// The shop is a new user who uploads the certification request with a 24 by 16 picture and
		// a shop name taken from seq.
		String uid = newUser();
		ok(upload(new MerchantAttenRequest("up_user_attestation", uid, picture(24, 16), "测试小店" + (++seq), "李四",
				"110101199001010000", "6222", "wx")));
		// the application request has no city; the server takes it from the shop's info as well
		if (!city.isEmpty()) ok(api("api", "up_shop_info", "uid", uid, "city", city));
		// The audit call with sta 2 comes after any city update, as the last step.
		ok(api("api", "audit", "uid", uid, "sta", "2"));
		return uid;
	}

	/** A product of shop mid with one photo; returns its name ("商品" + a number unless given). */
	static String addProduct(String mid, String name, String price) throws Exception {
		// An empty name is replaced with one that carries the next seq number.
		name = name.isEmpty() ? "商品" + (++seq) : name;
		// The price argument is what the details screen shows, and "5" shows as the postage.
		ok(upload(new AddProductRequest("add_commodity", mid, picture(24, 16), null, null, null, null, name, price, "99", "5",
				"描述" + name)));
		return name;
	}

	/**
	 * Reads every adapter item as a Product; any other item type throws ClassCastException.
	 */
	static List<String> names(AdapterView<?> v) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < v.getAdapter().getCount(); i++) r.add(((Product) v.getAdapter().getItem(i)).name);
		return r;
	}

	/** A finger drag of dy pixels over a pull-to-refresh view (down > 0: refresh; up < 0: next page). */
	static void pull(View ptr, float dy) {
		// The drag starts at mid-height, 10 pixels from the left; ten moves each add a tenth of
		// dy, so dy -300 moves to y - 30, y - 60 and so on, then lifts at y - 300.
		float y = ptr.getHeight() / 2f;
		ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 10, y + dy * i / 10, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(0, 11, MotionEvent.ACTION_UP, 10, y + dy, 0));
		// Lets the refresh or page load that the drag starts run on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
