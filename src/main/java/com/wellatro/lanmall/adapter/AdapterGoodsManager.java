/*
 * Binds Product items to recycled item_good_manager rows through a ViewHolder. It fills the image,
 * name, price, sales, stock, postage and date, and attaches preview and edit click handlers for
 * that row's product id.
 */
package com.wellatro.lanmall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.activity.ActivityBase;
import com.wellatro.lanmall.activity.AddGoodsActivity;
import com.wellatro.lanmall.activity.ProductDetailsActivity;
import com.wellatro.lanmall.result.Product;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.Utils;

/**
 * The merchant's own goods. Preview opens the product page; edit opens AddGoodsActivity in edit
 * mode for request code 1, which OnlyListViewActivity reloads on.
 */
public class AdapterGoodsManager extends AdapterBase<Product> {

	/**
	 * Kept as an ActivityBase rather than a Context because the click handlers need its
	 * startActivity and startActivityForResult helpers that take a Class and a Bundle.
	 */
	private ActivityBase activity;

	public AdapterGoodsManager(ActivityBase activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Child lookups happen only when a row is inflated; recycled rows reach the same views
		// through the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LinearLayout.inflate(activity, R.layout.item_good_manager, null);
			vh.img = (ImageView) convertView.findViewById(R.id.good_manager_img);
			vh.name = (TextView) convertView.findViewById(R.id.good_manager_name);
			vh.price = (TextView) convertView.findViewById(R.id.good_manager_price);
			vh.sales = (TextView) convertView.findViewById(R.id.good_manager_sales);
			vh.inventory = (TextView) convertView.findViewById(R.id.good_manager_inventory);
			vh.postage = (TextView) convertView.findViewById(R.id.good_manager_postage);
			vh.date = (TextView) convertView.findViewById(R.id.good_manager_date);
			vh.preview = convertView.findViewById(R.id.good_manager_preview_lin);
			vh.edit = convertView.findViewById(R.id.good_manager_edit_lin);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// final so that the click listeners below capture this row's product.
		final Product p = getItem(position);
		JApplication.load(JApplication.PHOTO_PAHT + p.img, vh.img);
		vh.name.setText(p.name);
		vh.price.setText("￥" + p.price);
		vh.sales.setText("销量 " + p.sales);
		vh.inventory.setText("库存 " + p.inventory);
		// Empty or "0" postage shows 包邮; "8" shows 运费 8.
		vh.postage.setText(p.postage.equals("") || p.postage.equals("0") ? "包邮" : "运费 " + p.postage);
		vh.date.setText(Utils.getDate(p.dateline));
		// Replaced on every bind, so a recycled row acts on the product it now shows.
		vh.preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(ProductDetailsActivity.class, new JBundle().putString("id", p.id).get());
			}
		});
		vh.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The call goes through the activity rather than the adapter, so the result
				// reaches the activity's onActivityResult.
				activity.startActivityForResult(AddGoodsActivity.class, new JBundle().putInt("type", 1).putString("id", p.id).get(), 1);
			}
		});
		return convertView;
	}

	/**
	 * The child views of one inflated row, stored as that row's tag.
	 */
	private class ViewHolder {
		public ImageView img;
		public TextView name, price, sales, inventory, postage, date;
		public View preview, edit;
	}
}
