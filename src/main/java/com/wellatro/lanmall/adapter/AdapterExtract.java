/*
 * Binds withdrawal records to item_extract_money rows: the apply date from dateline, the amount
 * after a ¥ sign, and a status line that shows either the in-review text in a highlight colour or
 * the processing date from dateline_s in a plain colour.
 */
package com.wellatro.lanmall.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.lanmall.R;
import com.wellatro.lanmall.result.Product;
import com.wellatro.lanmall.util.Utils;

public class AdapterExtract extends AdapterBase<Product> {

	@SuppressWarnings("deprecation")
	public AdapterExtract(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(activity,
					R.layout.item_extract_money, null);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.extract_money_apply_date);
			viewHolder.textView_price = (TextView) convertView
					.findViewById(R.id.extract_money_price);
			viewHolder.textView_title = (TextView) convertView
					.findViewById(R.id.extract_money_suc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Product entityCommodity = getItem(position);
		// a processing date of "0" means the withdrawal is still under review
		if (entityCommodity.dateline_s.equals("0")) {
			viewHolder.textView_title.setText("提现审核中...");
			viewHolder.textView_title.setTextColor(activity.getResources()
					.getColor(R.color.colorff3f77));
		} else {
			viewHolder.textView_title.setText(Utils
					.getDate(entityCommodity.dateline_s));
			viewHolder.textView_title.setTextColor(activity.getResources()
					.getColor(R.color.color545454));
		}
		// Concatenating with "" turns money into text, whatever its type.
		String m = entityCommodity.money + "";
		viewHolder.textView_price.setText("￥" + m);
		viewHolder.date.setText(Utils.getDate(entityCommodity.dateline));
		return convertView;
	}

	private class ViewHolder {
		public TextView textView_title;
		public TextView date;
		public TextView textView_price;
	}

}
