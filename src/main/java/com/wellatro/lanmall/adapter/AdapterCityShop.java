/*
 * Binds a list of strings to recycled item_pop_shop_lv rows, one TextView each, and colours the
 * row whose position equals po.
 */
package com.wellatro.lanmall.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.lanmall.R;

import java.util.ArrayList;

/**
 * Rows of text for FragmentShop's city and sort popups; the row given to setPo is shown in the
 * accent colour (-1: none).
 */
public class AdapterCityShop extends BaseAdapter {
	private Activity activity;
	private ArrayList<String> items;
	/**
	 * -1 matches no position, so every row gets the normal colour until setPo is called.
	 */
	private int po = -1;

	public AdapterCityShop(Activity activity, ArrayList<String> items) {
		this.activity = activity;
		this.items = items;
	}

	/**
	 * Only stores the position; rows already on screen keep their colour until they are bound
	 * again.
	 */
	public void setPo(int po) {
		this.po = po;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LinearLayout.inflate(activity, R.layout.item_pop_shop_lv, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.pop_shop_lv_tv);
		tv.setText(items.get(position));
		// The colour is set on every bind because a recycled row still carries the colour of the
		// row it showed before.
		tv.setTextColor(activity.getResources().getColor(position == po ? R.color.colorff3f77 : R.color.color545454));
		return convertView;
	}
}
