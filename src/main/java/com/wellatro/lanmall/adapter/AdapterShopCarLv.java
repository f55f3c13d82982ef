/*
 * Shows one shop's products as rows with image, name, price and a check box. Each row's box ends
 * up following the product's isChecked flag, which AdapterShopCar sets from its shop's box before
 * handing the list here. The static isSelected map is shared by every instance of this adapter, is
 * created on the first getView call, and is read again by checkAll and unCheckAll.
 */
package com.wellatro.lanmall.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.result.ShopProduct;

import java.util.HashMap;

public class AdapterShopCarLv extends AdapterBase<ShopProduct>
{
	/**是否选中*/
    public static HashMap<Integer, Boolean> isSelected;
	private Activity activity;

	public AdapterShopCarLv(Activity activity)
	{
		super(activity);
		this.activity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
	     // The map is built only while it is null, so its size comes from the first list that
	     // draws. For example, a first list of 3 products fills keys 0 to 2, and a later list of 5
	     // finds keys 3 and 4 missing unless checkAll or unCheckAll added them.
	     if (isSelected == null) {
	            isSelected = new HashMap<Integer, Boolean>();
	            for(int i=0;i<getObjs().size();i++){
	            	isSelected.put(i, true);
	            }
	        }
		ViewHolder vh;
		if (convertView == null)
		{
			vh = new ViewHolder();
			convertView = LinearLayout.inflate(activity,
					R.layout.item_shop_car_listview, null);
			vh.imageView = (ImageView) convertView
					.findViewById(R.id.shop_car_lv_img);
			vh.count = (TextView) convertView
					.findViewById(R.id.shop_car_lv_count);
			vh.textView_price = (TextView) convertView
					.findViewById(R.id.shop_car_lv_price);
			vh.textView_title = (TextView) convertView
					.findViewById(R.id.shop_car_lv_name);
			vh.miuns = (ImageView) convertView
					.findViewById(R.id.shop_car_lv_miuns);
			vh.add = (ImageView) convertView
					.findViewById(R.id.shop_car_lv_add);
			vh.box=(CheckBox)convertView.findViewById(R.id.shop_car_lv_box);
			convertView.setTag(vh);
		} else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		
		ShopProduct entityCommodity = getItem(position);
		String imgUrl = JApplication.PHOTO_PAHT
				+ entityCommodity.img;
		if (!entityCommodity.img.equals(""))
		{
			JApplication.load(imgUrl, vh.imageView);
		}
		vh.textView_title.setText(entityCommodity.name);
		vh.textView_price.setText(entityCommodity.price);
        LogUtils.d("size="+isSelected.size()+"po="+position);
        // The bound keeps get from returning null for a missing key, which setChecked could not
        // unbox to a boolean.
        if(position<isSelected.size()){
       	 vh.box.setChecked(isSelected.get(position));
        	vh.box.setTag(Integer.valueOf(position));
        }
       
         // This runs after the map value is applied, so the product's own isChecked flag is what
         // the box finally shows.
         if(entityCommodity.isChecked){
        	 vh.box.setChecked(true);
         }else{
        	 vh.box.setChecked(false);
         }
        vh.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			  
			  @Override
			  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			  }
			 });
		return convertView;
	}

	/**
	 * Needs getView to have run once, because the map is created there. It writes keys 0 to size-1
	 * in the map that all instances share.
	 */
	public void checkAll()
	{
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
		public TextView count, textView_title, textView_price;
		public ImageView imageView, miuns, add;
		public CheckBox box;
	}
	
	
	
}
