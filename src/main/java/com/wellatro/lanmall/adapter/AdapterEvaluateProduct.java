/*
 * Binds purchased products to item_evaluate_listview rows where each product gets a star rating
 * and a text review. What the user types and rates is written straight into that Product's content
 * and score, so the input lives in the Product objects, not in the recycled views. Every row shows
 * the same date passed to the constructor. Each ViewHolder keeps its current TextWatcher so a
 * recycled row can drop the previous product's watcher before binding the next.
 */
package com.wellatro.lanmall.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.result.Product;
import com.wellatro.lanmall.util.MyToast;
import com.wellatro.lanmall.util.Utils;

public class AdapterEvaluateProduct extends AdapterBase<Product> {

	private int itemWidth = 0;
	private String date;

	@SuppressWarnings("deprecation")
	public AdapterEvaluateProduct(Activity activity, String date) {
		super(activity);
		this.date = date;
	}

	/**
	 * Stores half of the screen width less what dip2px returns for 30: 1080 and 90 give (1080 -
	 * 90) / 2 = 495.
	 */
	public void setItemWidth(int screenWidth) {
		this.itemWidth = (screenWidth - Utils.dip2px(activity, 30)) / 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(activity,
					R.layout.item_evaluate_listview, null);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.sure_order_img);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.sure_order_date);
			viewHolder.count = (TextView) convertView
					.findViewById(R.id.sure_order_count);
			viewHolder.textView_price = (TextView) convertView
					.findViewById(R.id.sure_order_price);
			viewHolder.textView_title = (TextView) convertView
					.findViewById(R.id.sure_order_name);
			viewHolder.rb = (RatingBar) convertView
					.findViewById(R.id.sure_order_rb);
			viewHolder.et = (EditText) convertView
					.findViewById(R.id.sure_order_et);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Product entityCommodity = getItem(position);

		String url = JApplication.PHOTO_PAHT + entityCommodity.img;
		viewHolder.imageView.setTag(url);
		// The placeholder colour goes in first so a recycled row does not show the previous
		// product's image while the new one loads.
		viewHolder.imageView.setImageResource(R.color.dividerE1E1E1);
		JApplication.load(url, viewHolder.imageView);
		viewHolder.textView_title.setText(entityCommodity.name);
		final EditText e = viewHolder.et;
		final RatingBar r = viewHolder.rb;
		// A recycled row drops the watcher of the product it showed before and shows this product's
		// text and stars. Each text change copies the whole field into content, so content always
		// holds the latest text.
		viewHolder.et.removeTextChangedListener(viewHolder.watcher);
		// Clearing the rating listener before setRating stops the previous product's listener from
		// firing on this programmatic change and overwriting that product's score.
		viewHolder.rb.setOnRatingBarChangeListener(null);
		// The text is set before the new watcher is added, so binding itself never writes into
		// content.
		viewHolder.et.setText(entityCommodity.content);
		// A score of 8 shows as 4 stars.
		viewHolder.rb.setRating(entityCommodity.score / 2f);
		viewHolder.et.addTextChangedListener(viewHolder.watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				entityCommodity.content = e.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		viewHolder.rb
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// A rating of 3.5 shows "3.5分" and stores 7; the int cast drops any
						// fraction.
						MyToast.showToast(activity, r.getRating() + "分");
						// the stored score is on a 10-point scale
						entityCommodity.score = (int) (r.getRating() * 2);
					}
				});
		viewHolder.textView_price.setText("￥" + entityCommodity.price);
		viewHolder.count.setText("购买数量：x" + entityCommodity.num);
		viewHolder.date.setText(date);
		return convertView;
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView textView_title;
		public RatingBar rb;
		public EditText et;
		/**
		 * The watcher last attached to et, kept so the next bind can remove it.
		 */
		public TextWatcher watcher;
		public TextView textView_price;
		public TextView count;
		public TextView date;
	}

}
