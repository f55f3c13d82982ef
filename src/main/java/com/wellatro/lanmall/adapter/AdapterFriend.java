/*
 * Binds a list of ProDetails posts into item_dynamic rows showing author name and avatar, date,
 * text, and zero, one or several photos. getView first hides the sex icon, photo grid and single
 * image so a recycled row starts blank. It then shows either one ImageView for a single photo or a
 * nested ImageAdapter GridView for more. Each bind builds its own imgsStr list of full photo URLs;
 * the row's click listeners and its ImageAdapter share it, and it is sent as the "list" extra to
 * ActivityShowPhoto. Tapping the avatar opens ShopDynamicActivity for the post's uid.
 */
package com.wellatro.lanmall.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.activity.ActivityBase;
import com.wellatro.lanmall.activity.ActivityShowPhoto;
import com.wellatro.lanmall.activity.ShopDynamicActivity;
import com.wellatro.lanmall.result.Photo;
import com.wellatro.lanmall.result.ProDetails;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.Utils;

import java.util.ArrayList;

public class AdapterFriend extends AdapterBase<ProDetails> {
	/**
	 * Typed as ActivityBase because getView needs its getScreenWidth and its startActivity
	 * overload that takes a class and a bundle.
	 */
	private ActivityBase activity;

	public AdapterFriend(ActivityBase activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when the ListView has no recycled view to offer; otherwise
		// the ViewHolder kept in the tag saves repeated findViewById lookups.
		if (v == null) {
			holder = new ViewHolder();
			v = LinearLayout.inflate(activity, R.layout.item_dynamic, null);
			holder.imageView = (ImageView) v.findViewById(R.id.inspect_talk_icon);
			holder.sex = (ImageView) v.findViewById(R.id.inspect_talk_sex);
			holder.inspect_talk_only_imageview = (ImageView) v.findViewById(R.id.inspect_talk_only_imageview);
			holder.textView_title = (TextView) v.findViewById(R.id.inspect_talk_name);
			holder.data = (TextView) v.findViewById(R.id.inspect_talk_date);
			holder.content = (TextView) v.findViewById(R.id.inspect_talk_content);
			holder.gv = (GridView) v.findViewById(R.id.inspect_talk_gv);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// A recycled row may have shown photos for another post, so every optional view is hidden
		// here and reopened only by the branches below.
		holder.sex.setVisibility(View.GONE);
		final ProDetails entityCommodity = getItem(position);
		holder.gv.setVisibility(View.GONE);
		holder.inspect_talk_only_imageview.setVisibility(View.GONE);
		LogUtils.d("size=" + entityCommodity.img.size());

		// Created fresh on each bind and captured by the listeners below, so a tap sends the URLs
		// of the post this row shows now. entityCommodity.img must be non-null, since its size is
		// read first.
		final ArrayList<String> imgsStr = new ArrayList<String>();

		if (entityCommodity.img.size() != 0) {
			// For one photo no grid adapter runs, so its URL is added to imgsStr directly here.
			if (entityCommodity.img.size() == 1) {
				String im = JApplication.PHOTO_PAHT + entityCommodity.img.get(0).img;
				JApplication.load(im, holder.inspect_talk_only_imageview);
				holder.inspect_talk_only_imageview.setVisibility(View.VISIBLE);
				imgsStr.add(im);
				holder.inspect_talk_only_imageview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, ActivityShowPhoto.class);
						intent.putStringArrayListExtra("list", imgsStr);
						activity.startActivity(intent);
					}
				});
			} else {
				holder.gv.setVisibility(View.VISIBLE);
				ImageAdapter adapter = new ImageAdapter(entityCommodity.img, imgsStr);
				holder.gv.setAdapter(adapter);
				// One row of up to three cells: the cell side is (screen width - 70 dp) / 3, plus
				// 10 dp. For example, a 1080 px screen where 70 dp is 210 px and 10 dp is 30 px
				// gives 290 + 30 = 320 px.
				if (entityCommodity.img.size() <= 3) {
					android.view.ViewGroup.LayoutParams params = holder.gv.getLayoutParams();
					params.height = (activity.getScreenWidth() - Utils.dip2px(activity, 70)) / 3 + Utils.dip2px(activity, 10);
					LogUtils.d("gv高度走=" + params.height);
					holder.gv.setLayoutParams(params);
				} else {
					android.view.ViewGroup.LayoutParams params = holder.gv.getLayoutParams();
					// Four or more photos get twice the one-row height, 640 px in the example
					// above.
					params.height = ((activity.getScreenWidth() - Utils.dip2px(activity, 70)) / 3 + Utils.dip2px(activity, 10)) * 2;
					LogUtils.d("gv高度走=" + params.height);
					holder.gv.setLayoutParams(params);
				}
			}
		}

		// A cs of "2" selects shop_name and s_header; any other value uses the poster's nickname
		// and header. cs must be non-null.
		if (entityCommodity.cs.equals("2")) {
			holder.textView_title.setText(entityCommodity.shop_name);
			String imgUrl = JApplication.PHOTO_PAHT + entityCommodity.s_header;
			JApplication.loadHeader(imgUrl, holder.imageView);
		} else {
			holder.textView_title.setText(entityCommodity.nickname);
			String imgUrl = JApplication.PHOTO_PAHT + entityCommodity.header;
			JApplication.loadHeader(imgUrl, holder.imageView);
		}
		holder.data.setText(Utils.getDate(entityCommodity.dateline));
		holder.content.setText(entityCommodity.content);
		// Set on every bind, even while the grid is hidden; the tapped cell's position becomes the
		// "index" extra next to the URL list.
		holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, ActivityShowPhoto.class);
				intent.putStringArrayListExtra("list", imgsStr);
				intent.putExtra("index", position);
				activity.startActivity(intent);
			}
		});
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The same cs test picks the type extra: 3 when cs is "2", otherwise 1. Both pass
				// the post's uid as userId.
				if (entityCommodity.cs.equals("2")) {
					activity.startActivity(ShopDynamicActivity.class, new JBundle().putInt("type", 3).putString("userId", entityCommodity.uid).get());
				} else {
					activity.startActivity(ShopDynamicActivity.class, new JBundle().putInt("type", 1).putString("userId", entityCommodity.uid).get());
				}
			}
		});
		return v;
	}

	/**
	 * Grid adapter for posts with two or more photos; it fills the row's imgsStr as cells are
	 * drawn rather than up front.
	 */
	class ImageAdapter extends BaseAdapter {
		public class HolderView {
			private ImageView image;
		}

		ArrayList<Photo> imgs;
		ArrayList<String> imgsStr;

		public ImageAdapter(ArrayList<Photo> img, ArrayList<String> imgsStr) {
			this.imgs = img;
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
				convertView = LinearLayout.inflate(activity, R.layout.item_only_imageview, null);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.only_imageview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (HolderView) convertView.getTag();
			}
			String im = JApplication.PHOTO_PAHT + imgs.get(position).img;
			JApplication.load(im, viewHolder.image);
			// contains() stops a cell that is drawn again on relayout from adding its URL twice,
			// so each URL appears once, in first-draw order.
			if (!imgsStr.contains(im)) {
				imgsStr.add(im);
			}
			android.view.ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
			// Square-ish cells use the grid's per-row height minus its 10 dp allowance, e.g. 290
			// px in the 1080 px example.
			params.height = (activity.getScreenWidth() - Utils.dip2px(activity, 70)) / 3;
			LogUtils.d("gv高度走=" + params.height);
			viewHolder.image.setLayoutParams(params);
			return convertView;
		}

	}

	/**
	 * Holds a row's child views in its tag so a recycled row can be rebound without searching the
	 * hierarchy.
	 */
	private class ViewHolder {
		public ImageView imageView, sex, inspect_talk_only_imageview;
		public TextView textView_title, data, content;
		public GridView gv;
	}
}
