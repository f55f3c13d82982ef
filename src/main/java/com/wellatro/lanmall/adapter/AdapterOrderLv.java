/*
 * Renders the products of one order as rows with image, name, price and quantity. A date line
 * appears only when the owning adapter passed a non-empty date.
 */
package com.wellatro.lanmall.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.result.Product;
import com.wellatro.lanmall.util.Utils;

public class AdapterOrderLv extends AdapterBase<Product> {
	private int itemWidth = 0;
	/**
	 * Shared by every row of this adapter. AdapterOrder passes the order's formatted date, and
	 * AdapterOrderManager passes an empty string to hide it.
	 */
	private String date;
	
	public AdapterOrderLv(Activity activity, String date) {
		super(activity);
		this.date = date;
	}
	
	public void setItemWidth(int screenWidth) {
		itemWidth = (screenWidth - Utils.dip2px(activity, 30)) / 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(activity, R.layout.item_sure_order, null);

			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.sure_order_img);
			viewHolder.date      = (TextView) convertView.findViewById(R.id.sure_order_date);
			viewHolder.count     = (TextView) convertView.findViewById(R.id.sure_order_count);
			viewHolder.textView_price = (TextView) convertView.findViewById(R.id.sure_order_price);
			viewHolder.textView_title = (TextView) convertView.findViewById(R.id.sure_order_name);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}	
		
		Product entityCommodity = getItem(position);
		
		String imgUrl = JApplication.PHOTO_PAHT + entityCommodity.img;
		// The placeholder colour is set before loading so a recycled row does not keep showing the
		// previous product's image while the new one loads.
		viewHolder.imageView.setTag(imgUrl);
		viewHolder.imageView.setImageResource(R.color.dividerE1E1E1);
		JApplication.load(imgUrl, viewHolder.imageView);

		viewHolder.textView_title.setText(entityCommodity.name);
		viewHolder.textView_price.setText("￥" + entityCommodity.price);
		// For example, a num of 3 shows the quantity label followed by "x3".
		viewHolder.count.setText("购买数量：x" + entityCommodity.num);
		
		if (date.equals("")) {
			viewHolder.date.setVisibility(View.GONE);
		} else {
			viewHolder.date.setVisibility(View.VISIBLE);
			viewHolder.date.setText(date);
		}
		
		
		return convertView;
	}
	
	private class ViewHolder {
		public TextView textView_title, textView_price, date, count;
		public ImageView imageView;		
	}
}
