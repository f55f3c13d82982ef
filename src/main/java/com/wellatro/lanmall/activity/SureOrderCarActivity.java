/*
 * Shows an order confirmation screen for the cart items the user checked, grouped by store, then
 * places the order and starts payment. initView restores the saved recipient and calls cou, which
 * loads the user's coupons; only when that succeeds does init build the per-store rows. Each store
 * row goes through addLin, addGoods and loadDataM, which pick the best coupon and append to
 * storePrice, couponList and useCouponList in store order. The bottom button first marks the
 * chosen coupons used, then submits the order through downOrder, then pays; payOk reports the
 * payment to the server.
 */
package com.wellatro.lanmall.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.result.Coupon;
import com.wellatro.lanmall.result.CouponResult;
import com.wellatro.lanmall.result.ShopAllProduct;
import com.wellatro.lanmall.result.ShopProduct;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.MyToast;
import com.wellatro.lanmall.util.Utils;
import com.wellatro.lanmall.zhifubao.Alipay;
import com.wellatro.lanmall.zhifubao.OnPayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the payment callback receiver, so payOk and payFail are called by the payment object
 * created in init.
 */
public class SureOrderCarActivity extends ActivityBase implements
		OnPayResult {

	@ViewInject(R.id.sure_order_add_contact_info_lin)
	private LinearLayout sure_order_add_contact_info_lin;

	@ViewInject(R.id.sure_order_contact_info_lin)
	private LinearLayout sure_order_contact_info_lin;

	@ViewInject(R.id.sure_order_contact_address)
	private TextView sure_order_contact_address;

	@ViewInject(R.id.sure_order_contact_phone)
	private TextView sure_order_contact_phone;

	@ViewInject(R.id.sure_order_contact_street)
	private TextView sure_order_contact_street;

	@ViewInject(R.id.sure_order_contact_name)
	private TextView sure_order_contact_name;

	@ViewInject(R.id.sure_order_img)
	private ImageView sure_order_img;

	@ViewInject(R.id.sure_order_sum_price_buttom)
	private TextView sure_order_sum_price_buttom;

	@ViewInject(R.id.sure_order_car_lin)
	private LinearLayout sure_order_car_lin;

	/**
	 * Shared by addLin and addGoods to inflate store rows and product rows.
	 */
	LayoutInflater inflater1;

	/**
	 * One entry per store, in the same order as mids, built by init.
	 */
	private ArrayList<ShopAllProduct> endList;
	private String goodPrice;
	/**
	 * The user's coupons from cou; loadDataM reads it, so it must be set before init runs.
	 */
	private ArrayList<Coupon> selfCou;

	@ViewInject(R.id.sure_order_sv)
	private ScrollView sv;

	@ViewInject(R.id.sure_order_tv)
	private TextView tv;

	private ProgressDialog dialog;

	/**
	 * Per store, the chosen coupon's did or "0"; index i matches mids index i when downOrder
	 * builds mid_price[].
	 */
	private List<String> couponList;
	/**
	 * Per store, the total after discount as shown in its row; index-aligned with mids.
	 */
	private List<String> storePrice;
	/**
	 * Distinct store ids in first-seen order of the checked products.
	 */
	private ArrayList<String> mids;
	private String sn;
	private ArrayList<ShopProduct> shopList;
	/**
	 * Per store, the chosen coupon's id or "-1" when none; the button handler skips "-1" when
	 * building the ids for useCoupon.
	 */
	private List<String> useCouponList;

	/**
	 * Runs before any store rows exist; the rows are built only later by init, after the coupon
	 * request returns.
	 */
	@Override
	public void initView() {
		setContentView(R.layout.activity_sure_order_car);
		ViewUtils.inject(this);
		inflater1 = LayoutInflater.from(this);
		// A saved recipient name other than "" switches from the add-address prompt to the filled
		// contact block.
		String contactname = (String) MyDataUtils.getData(this, "contactinfo",
				"contactname", String.class);
		if (!contactname.equals("")) {
			sure_order_add_contact_info_lin.setVisibility(View.GONE);
			sure_order_contact_info_lin.setVisibility(View.VISIBLE);
			sure_order_contact_name.setText(contactname);
			sure_order_contact_phone.setText((String) MyDataUtils.getData(this,
					"contactinfo", "contactphone", String.class));

			sure_order_contact_address.setText((String) MyDataUtils.getData(
					this, "contactinfo", "contactaddress", String.class));
			sure_order_contact_street.setText((String) MyDataUtils.getData(
					this, "contactinfo", "contactstreet", String.class));
		}

		sure_order_contact_info_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The address can be edited only while the button still shows the confirm-order
				// label; after the order is placed the label changes and taps do nothing.
				String tvString = tv.getText().toString();
				if (tvString.equals("确认下单")) {
					startActivityForResult(AddAddressActivity.class, 1);
				}

			}
		});
		// Loads coupons first; init is called from its success callback.
		cou();
	}

	/**
	 * Order strings returned by submit_indent; the first one is used for the pay call and all are
	 * sent by payment.
	 */
	private ArrayList<String> payOrder;
	private String postage = "0";
	/**
	 * Running sum of the store totals, added to once per loadDataM call that has coupon data.
	 */
	private String allPrice = "0";
	private Alipay alipay;

	/**
	 * Shows the loading dialog, which stays up until loadDataM handles the last store.
	 */
	private void init() {
		storePrice = new ArrayList<String>();
		couponList = new ArrayList<String>();
		useCouponList = new ArrayList<String>();
		payOrder = new ArrayList<String>();
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在加载");
		dialog.show();
		// Reads the cart of the shopping-cart screen through a static field and keeps only the
		// checked products, across all stores.
		List<List<ShopProduct>> shop_good_product = ShopCar2Activity.shop_good_product;
		mids = new ArrayList<String>();
		endList = new ArrayList<ShopAllProduct>();
		shopList = new ArrayList<ShopProduct>();
		for (int i = 0; i < shop_good_product.size(); i++) {
			for (int j = 0; j < shop_good_product.get(i).size(); j++) {
				if (shop_good_product.get(i).get(j).isChecked) {
					shopList.add(shop_good_product.get(i).get(j));
				}
			}
		}
		// Collects each store id once, so products A, B, A by mid give mids [A, B].
		for (ShopProduct shopProduct : shopList) {
			if (!mids.contains(shopProduct.mid)) {
				mids.add(shopProduct.mid);
			}
		}
		ShopAllProduct p = null;
		ArrayList<ShopProduct> product;
		// Builds one ShopAllProduct per store holding that store's products in cart order; with
		// mids [A, B] and products p1(A), p2(B), p3(A) the result is A with [p1, p3] and B with
		// [p2].
		for (int i = 0; i < mids.size(); i++) {
			product = new ArrayList<ShopProduct>();
			for (ShopProduct shopProduct : shopList) {
				if (mids.get(i).equals(shopProduct.mid)) {
					p = new ShopAllProduct();
					p.mid = shopProduct.mid;
					p.shop_name = shopProduct.shop_name;
					p.s_header = shopProduct.s_header;
					product.add(shopProduct);
					p.product = product;
				}
			}
			// p keeps the last object built for this store; its product list is the shared list
			// filled in the inner loop.
			endList.add(p);
		}

		// Rows are added in mids order, so the per-store lists filled by loadDataM line up with
		// mids.
		for (int i = 0; i < endList.size(); i++) {
			LogUtils.d("end=" + endList.size());
			addLin(endList.get(i));
		}

		alipay = new Alipay(getActivity(), this);
		TitleView().setTitle("确认订单").isBack(true);
		sure_order_add_contact_info_lin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(AddAddressActivity.class, 1);
					}
				});

		// The button has two states, chosen by its text: confirm order, then pay now after
		// downOrder succeeds.
		tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (sure_order_contact_name.getText().toString()
								.equals("")) {
							MyToast.showToast(getActivity(), "请填写收件人信息");
						} else {
							String tvString = tv.getText().toString();
							if (tvString.equals("确认下单")) {
								dialog = new ProgressDialog(getActivity());
								dialog.setMessage("正在下单");
								dialog.show();
								// A bottom total still reading "0" means the last store has not
								// been handled yet, so the order is not sent.
								if (!sure_order_sum_price_buttom.getText()
										.toString().equals("0")) {
									TitleView().setTitle("立即支付");
									String ids = "";
									// Joins the chosen coupon ids with "|", skipping "-1";
									// useCouponList ["5", "-1", "7"] gives "5|7|", trimmed to
									// "5|7" below.
									for (String cou : useCouponList) {
										if (!cou.equals("-1")) {
											ids += cou + "|";
										}
									}
									if (ids.equals("")) {
										downOrder();
									} else {
										// Coupons are marked used first; useCoupon calls downOrder
										// only when that succeeds.
										useCoupon(ids.substring(0, ids.length() - 1));
									}
								} else {
									MyToast.showToast(getActivity(), "正在加载数据");
								}

							} else if (tvString.equals("立即支付")) {
								// Passes the first order string as the first two arguments, the
								// bottom total as the amount, and the part of that order string
								// before its first "|" as the last argument.
								alipay.pay(payOrder.get(0), payOrder.get(0), sure_order_sum_price_buttom.getText().toString(), payOrder.get(0).split("\\|")[0]);
							}
						}
					}
				});
	}

	/**
	 * Builds one store row with its header image and name, fills its products and totals through
	 * addGoods, and appends it to the order list.
	 */
	private void addLin(final ShopAllProduct shopAllProduct) {
		LogUtils.d("shopAllProduct=" + shopAllProduct.toString());
		View convertView = inflater1.inflate(R.layout.item_sure_order_car,
				null);
		final ImageView sure_order_img = (ImageView) convertView
				.findViewById(R.id.sure_order_img);
		TextView sure_order_title = (TextView) convertView
				.findViewById(R.id.sure_order_title);
		TextView sure_order_postage = (TextView) convertView
				.findViewById(R.id.sure_order_postage);
		TextView sure_order_price_sum = (TextView) convertView
				.findViewById(R.id.sure_order_price_sum);
		TextView sure_order_privilege = (TextView) convertView
				.findViewById(R.id.sure_order_privilege);
		LinearLayout sure_order_car_goods_lin = (LinearLayout) convertView
				.findViewById(R.id.sure_order_car_goods_lin);

		// No image is requested when the header path is empty.
		if (!shopAllProduct.s_header.equals("")) {
			JApplication.load(JApplication.PHOTO_PAHT + shopAllProduct.s_header, sure_order_img);
		}

		sure_order_title.setText(shopAllProduct.shop_name);
		addGoods(shopAllProduct, sure_order_car_goods_lin, sure_order_postage,
				sure_order_price_sum, sure_order_privilege);

		sure_order_car_lin.addView(convertView);
	}

	/**
	 * Adds one row per product and sums prices and postage for the store, then has loadDataM apply
	 * a coupon and record the store total. The returned string is always empty.
	 */
	private String addGoods(final ShopAllProduct shopAllProduct,
			LinearLayout sure_order_car_goods_lin, TextView sure_order_postage,
			TextView sure_order_price_sum, TextView sure_order_privilege) {
		String postage = "0";
		String price = "0";// 商品价格
		String post_Price = "0";// 商品价格加邮费

		for (int i = 0; i < shopAllProduct.product.size(); i++) {
			View convertView = inflater1.inflate(
					R.layout.item_sure_order, null);
			LogUtils.d("convertView=" + convertView);
			LogUtils.d("sure_order_car_goods_lin=" + sure_order_car_goods_lin);
			ImageView sure_order_good_img = (ImageView) convertView
					.findViewById(R.id.sure_order_img);
			TextView sure_order_good_name = (TextView) convertView
					.findViewById(R.id.sure_order_name);
			TextView sure_order_good_price = (TextView) convertView
					.findViewById(R.id.sure_order_price);
			TextView sure_order_good_count = (TextView) convertView
					.findViewById(R.id.sure_order_count);
			TextView sure_order_good_date = (TextView) convertView
					.findViewById(R.id.sure_order_date);

			if (!shopAllProduct.product.get(i).img.equals("")) {
				LogUtils.d("img=" + shopAllProduct.product.get(i).img);
				JApplication.load(JApplication.PHOTO_PAHT + shopAllProduct.product.get(i).img, sure_order_good_img);
			}

			if (!shopAllProduct.product.get(i).postage.equals("")) {
				// Postage is summed across the store's products; an empty postage adds nothing.
				postage = Utils.add(postage, shopAllProduct.product.get(i).postage);
			}
			// Adds unit price times count, so price "10" with count 2 adds 20.
			price = Utils.add(price, Double.parseDouble(shopAllProduct.product.get(i).price) * shopAllProduct.product.get(i).count + "");
			// Recomputed after each product, so after the loop it holds all prices plus all
			// postage; products (10 x 2, postage 5) and (3 x 1, no postage) give 23 plus 5, that
			// is 28.
			post_Price = Utils.add(price, postage);

			sure_order_good_name.setText(shopAllProduct.product.get(i).name);
			sure_order_good_price.setText("￥" + shopAllProduct.product.get(i).price);
			sure_order_good_count.setText("购买数量：x" + shopAllProduct.product.get(i).count);
			sure_order_good_date.setText(Utils.getDate(shopAllProduct.product.get(i).dateline));
			sure_order_car_goods_lin.addView(convertView);
		}
		loadDataM(shopAllProduct.mid, post_Price, sure_order_price_sum,
				sure_order_privilege);

		// While postage is still the string "0", as when every product's postage is empty, the row
		// shows the free-shipping label instead of a number.
		if (postage.equals("0")) {
			postage = "包邮";
		}
		sure_order_postage.setText(postage);
		return "";
	}

	/**
	 * Marks the given "|"-joined coupon ids as used for this user; on any failure it shows an
	 * error and closes the progress dialog, so no order is sent.
	 */
	protected void useCoupon(String id) {
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("uid",
				MyDataUtils.getData(this, "userinfo", "uid", String.class)
						.toString());
		map3.put("api", "use_discount");
		map3.put("ids", id);
		DVolley.post(getActivity(), map3, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("s") == 0) {
						downOrder();
					} else {
						MyToast.showToast(getActivity(), "优惠卷使用失败");
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.showToast(getActivity(), "优惠卷使用失败");
					dialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MyToast.showToast(getActivity(), "优惠卷使用失败");
				dialog.dismiss();
			}
		});
	}

	/**
	 * Sends the whole order in one request: one mid_price[] entry per store and one
	 * commodity_arr[] entry per product, plus user id and recipient fields from the contact views.
	 */
	protected void downOrder() {
		// IdentityHashMap allows repeated array keys such as "mid_price[]"
		Map<String, String> map3 = new IdentityHashMap<String, String>();
		for (int i = 0; i < mids.size(); i++) {
			// Each key is a new String object so the identity map keeps every entry; a literal
			// would be the same interned object and each put would replace the last. An entry
			// reads mid|storeTotal|couponDid, for example "7|90|3" or "7|28|0" without a coupon.
			map3.put(new String("mid_price[]"),
					mids.get(i) + "|" + storePrice.get(i) + "|"
							+ couponList.get(i));
		}
		for (int i = 0; i < shopList.size(); i++) {
			// An entry reads id|count|(mid), for example "12|2|(7)".
			map3.put(new String("commodity_arr[]"), shopList.get(i).id + "|"
					+ shopList.get(i).count + "|" + "(" + shopList.get(i).mid
					+ ")");
		}
		map3.put("uid",
				MyDataUtils.getData(this, "userinfo", "uid", String.class)
						.toString());
		map3.put("api", "submit_indent");
		map3.put("s_name", sure_order_contact_name.getText().toString());
		map3.put("s_phone", sure_order_contact_phone.getText().toString());
		map3.put("s_area", sure_order_contact_address.getText().toString());
		map3.put("s_address", sure_order_contact_street.getText().toString());

		DVolley.post(getActivity(), map3, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(response);
					// On success the returned order strings are kept for payment and the button
					// switches to the pay state.
					if (jsonObject.getInt("s") == 0) {
						MyToast.showToast(getActivity(), "下单成功");
						JSONArray array = jsonObject.getJSONArray("order_info");
						for (int i = 0; i < array.length(); i++) {
							payOrder.add(array.get(i).toString());
						}
						for (String string : payOrder) {
							LogUtils.d("订单号=" + string);
						}
						tv.setText("立即支付");
						// Sends the attention request once for each store in the order.
						for (String mid : mids) {
							atten("attention", mid);
						}
					} else {
						MyToast.showToast(getActivity(), "下单失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Posts the given api with the store id as bid and the user id as gid; both callbacks ignore
	 * the outcome.
	 */
	protected void atten(String api, String mid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", api);
		map.put("bid", mid);
		map.put("gid", MyDataUtils.getData(getActivity(), "userinfo", "uid", String.class).toString());
		DVolley.post(getActivity(), map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	/**
	 * Request code 1 comes from both address listeners.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {

			sure_order_add_contact_info_lin.setVisibility(View.GONE);
			sure_order_contact_info_lin.setVisibility(View.VISIBLE);
			sure_order_contact_name.setText(data.getStringExtra("name"));
			sure_order_contact_phone.setText(data.getStringExtra("phone"));
			sure_order_contact_address.setText(data.getStringExtra("address"));
			sure_order_contact_street.setText(data.getStringExtra("street"));
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("contactname", data.getStringExtra("name"));
			m.put("contactphone", data.getStringExtra("phone"));
			m.put("contactaddress", data.getStringExtra("address"));
			m.put("contactstreet", data.getStringExtra("street"));
			// Saving under contactinfo lets initView fill the recipient on the next visit.
			MyDataUtils.putData(getApplicationContext(), "contactinfo", m);
		}
	}

	/**
	 * Coupon chosen for the store being handled; reset at each loadDataM call and read at its end.
	 */
	private Coupon canCoupon = null;

	/**
	 * Picks a coupon for one store, shows the discounted total in its row, adds it to allPrice,
	 * and appends this store's entries to storePrice, couponList and useCouponList.
	 */
	private void loadDataM(String mid, String post_Price,
			TextView sure_order_price_sum, TextView sure_order_privilege) {
		ArrayList<Coupon> da = selfCou;
		ArrayList<Coupon> canCouponList = new ArrayList<Coupon>();
		canCoupon = null;
		sure_order_price_sum.setText(post_Price);
		if (da != null) {
			for (Coupon coupon1 : da) {
				// A coupon is a candidate when is_y is not "2", its end date has not passed, its
				// mid is this store and its full amount is at most the store total.
				if (!coupon1.is_y.equals("2")) {
					if (Utils.dateToMillisond(coupon1.end_date) >= Utils
							.getMillisond()) {
						if (coupon1.mid.equals(mid)) {
							if (Double.parseDouble(coupon1.full) <= Double
									.parseDouble(post_Price)) {
								canCouponList.add(coupon1);
							}
							if (canCouponList.size() > 0) {
								double max = 0.0;
								// Of the candidates the one with the largest full amount wins; on
								// a tie the later one wins because of >=. With total 100 and
								// coupons (full 50, money 5) and (full 80, money 10), the second
								// is chosen and the row shows 90.
								for (Coupon coupon : canCouponList) {
									if (Double.parseDouble(coupon.full) >= max) {
										max = Double.parseDouble(coupon.full);
										canCoupon = coupon;
									}
								}
							}
							if (canCoupon != null) {
								sure_order_privilege.setText("满"
										+ canCoupon.full + "减"
										+ canCoupon.money + "元");
								LogUtils.d("mid=" + mid);
								String subtract = Utils.subtract(post_Price,
										canCoupon.money);
								sure_order_price_sum.setText(subtract);
							} else {
								sure_order_price_sum.setText(post_Price);
							}
						}
					}
				}
			}
			// Adds the row's shown total, discounted or not, to the running sum.
			allPrice = Utils.add(allPrice, sure_order_price_sum.getText()
					.toString());
			LogUtils.d("走几遍啊" + mid + "mids.size=" + mids.size());
			// The bottom total is shown and the dialog closed only when this store is the last in
			// mids, which is the last addLin call.
			if (mids.get(mids.size() - 1).equals(mid)) {
				LogUtils.d("进来了" + mids.get(mids.size() - 1) + "mid=" + mid + "allprice=" + allPrice);
				sure_order_sum_price_buttom.setText(allPrice);
				dialog.dismiss();
			}

		}
		// Runs once per store, in order, keeping these lists index-aligned with mids for
		// downOrder.
		storePrice.add(sure_order_price_sum.getText().toString());
		if (canCoupon != null) {
			couponList.add(canCoupon.did);
			useCouponList.add(canCoupon.id);
		} else {
			couponList.add("0");
			useCouponList.add("-1");
		}
	}

	@Override
	public void payOk() {
		payment();
	}

	/**
	 * Reports every order string from payOrder as a repeated arr[] entry; on success the screen
	 * closes, otherwise the server's e message is shown.
	 */
	private void payment() {
		Map<String, String> map = new IdentityHashMap<String, String>();
		map.put("api", "payment");
		for (int i = 0; i < payOrder.size(); i++) {
			// A new String per key again keeps each arr[] entry in the identity map.
			map.put(new String("arr[]"), payOrder.get(i));
		}
		DVolley.post(this, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("s") == 0) {
						MyToast.showToast(SureOrderCarActivity.this, "付款成功");
						finish();
					} else {
						MyToast.showToast(SureOrderCarActivity.this, jsonObject.getString("e"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				MyToast.showToast(SureOrderCarActivity.this, "请检查网络连接或稍后再试");
			}
		});
	}

	/**
	 * Only logs and tells the user; the button stays in the pay state so payment can be tried
	 * again.
	 */
	@Override
	public void payFail(String code, String msg) {
		LogUtils.d("pay失败code=" + code + "msg=" + msg);
		MyToast.showToast(getActivity(), "支付失败");
	}

	/**
	 * 订单优惠卷
	 */
	public void cou() {
		// Requests the user's coupons with the user_discount api.
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("uid",
				MyDataUtils.getData(this, "userinfo", "uid", String.class)
						.toString());
		map3.put("api", "user_discount");
		DVolley.post(getActivity(), map3, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// On s equal to 0 the coupons are stored and the order rows are built; on any
				// other status no rows are built and the server's message is shown.
				CouponResult formatResult = request.formatResult(response,
						CouponResult.class);
				if (formatResult.getS() == 0) {
					selfCou = formatResult.data;
					init();
				} else {
					MyToast.showToast(getActivity(), formatResult.e);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Before init runs there is no dialog yet, hence the null check.
				if (dialog != null) {
					dialog.dismiss();
				}
				MyToast.showToast(getActivity(), "请检查网络连接或稍后再试");
			}
		});
	}

}
