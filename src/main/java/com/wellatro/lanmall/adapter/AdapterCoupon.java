/*
 * Lists coupons and lets the user claim one. Each row shows the validity dates, the minimum spend
 * and the amount, on a background that turns gray when is_y is "2". The third constructor argument
 * picks the mode: "我的" hides the claim view and titles each row with the coupon's own shop name,
 * while any other value uses the shop name passed in. Tapping the claim view posts get_discount
 * with the user uid and the coupon id, then shows the server's result as a toast.
 */
package com.wellatro.lanmall.adapter;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.result.Coupon;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.MyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterCoupon extends AdapterBase<Coupon> {

	private Activity activity;
	
	/**
	 * type is compared with "我的" in getView; shop_name is the row title in every other mode.
	 */
	private String shop_name,type;

	public AdapterCoupon(Activity activity,String shop_name,String s) {
		super(activity);
		this.activity = activity;
		this.shop_name = shop_name;
		type = s;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LinearLayout.inflate(activity, R.layout.item_coupon, null);
			vh.textView_title = (TextView) convertView.findViewById(R.id.coupon_title);
			vh.data  = (TextView) convertView.findViewById(R.id.coupon_date);
			vh.price = (TextView) convertView.findViewById(R.id.coupon_price);
			vh.full = (TextView) convertView.findViewById(R.id.coupon_full);
			vh.tv = (TextView) convertView.findViewById(R.id.coupon_tv);
			vh.coupon_bg = (LinearLayout) convertView.findViewById(R.id.coupon_bg);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final Coupon entityCommodity = getItem(position);
		// Only "2" selects the gray background; every other value, empty included, gets the normal
		// one.
		if(entityCommodity.is_y.equals("2")){
			vh.coupon_bg.setBackgroundResource(R.drawable.icon_coupon_gray);
		}else{
			vh.coupon_bg.setBackgroundResource(R.drawable.icon_coupon);
		}
		vh.textView_title.setText(shop_name);
		if(type.equals("我的")){
			vh.tv.setVisibility(View.GONE);
			// In "我的" mode this overwrites the title set just above with the coupon's own
			// shop_name.
			vh.textView_title.setText(entityCommodity.shop_name);
		}
		vh.data.setText("有效期："+entityCommodity.begin_date+"-"+entityCommodity.end_date);
		// For full = "100" this reads 满100元可用.
		vh.full.setText("满"+entityCommodity.full+"元可用");
		vh.price.setText(entityCommodity.money);
		vh.tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<>();
				params.put("api", "get_discount");
				// toString() throws NullPointerException when no uid is stored.
				params.put("uid", MyDataUtils.getData(activity, "userinfo", "uid", String.class).toString());
				params.put("did", entityCommodity.id);
				DVolley.post(activity, params, new Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// s is compared as text: "0" means claimed, and anything else shows
							// the server's message from e.
							if(jsonObject.getString("s").equals("0")){
								MyToast.showToast(activity, "领取成功");
							}else{
								MyToast.showToast(activity, jsonObject.getString("e"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Network errors show a failure toast; JSON parse errors are only printed.
						MyToast.showToast(activity, "领取失败");
					}
				});
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public TextView textView_title,tv;
		public TextView price,data,full;
		public LinearLayout coupon_bg;
	}

}
