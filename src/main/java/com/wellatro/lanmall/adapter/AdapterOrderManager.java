/*
 * Renders orders as rows headed by name, total, order number and formatted date, each with a
 * nested product list that hides per-product dates. Tapping a product opens the order details with
 * a type label picked from the order state, one for each of states 1 to 5; other states open
 * nothing. A "confirm" request helper removes an order by its index once the server answers with s
 * equal to 0.
 */
package com.wellatro.lanmall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.activity.ActivityBase;
import com.wellatro.lanmall.activity.OrderInfoActivity;
import com.wellatro.lanmall.result.OrderProduct;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.MyToast;
import com.wellatro.lanmall.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterOrderManager extends AdapterBase<OrderProduct> {
	private ActivityBase activity;
	
	public AdapterOrderManager(ActivityBase activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(activity, R.layout.item_order_manager, null);

			viewHolder.lv    = (ListView) convertView.findViewById(R.id.order_manager_lv);
			viewHolder.textView_price  = (TextView) convertView.findViewById(R.id.order_manager_price);
			viewHolder.name  = (TextView) convertView.findViewById(R.id.order_manager_name);
			viewHolder.date  = (TextView) convertView.findViewById(R.id.order_manager_date);
			viewHolder.sn    = (TextView) convertView.findViewById(R.id.order_manager_sn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}	
		
		final OrderProduct entityCommodity = getItem(position);
		// The empty date makes AdapterOrderLv hide its date line, because this row already shows
		// the date in its own header.
		AdapterOrderLv adapterOrderLv = new AdapterOrderLv(activity, "");
		adapterOrderLv.setObjs(entityCommodity.product);
		viewHolder.lv.setAdapter(adapterOrderLv);
		Utils.setListViewHeightBasedOnChildren(viewHolder.lv);	

		viewHolder.name.setText(entityCommodity.s_name);
		viewHolder.textView_price.setText(entityCommodity.total_price);
		viewHolder.sn.setText(entityCommodity.order_sn);
		viewHolder.date.setText(Utils.getDate(entityCommodity.dateline));
					
		// position here is the outer row captured by the closure. The tapped product's index posit
		// is not read, so every product in a row opens the same order.
		viewHolder.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int posit, long id) {
	
				// The order is fetched again at click time, so it is whatever sits at this index
				// when the tap happens.
				OrderProduct op = getItem(position);
				if (op.state.equals("1")) {
                  activity.startActivity(OrderInfoActivity.class, new JBundle().putSerializable("orderProduct", op)
                		  .putString("type", "待付款订单").get());
				} else if (op.state.equals("2")) {
		          activity.startActivity(OrderInfoActivity.class, new JBundle().putSerializable("orderProduct", op)
	            		  .putString("type", "待发货订单").get());
				} else if (op.state.equals("3")) {
			          activity.startActivity(OrderInfoActivity.class, new JBundle().putSerializable("orderProduct", op)
		            		  .putString("type", "已发货订单").get());
				} else if (op.state.equals("4")) {
			          activity.startActivity(OrderInfoActivity.class, new JBundle().putSerializable("orderProduct", op)
		            		  .putString("type", "已完成订单").get());
				} else if (op.state.equals("5")) {
			          activity.startActivity(OrderInfoActivity.class, new JBundle().putSerializable("orderProduct", op)
		            		  .putString("type", "已关闭订单").get());
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Unlike AdapterOrder.sureGoods, this removes by index through List.remove(int), so the list
	 * must still hold the same order at that index when the reply arrives. Other s values,
	 * unparsable bodies and network errors leave the list unchanged and show no message.
	 */
	protected void sureGoods(final OrderProduct entityCommodity, final int position) {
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
						getObjs().remove(position);
						notifyDataSetChanged();
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {}
		});
	}
	
	/**
	 * Child views are found once at inflation and reused for recycled rows.
	 */
	private class ViewHolder{
		public TextView name, textView_price, date, sn;
		public ListView lv;
	}
}
