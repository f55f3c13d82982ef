/*
 * Shows the cart as a ListView backed by AdapterShopCar: loaddata posts a fixed id string to the
 * shop_cart API, groups the returned products by shop id into ShopAllProduct entries and hands
 * them to the adapter. The select-all checkbox sets the static type to 1, shows either finalPrice
 * or 0, and asks the adapter to check or uncheck everything before refreshing. setPrice keeps
 * select-all ticked only while the shown price equals finalPrice, and the public accessors let
 * code holding this activity reach the checkbox and the price view.
 */
package com.wellatro.lanmall.activity;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.adapter.AdapterShopCar;
import com.wellatro.lanmall.result.ShopAllProduct;
import com.wellatro.lanmall.result.ShopProduct;
import com.wellatro.lanmall.result.ShopProductResult;
import com.wellatro.lanmall.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShopCarActivity extends ActivityBase {

	@ViewInject(R.id.shop_car_lv)
	private ListView listview;
	@ViewInject(R.id.shop_car_all_box)
	private CheckBox box;

	private AdapterShopCar adapterShopCar;

	@ViewInject(R.id.shop_car_price)
	private TextView shop_car_price;
	private ArrayList<ShopAllProduct> endList;
	/**
	 * Sum of all returned product prices, set on each successful load and shown when select-all is
	 * checked.
	 */
	private double finalPrice = 0;

	public CheckBox getBox() {
		return box;
	}

	public TextView getShop_car_price() {
		return shop_car_price;
	}

	public void setShop_car_price(TextView shop_car_price) {
		this.shop_car_price = shop_car_price;
	}

	/**
	 * Ticks select-all only when the price parses to exactly finalPrice; a non-numeric string
	 * makes Double.parseDouble throw.
	 */
	public void setPrice(String price) {
		this.price = price;
		shop_car_price.setText(this.price);
		if (finalPrice != Double.parseDouble(price)) {
			box.setChecked(false);
		}else{
			box.setChecked(true);
		}
	}

	public String getPrice() {
		return price;
	}

	/**
	 * Public and static, so any class can read it; the select-all handler sets it to 1 before the
	 * adapter is told to check or uncheck all.
	 */
	public static int type = 0;

	private String price = "0";

	@Override
	public void initView() {
		setContentView(R.layout.activity_shop_car);
		ViewUtils.inject(this);
		TitleView().setTitle("购物车").isBack(true);
		
		listview.setBackgroundResource(android.R.color.transparent);
		listview.setCacheColorHint(android.R.color.transparent);
		listview.setSelector(android.R.color.transparent);
		listview.setDivider(new ColorDrawable(getResources().getColor(R.color.bg_gray)));
		adapterShopCar = new AdapterShopCar(this);
		listview.setVerticalFadingEdgeEnabled(false);
		listview.setVerticalScrollBarEnabled(false);
		listview.setAdapter(adapterShopCar);
		listview.setDividerHeight(20);

		loaddata();

		box.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.d("box=" + box.isChecked());
				type = 1;
				if (box.isChecked()) {
					shop_car_price.setText(finalPrice + "");
					adapterShopCar.checkAll();
				} else {
					shop_car_price.setText("0");
					adapterShopCar.unCheckAll();
				}
				adapterShopCar.notifyDataSetChanged();

			}
		});
	}

	/**
	 * Posts api=shop_cart with a fixed id list; status 0 fills the adapter, any other status shows
	 * the returned e message, and a network failure shows a fixed message.
	 */
	private void loaddata() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", "shop_cart");
		map.put("ids", "35|33|32|38|40|36");

		DVolley.post(this, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.d("shopcar=" + response.toString());
				ShopProductResult formatResult = request.formatResult(response, ShopProductResult.class);
				if (formatResult.getS() == 0) {
					ArrayList<ShopProduct> shopList = formatResult.data;
					ArrayList<String> mids = new ArrayList<String>();
					// Shop ids keep the order of first appearance, and each becomes one endList
					// entry; an empty data list gives an empty cart.
					if (!shopList.isEmpty()) {
						mids.add(shopList.get(0).mid);
					}
					endList = new ArrayList<ShopAllProduct>();
					for (ShopProduct shopProduct : shopList) {
						if (!mids.contains(shopProduct.mid)) {
							mids.add(shopProduct.mid);
						}
						// Every product's price string is added with Utils.add, so the first shown
						// total covers all products, not only checked ones.
						price = Utils.add(price, shopProduct.price);
					}
					finalPrice = Double.parseDouble(price);
					shop_car_price.setText(price);
					
					ShopAllProduct p = null;
					// Each mid yields one entry whose product list holds that shop's products in
					// response order; p takes its shop fields from the last match.
					for (int i = 0; i < mids.size(); i++) {
						ArrayList<ShopProduct> product = new ArrayList<ShopProduct>();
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
						endList.add(p);
					}
					LogUtils.d(endList.size()+"");
					for (ShopAllProduct shopAllProduct : endList) {
						LogUtils.d("sss="+shopAllProduct.toString());
					}

					// The adapter receives the grouped list in first-seen shop order.
					adapterShopCar.setObjs(endList);
					return;
				}
				showToast(formatResult.e);
				return;
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast("请检查网络连接或稍后再试");
			}
		});
	}

}
