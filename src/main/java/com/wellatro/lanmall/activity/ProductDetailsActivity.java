/*
 * Shows one product, wiring the back, cart and add-to-cart buttons at once and then starting two
 * independent requests that may finish in either order. loadData fetches commodity_detail, fills
 * the page through showPro, and then requests the shop's coupons, since those need the shop's mid.
 * Until that detail arrives the shop, buy and chat views have no click listeners. loadEvaluate
 * fetches the reviews, fills the newest-review block and publishes the list to the static
 * evaluateProList for the all-reviews screen. couponText is shared between the coupon reply and
 * the shop click.
 */
package com.wellatro.lanmall.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.result.Coupon;
import com.wellatro.lanmall.result.CouponResult;
import com.wellatro.lanmall.result.EvaluateProduct;
import com.wellatro.lanmall.result.EvaluateProductResult;
import com.wellatro.lanmall.result.ProDetails;
import com.wellatro.lanmall.result.ProDetailsResult;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One product (extra "id", a String): photos, price, sales, postage, the shop, reviews and
 * description, with add to cart, buy now and chat with the shop.
 */
public class ProductDetailsActivity extends ActivityBase {
	/** Reviews of the product shown last; OnlyListViewActivity's 全部评价 lists them. */
	public static ArrayList<EvaluateProduct> evaluateProList = new ArrayList<EvaluateProduct>();

	@ViewInject(R.id.viewPager)
	private ViewPager viewPager;
	@ViewInject(R.id.viewGroup)
	private LinearLayout viewGroup;
	@ViewInject(R.id.product_details_title)
	private TextView title;
	@ViewInject(R.id.product_details_price)
	private TextView price;
	@ViewInject(R.id.product_details_conut)
	private TextView sales;
	@ViewInject(R.id.product_details_postage)
	private TextView postage;
	@ViewInject(R.id.product_details_privilege_lin)
	private LinearLayout privilege_lin;
	@ViewInject(R.id.product_details_privilege)
	private TextView privilege;
	@ViewInject(R.id.product_details_shop_details_lin)
	private LinearLayout shop_lin;
	@ViewInject(R.id.product_details_header)
	private ImageView header;
	@ViewInject(R.id.product_details_name)
	private TextView shopName;
	@ViewInject(R.id.product_details_star)
	private RatingBar star;
	@ViewInject(R.id.product_details_to_all_talk)
	private TextView toAllTalk;
	@ViewInject(R.id.product_details_evaluate_2)
	private LinearLayout evaluate_lin;
	@ViewInject(R.id.product_details_evaluate_img)
	private ImageView evaluate_img;
	@ViewInject(R.id.product_details_evaluate_name)
	private TextView evaluate_name;
	@ViewInject(R.id.product_details_evaluate_star)
	private RatingBar evaluate_star;
	@ViewInject(R.id.product_details_evaluate_data)
	private TextView evaluate_data;
	@ViewInject(R.id.product_details_evaluate_content)
	private TextView evaluate_content;
	@ViewInject(R.id.product_details_describe)
	private TextView describe;
	@ViewInject(R.id.product_details_talk_lin)
	private TextView talk;
	@ViewInject(R.id.product_details_add)
	private TextView add;
	@ViewInject(R.id.product_details_buy)
	private TextView buy;

	/**
	 * The product id from the extras; it is sent as-is to both APIs and to the cart.
	 */
	private String id;
	/**
	 * Null until commodity_detail succeeds; it is later passed whole to ShopDetailsActivity and
	 * SureOrderActivity.
	 */
	private ProDetails pro;
	/** The shop's coupons as ShopDetailsActivity shows them; "" when it has none. */
	private String couponText = "";
	/**
	 * This page's own review list, kept so the 全部评价 click can publish it again.
	 */
	private ArrayList<EvaluateProduct> evaluates;

	@Override
	public void initView() {
		setContentView(R.layout.activity_product_details);
		ViewUtils.inject(this);
		id = getString("id");
		findViewById(R.id.product_details_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.product_details_car).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ShopCar2Activity.class);
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.addToShopCar(getActivity(), id);
				// The toast is shown right after the call without checking any result.
				showToast("已加入购物车");
			}
		});
		loadData();
		loadEvaluate();
	}

	/** commodity_detail; the shop, buy and chat actions work once it has arrived. */
	private void loadData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", "commodity_detail");
		map.put("id", id);
		DVolley.post(getActivity(), map, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				ProDetailsResult result = request.formatResult(s, ProDetailsResult.class);
				// A non-zero status shows the server's "e" message and leaves the page unfilled.
				if (result.getS() != 0) {
					showToast(result.e);
					return;
				}
				pro = result.data;
				// img may be absent from the reply; an empty list gives a pager with no pages and
				// no dots.
				if (pro.img == null) {
					pro.img = new ArrayList<>();
				}
				showPro();
				// Coupons are keyed by pro.mid, so they can only be requested once the detail has
				// arrived.
				loadCoupon();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				showToast("请检查网络连接或稍后再试");
			}
		});
	}

	private void showPro() {
		title.setText(pro.name);
		price.setText("￥" + pro.price);
		// An empty sales value shows 0. Postage that is empty or "0" shows 包邮, otherwise the
		// amount itself.
		sales.setText("销量 " + (pro.sales.equals("") ? "0" : pro.sales));
		postage.setText("运费：" + (pro.postage.equals("") || pro.postage.equals("0") ? "包邮" : pro.postage));
		describe.setText(pro.describe);
		shopName.setText(pro.shop_name);
		if (!pro.s_header.equals("")) {
			JApplication.load(JApplication.PHOTO_PAHT + pro.s_header, header);
		}
		if (!pro.total_score.equals("")) {
			// The score is halved for the rating bar: "9" gives 4.5 stars.
			star.setRating(Float.parseFloat(pro.total_score) / 2);
		}
		showPhotos();
		shop_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// couponText is read at click time. It holds the coupons if loadCoupon has already
				// finished, else "".
				startActivity(ShopDetailsActivity.class, new JBundle().putInt("type", 0)
						.putSerializable("pro", pro).putString("stringBuilder", couponText).get());
			}
		});
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(SureOrderActivity.class, new JBundle().putSerializable("pro", pro).get());
			}
		});
		talk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shop's mid is the chat user id; shop_name becomes the chat title and the
				// toNick sent with each message.
				startActivity(ChatActivity.class, new JBundle().putString("userId", pro.mid).putString("name", pro.shop_name).get());
			}
		});
	}

	/** The photos in the pager, one dot per photo under it. */
	private void showPhotos() {
		final ArrayList<ImageView> views = new ArrayList<ImageView>();
		final ArrayList<View> dots = new ArrayList<View>();
		// Dots are 6 dp square with 3 dp margins on each side; at density 2 that is 12 px with 6
		// px margins.
		int size = Utils.dip2px(this, 6);
		for (int i = 0; i < pro.img.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			JApplication.load(JApplication.PHOTO_PAHT + pro.img.get(i).img, iv);
			views.add(iv);
			View dot = new View(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			viewGroup.addView(dot, lp);
			dots.add(dot);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page reuses one prebuilt ImageView, added on instantiate and removed on
				// destroy, so each photo's load is started only once.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		ViewPager.SimpleOnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dots.size(); i++) {
					dots.get(i).setBackgroundColor(getResources().getColor(i == position ? R.color.colorff3f77 : R.color.white));
				}
			}
		};
		viewPager.addOnPageChangeListener(listener);
		// Called by hand to colour the first page's dot before any swipe, with dot 0 highlighted
		// and the rest white. With no photos the loop does nothing.
		listener.onPageSelected(0);
	}

	/** The shop's first 10 coupons, the same request and text as ShopDetailsActivity's. */
	private void loadCoupon() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mid", pro.mid);
		map.put("api", "merchant_discount_list");
		// Only page 1 with 10 coupons is asked for, so a shop with more shows just these.
		map.put("pageIndex", "1");
		map.put("displayNumber", "10");
		DVolley.post(getActivity(), map, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				CouponResult result = request.formatResult(s, CouponResult.class);
				// An error status, no coupons or a failed request leave the privilege row as laid
				// out and couponText empty.
				if (result.getS() == 0 && result.data != null && result.data.size() != 0) {
					StringBuilder stringBuilder = new StringBuilder("小店优惠卷：");
					for (Coupon coupon : result.data) {
						// Each coupon adds "满full减money,", so full 100 and money 10 give
						// "满100减10,", and the last comma is kept.
						stringBuilder.append("满" + coupon.full + "减" + coupon.money + ",");
					}
					couponText = stringBuilder.toString();
					privilege.setText(couponText);
					privilege_lin.setVisibility(View.VISIBLE);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		});
	}

	/** commodity_evaluate: every review of the product; the newest is shown here. */
	private void loadEvaluate() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", "commodity_evaluate");
		map.put("id", id);
		DVolley.post(getActivity(), map, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				EvaluateProductResult result = request.formatResult(s, EvaluateProductResult.class);
				// On an error or an empty list the review block stays as laid out, and
				// evaluateProList keeps whatever an earlier page set.
				if (result.getS() != 0 || result.data == null || result.data.size() == 0) {
					return;
				}
				evaluates = result.data;
				// Published as soon as the reviews arrive; the click below publishes them again in
				// case another page replaced them.
				evaluateProList = evaluates;
				EvaluateProduct e = evaluates.get(0);
				toAllTalk.setText("全部评价(" + evaluates.size() + ") >");
				toAllTalk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Another product page may have replaced the static list since this one loaded.
						evaluateProList = evaluates;
						startActivity(OnlyListViewActivity.class, new JBundle().putString("type", "全部评价").get());
					}
				});
				evaluate_lin.setVisibility(View.VISIBLE);
				JApplication.load(JApplication.PHOTO_PAHT + e.header, evaluate_img);
				evaluate_name.setText(e.nickname);
				// An empty score leaves the rating bar at its default; otherwise it is halved like
				// the shop score.
				if (!e.score.equals("")) {
					evaluate_star.setRating(Float.parseFloat(e.score) / 2);
				}
				evaluate_data.setText(Utils.getDate(e.dateline));
				evaluate_content.setText(e.content);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		});
	}
}
