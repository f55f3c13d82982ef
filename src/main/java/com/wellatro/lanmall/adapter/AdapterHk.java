/*
 * Binds each ProDetails entry to a recycled item_dynamic_hk row in MainActivity's list, and caches
 * the row's child views in a ViewHolder stored in the row's tag. getView picks one of three photo
 * layouts by image count: no photo, one large image, or a nested GridView fed by ImageAdapter. The
 * row and its ImageAdapter share one list of full photo URLs, which the click listeners pass to
 * ActivityShowPhoto. Rows whose cs is "2" show the shop name and shop header and open
 * ShopDynamicActivity with type 3; all other rows show the poster and use type 1.
 */
package com.wellatro.lanmall.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.activity.ActivityShowPhoto;
import com.wellatro.lanmall.activity.MainActivity;
import com.wellatro.lanmall.activity.ShopDynamicActivity;
import com.wellatro.lanmall.result.Photo;
import com.wellatro.lanmall.result.ProDetails;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.Utils;

import java.util.ArrayList;

public class AdapterHk extends AdapterBase<ProDetails> {
	
	/**
	 * Kept as MainActivity rather than a plain Context because getView needs its getScreenWidth
	 * and its startActivity overload that takes a class and a bundle.
	 */
	private MainActivity activity;

	public AdapterHk(MainActivity mainActivity) {
		super(mainActivity);
		this.activity = mainActivity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when the list has none to recycle, so findViewById runs once per
		// row and later binds read the views from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(activity,
					R.layout.item_dynamic_hk, null);

			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.inspect_talk_icon);
			viewHolder.sex = (ImageView) convertView
					.findViewById(R.id.inspect_talk_sex);
			viewHolder.inspect_talk_only_imageview = (ImageView) convertView
					.findViewById(R.id.inspect_talk_only_imageview);

			viewHolder.textView_title = (TextView) convertView
					.findViewById(R.id.inspect_talk_name);
			viewHolder.textView_hk_title = (TextView) convertView
					.findViewById(R.id.inspect_talk_hk_name);
			viewHolder.data = (TextView) convertView
					.findViewById(R.id.inspect_talk_date);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.inspect_talk_content);
			viewHolder.dynamic_address = (TextView) convertView
					.findViewById(R.id.dynamic_hk_address);

			viewHolder.gv = (GridView) convertView
					.findViewById(R.id.inspect_talk_gv);
			viewHolder.dynamic_address_lin = (LinearLayout) convertView
					.findViewById(R.id.dynamic_hk_address_lin);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ProDetails entityCommodity = getItem(position);

		// Only the codes "1" and "2" set an icon; any other value leaves the sex image unchanged
		// here.
		if (entityCommodity.sex.equals("1")) {
			viewHolder.sex.setImageResource(R.drawable.icon_man);
		} else if (entityCommodity.sex.equals("2")) {
			viewHolder.sex.setImageResource(R.drawable.icon_woman);
		}

		// Both photo views are hidden first because a recycled row may still show the layout of
		// the entry it held before; at most one branch below shows one again.
		viewHolder.gv.setVisibility(View.GONE);
		viewHolder.inspect_talk_only_imageview.setVisibility(View.GONE);

		LogUtils.d("size=" + entityCommodity.img.size());
		// A new list is made on every bind and captured by this bind's listeners, so each list
		// holds URLs for this entry only and a recycled row never opens another entry's photos.
		final ArrayList<String> imgsStr = new ArrayList<String>();
		if (entityCommodity.img.size() != 0) {

			// With one image, its URL goes into the list at once. With two or more, the list stays
			// empty here and ImageAdapter adds each URL as its cell is bound.
			if (entityCommodity.img.size() == 1) {

				String im = JApplication.PHOTO_PAHT
						+ entityCommodity.img.get(0).img;
				JApplication.load(im, viewHolder.inspect_talk_only_imageview);

				viewHolder.inspect_talk_only_imageview.setVisibility(View.VISIBLE);
				imgsStr.add(im);
				viewHolder.inspect_talk_only_imageview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, ActivityShowPhoto.class);
						intent.putStringArrayListExtra("list", imgsStr);
						activity.startActivity(intent);
					}
				});

			} else {
				viewHolder.gv.setVisibility(View.VISIBLE);
				ImageAdapter imageAdapter = new ImageAdapter(entityCommodity.img, imgsStr);
				viewHolder.gv.setAdapter(imageAdapter);
				// The grid height is computed rather than measured: one row for up to three images
				// and two rows for any count above three. A cell side is (screen width -
				// dip2px(70)) / 3, and each row adds dip2px(10). For example, with screen width
				// 1080, dip2px(70) = 210 and dip2px(10) = 30, a cell is 290, one row is 320 and
				// four images give 640.
				if (entityCommodity.img.size() <= 3) {
					ViewGroup.LayoutParams params = viewHolder.gv.getLayoutParams();
					params.height = ( activity.getScreenWidth() - Utils.dip2px(activity, 70) ) / 3 + Utils.dip2px(activity, 10);
					LogUtils.d("gv高度走=" + params.height);
					viewHolder.gv.setLayoutParams(params);
				} else {
					ViewGroup.LayoutParams params = viewHolder.gv.getLayoutParams();
					params.height = ((activity.getScreenWidth() - Utils.dip2px(activity, 70)) / 3 + Utils.dip2px(activity, 10)) * 2;
					LogUtils.d("gv高度走=" + params.height);
					viewHolder.gv.setLayoutParams(params);
				}
			}
		}

		if(entityCommodity.cs.equals("2")){
			viewHolder.textView_title.setText(entityCommodity.shop_name);
			String imgUrl = JApplication.PHOTO_PAHT	+ entityCommodity.s_header;
			JApplication.loadHeader(imgUrl, viewHolder.imageView);
		}else{
			viewHolder.textView_title.setText(entityCommodity.nickname);
			String imgUrl = JApplication.PHOTO_PAHT	+ entityCommodity.header;
			JApplication.loadHeader(imgUrl, viewHolder.imageView);
		}

		viewHolder.data.setText(Utils.getDate(entityCommodity.dateline));
		viewHolder.content.setText(entityCommodity.content);
        viewHolder.dynamic_address.setText(entityCommodity.site);
        viewHolder.textView_hk_title.setText(entityCommodity.title);
		
		// Visibility is set in both branches because a recycled row may have hidden or shown the
		// address row for its previous entry.
		if(entityCommodity.site.equals("")){
			viewHolder.dynamic_address_lin.setVisibility(View.GONE);
		} else {
			viewHolder.dynamic_address_lin.setVisibility(View.VISIBLE);
		}

		// Set on every bind, even when the grid is hidden, and replaces the previous entry's
		// listener. The tapped position is sent as "index" into the shared list, which
		// ImageAdapter fills in the order cells are bound.
		viewHolder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity, ActivityShowPhoto.class);
				intent.putStringArrayListExtra("list", imgsStr);
				intent.putExtra("index", position);
				activity.startActivity(intent);
			}
		});
		
		// The avatar opens the page for the entry's uid, with type 3 for shop rows and 1 for all
		// others, matching the name and header choice above.
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(entityCommodity.cs.equals("2")){
					activity.startActivity(ShopDynamicActivity.class, new JBundle().putInt("type", 3).putString("userId", entityCommodity.uid).get());
				}else{
					activity.startActivity(ShopDynamicActivity.class, new JBundle().putInt("type", 1).putString("userId", entityCommodity.uid).get());
				}
			}
		});

		return convertView;
	}
	
	private void setGridViewHeight2(GridView gridView) {
		ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter != null) { 
            int totalHeight = 0; 
            int count = listAdapter.getCount() / 3;
            if(listAdapter.getCount() % 3 != 0){
            	count++;
            }
            for (int i = 0; i < count; i++) { 
                View listItem = listAdapter.getView(i, null, gridView); 
                listItem.measure(0, 0); 
                totalHeight += listItem.getMeasuredHeight();
                Log.v("banana", "gv每个子项目的高度="+listItem.getMeasuredHeight());
            }
            ViewGroup.LayoutParams params = gridView.getLayoutParams(); 
            params.height = totalHeight + (count+1)*Utils.dip2px(activity, 10) + gridView.getPaddingTop(); 
            Log.v("banana", "gv高度走="+params.height);
            gridView.setLayoutParams(params); 
        }
	}

	/**
	 * Feeds the nested grid with one item_only_imageview cell per Photo. Each cell loads
	 * PHOTO_PAHT plus its path and records that URL in the list it shares with the outer row.
	 */
	class ImageAdapter extends BaseAdapter {

		ArrayList<Photo> imgs;
		ArrayList<String> imgsStr;

		public ImageAdapter(ArrayList<Photo> img, ArrayList<String> imgsStr) {
			super();
			imgs = img;
			this.imgsStr = imgsStr;
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {
			return imgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView viewHolder;
			if (convertView == null) {
				viewHolder = new HolderView();
				convertView = LinearLayout.inflate(activity,
						R.layout.item_only_imageview, null);

				viewHolder.i = (ImageView) convertView.findViewById(R.id.only_imageview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (HolderView) convertView.getTag();
			}

			String im = JApplication.PHOTO_PAHT	+ imgs.get(position).img;

			JApplication.load(im, viewHolder.i);
			// The contains check stops repeat entries when the grid binds the same cell more than
			// once.
			if(!imgsStr.contains(im)){
				imgsStr.add(im);
			}
			ViewGroup.LayoutParams params = viewHolder.i.getLayoutParams();
			// Cell height uses the same third-of-width formula as the outer grid height, which
			// adds dip2px(10) per row on top of this value.
			params.height = ( activity.getScreenWidth() - Utils.dip2px(activity, 70) ) / 3;
			LogUtils.d("gv高度走=" + params.height);
			viewHolder.i.setLayoutParams(params);
			return convertView;
		}

		public class HolderView {
			private ImageView i;
		}

	}

	private class ViewHolder {
		public ImageView imageView;
		public ImageView sex;
		public TextView textView_title;
		public TextView data;
		public TextView dynamic_address;
		public TextView content;
		public GridView gv;
		public LinearLayout dynamic_address_lin;
		public ImageView inspect_talk_only_imageview;
		public TextView textView_hk_title;
	}

}
