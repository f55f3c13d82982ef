package com.wellatro.lanmall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.lanmall.activity.ShopCarActivity;
import com.wellatro.lanmall.result.ShopAllProduct;

import java.util.HashMap;

/**
 * Keeps one selection map, shared by every instance, for a list of ShopAllProduct rows.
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
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return convertView;
	}

	public void checkAll()
	{
		// isSelected must already be assigned here. Only positions 0 to size-1 are written, and
		// entries beyond the current size keep their old values.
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
