/*
 * Renders products as grid cells with a square image, name and price. The square size comes from a
 * width set before the cells are built.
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

public class AdapterProduct extends AdapterBase<Product> {
	private int itemWidth = 0;
	
	public AdapterProduct(Activity activity) {
		super(activity);
	}
	
	/**
	 * Must be called before the first getView. The size is applied only when a cell is inflated,
	 * so recycled cells keep the size they were built with, and a zero width gives a zero-sized
	 * image. If dip2px returns 90 for 30 dp, a 1080 px screen gives (1080 - 90) / 2 = 495 px.
	 */
	public void setItemWidth(int screenWidth) {
		itemWidth = (screenWidth - Utils.dip2px(activity, 30)) / 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(activity, R.layout.row_product, null);

			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview_product);
			viewHolder.cx      = (ImageView) convertView.findViewById(R.id.imageview_cx_product);
			viewHolder.full_sub  = (TextView) convertView.findViewById(R.id.textview_product_full_sub);
			viewHolder.textView_price = (TextView) convertView.findViewById(R.id.textview_product_price);
			viewHolder.textView_title = (TextView) convertView.findViewById(R.id.textview_product_title);
			ViewGroup.LayoutParams layoutParams = viewHolder.imageView.getLayoutParams();
			layoutParams.width = itemWidth;
			layoutParams.height = itemWidth;
			viewHolder.imageView.setLayoutParams(layoutParams);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}	
		
		Product entityCommodity = getItem(position);
		
		String imgUrl = JApplication.PHOTO_PAHT + entityCommodity.img;
		viewHolder.imageView.setTag(imgUrl);
		// Replaces whatever image a recycled cell showed before the new load starts.
		viewHolder.imageView.setImageResource(activity.getResources().getColor(R.color.dividerE1E1E1));
		JApplication.load(imgUrl, viewHolder.imageView);

		viewHolder.textView_title.setText(entityCommodity.name);

		// Concatenating with "" turns the price into text whatever its type, and the yuan sign is
		// then prefixed.
		String price = entityCommodity.price + "";
		
		viewHolder.textView_price.setText("￥" + price);
		
		return convertView;
	}
	
	private class ViewHolder{
		public TextView textView_title, textView_price, full_sub;
		public ImageView imageView, cx;
		
	}
}
