package com.wellatro.lanmall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.activity.ShopCarActivity;
import com.wellatro.lanmall.result.ShopAllProduct;
import com.wellatro.lanmall.result.ShopProduct;
import com.wellatro.lanmall.util.Utils;

import java.util.HashMap;

/**
 * Keeps one selection map, shared by every instance and made afresh by each, for a list of
 * ShopAllProduct rows.
 */
public class AdapterShopCar extends AdapterBase<ShopAllProduct>
{
	/**是否选中*/
    public static HashMap<Integer, Boolean> isSelected;
	private ShopCarActivity activity;

	public AdapterShopCar(ShopCarActivity activity)
	{
		super(activity);
		this.activity = activity;
		isSelected = new HashMap<Integer, Boolean>();
	}
	
	/**
	 * One shop a row: its box (every shop starts checked; its products follow it) and its products
	 * listed by AdapterShopCarLv. Ticking a shop box recomputes the total of the checked shops.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder vh;
		if (convertView == null)
		{
			vh = new ViewHolder();
			convertView = LinearLayout.inflate(activity, R.layout.item_shop_car, null);
			vh.imageView = (ImageView) convertView.findViewById(R.id.shop_car_img);
			vh.textView_title = (TextView) convertView.findViewById(R.id.shop_car_shopname);
			vh.box = (CheckBox) convertView.findViewById(R.id.shop_car_box);
			vh.lv = new ListView(activity);
			((LinearLayout) convertView.findViewById(R.id.shop_car_goods_lin)).addView(vh.lv);
			convertView.setTag(vh);
		} else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		ShopAllProduct shop = getItem(position);
		if (!isSelected.containsKey(position))
		{
			isSelected.put(position, true);
		}
		vh.box.setChecked(isSelected.get(position));
		for (ShopProduct p : shop.product)
		{
			p.isChecked = isSelected.get(position);
		}
		vh.textView_title.setText(shop.shop_name);
		if (!shop.s_header.equals(""))
		{
			JApplication.load(JApplication.PHOTO_PAHT + shop.s_header, vh.imageView);
		}
		AdapterShopCarLv goods = new AdapterShopCarLv(activity);
		goods.setObjs(shop.product);
		vh.lv.setAdapter(goods);
		Utils.setListViewHeightBasedOnChildren(vh.lv);
		vh.box.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				isSelected.put(position, vh.box.isChecked());
				String price = "0";
				for (int i = 0; i < getCount(); i++)
				{
					for (ShopProduct p : getItem(i).product)
					{
						if (!Boolean.FALSE.equals(isSelected.get(i)))
						{
							price = Utils.add(price, p.price);
						}
					}
				}
				activity.setPrice(price);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public void checkAll()
	{
		// Only positions 0 to size-1 are written, and entries beyond the current size keep their
		// old values.
		for (int i = 0; i < getObjs().size(); i++)
		{
			isSelected.put(i, true);
		}
	}

	public void unCheckAll()
	{
		for (int i = 0; i < getObjs().size(); i++)
		{
			isSelected.put(i, false);
		}
	}

	private class ViewHolder
	{
		public TextView textView_title;
		public ImageView imageView;
		public ListView lv;
		public CheckBox box;
	}
}
