/*
 * Renders a list of orders: each row shows the shop, the total and a nested list of the order's
 * products, plus one action button whose label is chosen from the order state. That label is read
 * back to route clicks. Pay goes through the Alipay class and then reports the payment to the
 * server. Confirm receipt posts to the server, and evaluate opens the evaluation screen. When the
 * server answers with s equal to 0, the order is removed from the adapter's list and the list is
 * refreshed.
 */
package com.wellatro.lanmall.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.util.LogUtils;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.activity.EvaluateActivity;
import com.wellatro.lanmall.activity.MyOrderActivity;
import com.wellatro.lanmall.activity.OrderInfoActivity;
import com.wellatro.lanmall.activity.ShopDetailsActivity;
import com.wellatro.lanmall.result.OrderProduct;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.MyToast;
import com.wellatro.lanmall.util.Utils;
import com.wellatro.lanmall.zhifubao.Alipay;
import com.wellatro.lanmall.zhifubao.OnPayResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterOrder extends AdapterBase<OrderProduct> {
	private MyOrderActivity activity;
	private int itemWidth = 0;
	/**
	 * Replaced on every pay click by a helper bound to that click's order.
	 */
	private Alipay alipay;

	public AdapterOrder(MyOrderActivity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * If dip2px returns 90 for 30 dp, a 1080 px screen gives (1080 - 90) / 2 = 495 px per column.
	 */
	public void setItemWidth(int screenWidth) {
		itemWidth = (screenWidth - Utils.dip2px(activity, 30)) / 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		// Child views are looked up once and cached in the tag. Recycled rows skip inflation, so
		// every value below is set again on each call.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout
					.inflate(activity, R.layout.item_myorder, null);

			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.my_order_img);
			viewHolder.lv = (ListView) convertView
					.findViewById(R.id.my_order_lv);
			viewHolder.textView_price = (TextView) convertView
					.findViewById(R.id.my_order_price);
			viewHolder.textView_title = (TextView) convertView
					.findViewById(R.id.my_order_name);
			viewHolder.tv = (TextView) convertView
					.findViewById(R.id.my_order_tv);
			viewHolder.state = (TextView) convertView
					.findViewById(R.id.my_order_state);
			viewHolder.my_order_lin = (LinearLayout) convertView
					.findViewById(R.id.my_order_lin);
			viewHolder.my_order_shop_info_lin = (LinearLayout) convertView
					.findViewById(R.id.my_order_shop_info_lin);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final OrderProduct entityCommodity = getItem(position);
		if (entityCommodity.s_header != null
				&& !entityCommodity.s_header.equals("")) {
			String imgUrl = JApplication.PHOTO_PAHT
					+ entityCommodity.s_header;
			JApplication.load(imgUrl, viewHolder.imageView);
		}

		// A new product adapter is built on every bind, carrying this order's formatted date for
		// each product row.
		AdapterOrderLv adapterOrderLv = new AdapterOrderLv(activity,
				Utils.getDate(entityCommodity.dateline));
		adapterOrderLv.setObjs(entityCommodity.product);
		viewHolder.lv.setAdapter(adapterOrderLv);
		Utils.setListViewHeightBasedOnChildren(viewHolder.lv);

		viewHolder.textView_title.setText(entityCommodity.shop_name);

		// Every branch sets both texts so a recycled row keeps no label from an earlier order.
		// State 1 offers pay, 2 shows waiting for shipment with no button, 3 offers confirm
		// receipt, 4 offers evaluate, and anything else is blank.
		if (entityCommodity.state.equals("1")) {
			viewHolder.tv.setText("立即付款");
			viewHolder.tv.setVisibility(View.VISIBLE);
			viewHolder.state.setText("");
		} else if (entityCommodity.state.equals("2")) {
			viewHolder.tv.setVisibility(View.GONE);
			viewHolder.tv.setText("");
			viewHolder.state.setText("等待卖家发货");
		} else if (entityCommodity.state.equals("3")) {
			viewHolder.tv.setText("确认收货");
			viewHolder.tv.setVisibility(View.VISIBLE);
			viewHolder.state.setText("卖家已发货");
		} else if (entityCommodity.state.equals("4")) {
			viewHolder.tv.setText("立即评价");
			viewHolder.tv.setVisibility(View.VISIBLE);
			viewHolder.state.setText("交易完成");
			// An evaluated order keeps a visible button whose label matches none of the click
			// branches below.
			if (entityCommodity.is_e.equals("1")) {
				viewHolder.tv.setText("已经评价");
			}
		} else {
			viewHolder.tv.setVisibility(View.GONE);
			viewHolder.tv.setText("");
			viewHolder.state.setText("");
		}

		// The button text decides what the click handlers below do
		final String tvStr = viewHolder.tv.getText().toString();

		viewHolder.textView_price.setText(entityCommodity.total_price);

		// Reattached on every bind, so it acts on the order and label captured in this call.
		viewHolder.tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (tvStr.equals("立即付款")) {
					// Only a successful payment posts the payment record. A failed one logs the
					// code and message and shows a toast.
					alipay = new Alipay(activity, new OnPayResult() {
						@Override
						public void payOk() {
							Map<String, String> map = new HashMap<String, String>();
							map.put("api", "payment");
							map.put("order_sn", entityCommodity.order_sn);
							// The member id is the "uid" stored under "userinfo", turned into text
							// by concatenation.
							map.put("mid",
									MyDataUtils.getData(activity,
											"userinfo",
											"uid", String.class) + "");
							map.put("total_price", entityCommodity.total_price);

							DVolley.post(activity, map, new Response.Listener<String>() {

										@Override
										public void onResponse(
												String response) {
											try {
												JSONObject jsonObject = new JSONObject(
														response);
												// An s of 0 means success; otherwise the server's
												// "e" message is shown. A body that isn't JSON or
												// lacks these keys only prints a stack trace.
												int s = jsonObject.getInt("s");
												if (s == 0) {
													MyToast.showToast(activity,
															"付款成功");
													// List.remove(Object) removes the order itself, not
													// an index, so the right row goes even if rows
													// shifted since binding.
													getObjs().remove(entityCommodity);
													notifyDataSetChanged();
												} else {
													MyToast.showToast(activity,
															jsonObject.getString("e"));
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(
												VolleyError error) {
											MyToast.showToast(activity,
													"请检查网络连接或稍后再试");
										}
									});
						}

						@Override
						public void payFail(String code, String msg) {
							LogUtils.d("pay失败code=" + code + "msg=" + msg);
							MyToast.showToast(activity, "支付失败");
						}
					});
					LogUtils.d("我的订单sn=" + entityCommodity.order_sn);
					alipay.pay(entityCommodity.order_sn, entityCommodity.order_sn,
							entityCommodity.total_price, entityCommodity.order_sn);
				} else if (tvStr.equals("确认收货")) {
					sureGoods(entityCommodity);
				} else if (tvStr.equals("立即评价")) {
					Intent intent1 = new Intent(activity, EvaluateActivity.class);
					intent1.putExtra("orderProduct", entityCommodity);
					activity.startActivity(intent1);
				}
			}
		});

		// Tapping a product opens the order details with the whole order and the button label as
		// "type". No button means an empty type, and the evaluated label opens nothing.
		viewHolder.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position2, long id) {

				if (tvStr.equals("立即付款")) {
					// position is the outer row, so the order is passed, not the tapped product;
					// position2 is not read.
					activity.startActivity(OrderInfoActivity.class,
							new JBundle()
									.putSerializable("orderProduct",
											getItem(position))
									.putString("type", "立即付款").get());
				} else if (tvStr.equals("")) {
					activity.startActivity(OrderInfoActivity.class,
							new JBundle()
									.putSerializable("orderProduct",
											getItem(position))
									.putString("type", "").get());
				} else if (tvStr.equals("确认收货")) {
					activity.startActivity(OrderInfoActivity.class,
							new JBundle()
									.putSerializable("orderProduct",
											getItem(position))
									.putString("type", "确认收货").get());
				} else if (tvStr.equals("立即评价")) {
					activity.startActivity(OrderInfoActivity.class,
							new JBundle()
									.putSerializable("orderProduct",
											getItem(position))
									.putString("type", "立即评价").get());
				}
			}
		});

		viewHolder.my_order_shop_info_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the shop page for the order's mid with type 1.
				activity.startActivity(ShopDetailsActivity.class, new JBundle().putString("mid", entityCommodity.mid).
						putInt("type", 1).get());
			}
		});
		return convertView;
	}

	/**
	 * Posts a "confirm" request for the order number; on s equal to 0 it shows a toast and removes
	 * the order. Other s values, unparsable bodies and network errors show the user nothing.
	 */
	protected void sureGoods(final OrderProduct entityCommodity) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", "confirm");
		map.put("order_sn", entityCommodity.order_sn);
		DVolley.post(activity, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int s = jsonObject.getInt("s");
					if (s == 0) {
						MyToast.showToast(activity, "确认收货成功");
						getObjs().remove(entityCommodity);
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	private class ViewHolder {
		public TextView textView_title, textView_price, state;
		public ImageView imageView;
		public ListView lv;
		public TextView tv;
		public LinearLayout my_order_lin;
		//商铺信息布局
		public LinearLayout my_order_shop_info_lin;
	}
}
