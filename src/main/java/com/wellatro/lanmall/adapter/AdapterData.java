/*
 * Binds ProDetails entries to item_dynamic rows of a feed shown in MainActivity: author icon, name
 * and avatar, date, text and an optional address line. A fresh row looks up its children once into
 * a ViewHolder kept as the row's tag, and later binds of a recycled row reuse it. What the title
 * and avatar show, and which ShopDynamicActivity mode an avatar tap opens, depend on whether the
 * entry's cs marks a shop post. The file also holds a height helper and an inner adapter for a
 * three-column photo grid.
 */
package com.wellatro.lanmall.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.activity.MainActivity;
import com.wellatro.lanmall.activity.ShopDynamicActivity;
import com.wellatro.lanmall.result.Photo;
import com.wellatro.lanmall.result.ProDetails;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.Utils;

import java.util.ArrayList;

public class AdapterData extends AdapterBase<ProDetails> {

	/**
	 * Context for inflating rows and for starting ShopDynamicActivity; typed as MainActivity
	 * because its startActivity(Class, Bundle) is called on avatar taps.
	 */
	private MainActivity activity;

	@SuppressWarnings("deprecation")
	public AdapterData(MainActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a fresh row inflates the layout and runs findViewById; the holder is stored as the
		// row's tag so a recycled row reuses the same child views.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(activity, R.layout.item_dynamic,
					null);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.inspect_talk_icon);
			viewHolder.sex = (ImageView) convertView
					.findViewById(R.id.inspect_talk_sex);
			viewHolder.inspect_talk_only_imageview = (ImageView) convertView
					.findViewById(R.id.inspect_talk_only_imageview);
			viewHolder.textView_title = (TextView) convertView
					.findViewById(R.id.inspect_talk_name);
			viewHolder.data = (TextView) convertView
					.findViewById(R.id.inspect_talk_date);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.inspect_talk_content);
			viewHolder.dynamic_address = (TextView) convertView
					.findViewById(R.id.dynamic_address);
			viewHolder.gv = (GridView) convertView
					.findViewById(R.id.inspect_talk_gv);
			viewHolder.dynamic_address_lin = (LinearLayout) convertView
					.findViewById(R.id.dynamic_address_lin);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ProDetails entityCommodity = getItem(position);

		// Sex codes "1" and "2" pick the man and woman icons; sex must not be null.
		if (entityCommodity.sex.equals("1")) {
			viewHolder.sex.setImageResource(R.drawable.icon_man);
		} else if (entityCommodity.sex.equals("2")) {
			viewHolder.sex.setImageResource(R.drawable.icon_woman);
		}

		// Both photo views are hidden on every bind, so no row shows them.
		viewHolder.gv.setVisibility(View.GONE);
		viewHolder.inspect_talk_only_imageview.setVisibility(View.GONE);
		String url;
		// cs equal to "2" marks a shop post, so the title and avatar come from shop_name and
		// s_header instead of nickname and header; cs must not be null.
		if (entityCommodity.cs.equals("2")) {
			viewHolder.textView_title.setText(entityCommodity.shop_name);
			url = JApplication.PHOTO_PAHT + entityCommodity.s_header;
			JApplication.loadHeader(url, viewHolder.imageView);
		} else {
			viewHolder.textView_title.setText(entityCommodity.nickname);
			url = JApplication.PHOTO_PAHT + entityCommodity.header;
			JApplication.loadHeader(url, viewHolder.imageView);
		}

		viewHolder.data.setText(Utils.getDate(entityCommodity.dateline));
		viewHolder.content.setText(entityCommodity.content);

		// The address line shows only when site is non-empty. site must not be null.
		if (!entityCommodity.site.equals("")) {
			viewHolder.dynamic_address_lin.setVisibility(View.VISIBLE);
			viewHolder.dynamic_address.setText(entityCommodity.site);
		} else viewHolder.dynamic_address_lin.setVisibility(View.GONE);
		// A new listener is set on each bind so a tap acts on the entry now at this position, not
		// the one the recycled row showed before; shop posts open type 3, others type 1, both
		// passing uid as userId.
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (entityCommodity.cs.equals("2")) {
					activity.startActivity(ShopDynamicActivity.class,
							new JBundle().putInt("type", 3)
									.putString("userId", entityCommodity.uid)
									.get());
				} else {
					activity.startActivity(ShopDynamicActivity.class,
							new JBundle().putInt("type", 1)
									.putString("userId", entityCommodity.uid)
									.get());
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public ImageView imageView;
		public ImageView inspect_talk_only_imageview;
		public ImageView sex;
		public TextView textView_title;
		public TextView data;
		public TextView content;
		public TextView dynamic_address;
		public GridView gv;
		public LinearLayout dynamic_address_lin;
	}

	/**
	 * 动态设置GridView的高度<br>
	 * 
	 * @param gridView
	 */
	private void setGridViewHeight2(GridView gridView) {
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;

			// Row count is the item count divided by three, rounded up: 7 items give 7 / 3 = 2
			// with remainder 1, so 3 rows.
			int number = listAdapter.getCount() / 3;
			if (listAdapter.getCount() % 3 != 0) {
				number++;
			}

			// Only the first number items are measured, one per row, with an unspecified measure
			// spec, and their heights are summed as the row heights.
			for (int i = 0; i < number; i++) {
				View listItem = listAdapter.getView(i, null, gridView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
				Log.v("banana", "gv每个子项目的高度="
						+ listItem.getMeasuredHeight());
			}

			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			int b = Utils.dip2px(activity, 10.0F);
			// Top padding, plus one gap b per row and one more, plus the rows: 3 rows of 100 px
			// with b = 30 and no padding give 30 * 4 + 300 = 420 px.
			params.height = gridView.getPaddingTop() + b
					* ((number) + 1) + totalHeight;
			Log.v("banana", "gv高度走=" + params.height);
			gridView.setLayoutParams(params);
		}
	}

	/**
	 * Feeds a three-column grid from a list of Photo entries, with the position doubling as the
	 * item id.
	 */
	class ImageAdapter extends BaseAdapter {
		ArrayList<Photo> imgs;

		public ImageAdapter(ArrayList<Photo> img) {
			this.imgs = img;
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
				viewHolder.i = (ImageView) convertView
						.findViewById(R.id.only_imageview);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (HolderView) convertView.getTag();
			}
			JApplication.load(JApplication.PHOTO_PAHT + imgs.get(position).img, viewHolder.i);
			ViewGroup.LayoutParams params = viewHolder.i.getLayoutParams();
			// Each image is a third of the screen width less what dip2px returns for 70: a 1080 px
			// screen and 210 give (1080 - 210) / 3 = 290 px.
			params.height = (activity.getScreenWidth() - Utils
					.dip2px(activity, 70.0F)) / 3;
			LogUtils.d("gv高度走=" + params.height);
			viewHolder.i.setLayoutParams(params);
			return convertView;
		}

		public class HolderView {
			private ImageView i;
		}
	}

}
