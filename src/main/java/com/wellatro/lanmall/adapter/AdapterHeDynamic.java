/*
 * Lists one author's posts in item_dynamic rows; the name and header passed to the constructor
 * appear on every row in place of per-post author fields. Each bind hides the optional views, then
 * shows either a single photo or a GridView filled by the nested ImageAdapter. A fresh imgsStr URL
 * list per row is shared by that adapter and the click listeners, which pass it to
 * ActivityShowPhoto. Unlike a per-post feed, tapping the avatar starts nothing.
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
import com.wellatro.lanmall.result.Photo;
import com.wellatro.lanmall.result.ProDetails;
import com.wellatro.lanmall.util.Utils;

import java.util.ArrayList;

public class AdapterHeDynamic extends AdapterBase<ProDetails> {
	private ActivityBase activity;
	/**
	 * Set once in the constructor and used unchanged for every row's title and avatar.
	 */
	private String nameStr, header;

	public AdapterHeDynamic(ActivityBase activity, String nameStr, String header) {
		super(activity);
		this.activity = activity;
		this.nameStr = nameStr;
		this.header = header;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is supplied; otherwise its ViewHolder comes
		// back from the tag.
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
		// Hiding every optional view before binding clears photos that a recycled row showed for
		// another post.
		holder.sex.setVisibility(View.GONE);
		ProDetails entityCommodity = getItem(position);
		holder.gv.setVisibility(View.GONE);
		holder.inspect_talk_only_imageview.setVisibility(View.GONE);

		// New on each bind and captured by the listeners, so taps send this post's URLs. img must
		// be non-null because its size is read first.
		final ArrayList<String> imgsStr = new ArrayList<String>();

		if (entityCommodity.img.size() != 0) {
			// A single photo bypasses the grid adapter, so its URL is added to imgsStr by hand.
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
				// Up to three photos fit one row: (screen width - 70 dp) / 3 + 10 dp. For example,
				// 1080 px, with 70 dp as 210 px and 10 dp as 30 px, gives 320 px.
				if (entityCommodity.img.size() <= 3) {
					android.view.ViewGroup.LayoutParams params = holder.gv.getLayoutParams();
					params.height = (activity.getScreenWidth() - Utils.dip2px(activity, 70)) / 3 + Utils.dip2px(activity, 10);
					LogUtils.d("gv高度走=" + params.height);
					holder.gv.setLayoutParams(params);
				} else {
					android.view.ViewGroup.LayoutParams params = holder.gv.getLayoutParams();
					// Four or more photos get twice the one-row height, 640 px in the same
					// example.
					params.height = ((activity.getScreenWidth() - Utils.dip2px(activity, 70)) / 3 + Utils.dip2px(activity, 10)) * 2;
					LogUtils.d("gv高度走=" + params.height);
					holder.gv.setLayoutParams(params);
				}
			}
		}
		holder.textView_title.setText(nameStr);
		// header must be non-null; an empty header skips the avatar load.
		if (!header.equals("")) {
			String imgUrl = JApplication.PHOTO_PAHT + header;
			JApplication.load(imgUrl, holder.imageView);
		}
		holder.data.setText(Utils.getDate(entityCommodity.dateline));
		holder.content.setText(entityCommodity.content);
		// The tapped cell's position goes out as "index" together with the URL list gathered so
		// far.
		holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, ActivityShowPhoto.class);
				intent.putStringArrayListExtra("list", imgsStr);
				intent.putExtra("index", position);
				activity.startActivity(intent);
			}
		});
		return v;
	}

	/**
	 * Feeds the photo grid for posts with two or more images and appends each cell's URL to the
	 * shared imgsStr when that cell is drawn.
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
			// contains() stops a cell redrawn on relayout from adding its URL twice, so each URL
			// appears once in first-draw order.
			if (!imgsStr.contains(im)) {
				imgsStr.add(im);
			}
			android.view.ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
			// Uses the same one-third-of-(width - 70 dp) side as the grid height calculation,
			// without its 10 dp allowance.
			params.height = (activity.getScreenWidth() - Utils.dip2px(activity, 70)) / 3;
			LogUtils.d("gv高度走=" + params.height);
			viewHolder.image.setLayoutParams(params);
			return convertView;
		}

	}

	/**
	 * Caches the row's child views in its tag for rebinding recycled rows.
	 */
	private class ViewHolder {
		public ImageView imageView, sex, inspect_talk_only_imageview;
		public TextView textView_title, data, content;
		public GridView gv;
	}
}
