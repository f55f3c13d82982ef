/*
 * Lists coupons, one row each. A row's background depends on the coupon's is_y value, and the row
 * shows the coupon's dates, threshold, amount and counts. Tapping a row's tv view opens a confirm
 * dialog through toShowDialog, and confirming calls del. del posts the delete request, then
 * removes the coupon from the list held by AdapterBase through getObjs and redraws the rows.
 */
package com.wellatro.lanmall.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.result.Coupon;
import com.wellatro.lanmall.util.MyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterManagerCoupon extends AdapterBase<Coupon> {

	/**
	 * Kept so the adapter can inflate rows and the dialog, show toasts and act as the Volley
	 * request context.
	 */
	private Activity activity;

	public AdapterManagerCoupon(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	@Override public View getView(final int position, View convertView, ViewGroup parent) {
		Coupon entityCommodity;
		ViewHolder vh;
		// Rows are recycled: a fresh row looks up its views once and stores them in its tag, and a
		// reused row reads them back from the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LinearLayout.inflate(activity,
					R.layout.item_new_coupon, null);
			vh.textView_title=(TextView) convertView.findViewById(R.id.new_coupon_name);
			vh.data=(TextView) convertView.findViewById(R.id.new_coupon_date);
			vh.price=(TextView) convertView.findViewById(R.id.new_coupon_price);
			vh.tv=(TextView) convertView.findViewById(R.id.new_coupon_tv);
			vh.limit=(TextView) convertView.findViewById(R.id.new_coupon_limit);
			vh.already=(TextView) convertView.findViewById(R.id.new_coupon_already);
			vh.use=(TextView) convertView.findViewById(R.id.new_coupon_use);
			vh.coupon_bg=(LinearLayout) convertView.findViewById(R.id.coupon_bg);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		entityCommodity = getItem(position);
		// Only is_y equal to "2" gets the gray background, and every other value gets the normal
		// one. Both branches set a background, so a recycled row never keeps the previous coupon's
		// look. is_y must not be null, since equals is called on it.
		if (entityCommodity.is_y.equals("2")) {
			vh.coupon_bg.setBackgroundResource(R.drawable.add_new_coupon_gray);
		}else {
			vh.coupon_bg.setBackgroundResource(R.drawable.add_new_coupon);
		}
		vh.data.setText(entityCommodity.begin_date+"-"+entityCommodity.end_date);
		vh.textView_title.setText("满"+entityCommodity.full+"元可用");
		vh.price.setText(entityCommodity.money);
		vh.limit.setText(entityCommodity.limit);
		vh.already.setText(entityCommodity.already_get);
		vh.use.setText(entityCommodity.already_use);
		// A new listener is set on every bind, so a recycled row deletes the coupon it now shows
		// rather than the one it was built for.
		vh.tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toShowDialog(entityCommodity);
			}
		});
		return convertView;
	}
	
	/**
	 * Nothing is deleted here. Only the sure button calls del, after dismissing the dialog. The
	 * cancel button, or a touch outside the dialog, just closes it.
	 */
	public void toShowDialog(final Coupon entityCommodity) {
		View contentView = activity.getLayoutInflater().inflate(
				R.layout.dialog_cancel, null);
		final Dialog dialog = new Dialog(activity,
				R.style.tramsparamentwindow);
		TextView textView=(TextView) contentView.findViewById(R.id.dialog_alert_content);
		textView.setText("亲，您确定要删除优惠卷么？");
		contentView.findViewById(R.id.dialog_out_cancel).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		contentView.findViewById(R.id.dialog_out_sure).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						del(entityCommodity);
					}
				});
		// The content is laid out full width and wrap height inside the dialog window.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		dialog.setContentView(contentView, params);
		dialog.getWindow().setWindowAnimations(R.style.main_munu_animation);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	

	/**
	 * Sends api=del_discount with the coupon id. Status "0" drops that coupon from the local list,
	 * wherever it now is, and redraws. Any other status shows the server text under "e". A
	 * response that is not JSON is only logged.
	 */
	private void del(final Coupon entityCommodity) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("api", "del_discount");
		map.put("id", entityCommodity.id);
		DVolley.post(activity, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getString("s").equals("0")) {
						MyToast.showToast(activity, "删除成功");
						// remove matches by object equality on the same Coupon instance captured
						// at click time, so it still finds the item if the list was reordered.
						getObjs().remove(entityCommodity);
						notifyDataSetChanged();
					} else {
						MyToast.showToast(activity, jsonObject.getString("e"));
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
	/**
	 * Holds the row's looked-up views so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		public TextView textView_title,data,price,tv,limit,already,use;
		public LinearLayout coupon_bg;
	}
	
}
