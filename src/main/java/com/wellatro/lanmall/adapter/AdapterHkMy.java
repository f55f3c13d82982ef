/*
 * Binds ProDetails entries to item_dynamic_hk rows in an OnlyListViewActivity, and shows the name
 * and header passed to the constructor on every row in place of fields from each entry. Photos
 * follow a three-way scheme: no photo, one large image, or a nested grid fed by ImageAdapter, with
 * one URL list per row passed to ActivityShowPhoto. Every row also shows a delete button. A tap on
 * it opens toShowDialog, whose confirm calls del, and del posts the request through DVolley. When
 * the server reports success, del removes the entry from the adapter's list and redraws it.
 */
package com.wellatro.lanmall.adapter;

import android.app.Dialog;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.util.LogUtils;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.activity.ActivityShowPhoto;
import com.wellatro.lanmall.activity.OnlyListViewActivity;
import com.wellatro.lanmall.result.Photo;
import com.wellatro.lanmall.result.ProDetails;
import com.wellatro.lanmall.util.MyToast;
import com.wellatro.lanmall.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterHkMy extends AdapterBase<ProDetails> {
	
	/**
	 * Kept as OnlyListViewActivity because getView needs its getScreenWidth, and the dialog needs
	 * its layout inflater.
	 */
	private OnlyListViewActivity activity;
	/**
	 * Both name and header are set once in the constructor and are the same for every row. The
	 * header is a path that gets appended to PHOTO_PAHT.
	 */
	private String name;
	private String header;

	public AdapterHkMy(OnlyListViewActivity onlyListViewActivity, String name, String header) {
		super(onlyListViewActivity);
		this.activity = onlyListViewActivity;
		this.name = name;
		this.header = header;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when there is none to recycle; its views, including the delete
		// button, are found once and kept in the tag.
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
			viewHolder.del = (TextView) convertView
					.findViewById(R.id.dynamic_hk_del);

			viewHolder.gv = (GridView) convertView
					.findViewById(R.id.inspect_talk_gv);
			viewHolder.dynamic_address_lin = (LinearLayout) convertView
					.findViewById(R.id.dynamic_hk_address_lin);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ProDetails entityCommodity = getItem(position);
		// Made visible on every bind, so each row this adapter shows offers delete.
		viewHolder.del.setVisibility(View.VISIBLE);

		if (entityCommodity.sex.equals("1")) {
			viewHolder.sex.setImageResource(R.drawable.icon_man);
		} else if (entityCommodity.sex.equals("2")) {
			viewHolder.sex.setImageResource(R.drawable.icon_woman);
		}

		// Reset before choosing a layout, because a recycled row may still show the grid or the
		// single image of its previous entry.
		viewHolder.gv.setVisibility(View.GONE);
		viewHolder.inspect_talk_only_imageview.setVisibility(View.GONE);

		// A new list for each bind, captured by this bind's listeners, so a tap never opens photos
		// of the entry a recycled row held before.
		final ArrayList<String> imgsStr = new ArrayList<String>();
		if (entityCommodity.img.size() != 0) {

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
				// Fixed height: one row for up to three images, two rows above that. With screen
				// width 1080, dip2px(70) = 210 and dip2px(10) = 30, a row is (1080 - 210) / 3 + 30
				// = 320 and a two-row grid is 640.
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
		
		viewHolder.textView_title.setText(name);
			
		// With an empty header nothing is loaded, so the avatar keeps whatever the image view
		// already shows.
		if(!header.equals("")){
			String imgUrl = JApplication.PHOTO_PAHT	+ header;
			JApplication.load(imgUrl, viewHolder.imageView);
		}

		viewHolder.data.setText(Utils.getDate(entityCommodity.dateline));
		viewHolder.content.setText(entityCommodity.content);
        viewHolder.dynamic_address.setText(entityCommodity.site);
        viewHolder.textView_hk_title.setText(entityCommodity.title);
		
		// Set in both branches so a recycled row does not keep the previous entry's address
		// visibility.
		if(entityCommodity.site.equals("")){
			viewHolder.dynamic_address_lin.setVisibility(View.GONE);
		} else {
			viewHolder.dynamic_address_lin.setVisibility(View.VISIBLE);
		}
		
		// Captures this bind's entry, so a recycled row's button deletes the entry it shows now,
		// not an earlier one.
		viewHolder.del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toShowDialog(entityCommodity);
			}
		});

		// The tapped position is sent as "index" into the shared list, which ImageAdapter fills in
		// the order it binds cells.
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

		return convertView;
	}

	/**
	 * Confirmation dialog. Cancel only dismisses it. Confirm dismisses it, then calls del for the
	 * same entry.
	 */
	protected void toShowDialog(final ProDetails entityCommodity) {
		View view = activity.getLayoutInflater().inflate(
				R.layout.dialog_cancel, null);
		// Touching outside the dialog also dismisses it, because of setCanceledOnTouchOutside
		// below, and no delete happens.
		final Dialog dialog = new Dialog(activity, R.style.tramsparamentwindow);
		TextView textContent = (TextView) view
				.findViewById(R.id.dialog_alert_content);
		textContent.setText("确定要删除吗？");
		view.findViewById(R.id.dialog_out_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.dialog_out_sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Dismissed before del so the dialog is gone while the request runs.
						del(entityCommodity);
					}
				});
		// Content fills the width and wraps its height. The window animation is set before show so
		// that it applies when the dialog opens.
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setWindowAnimations(R.style.main_munu_animation);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Asks the server to delete by entry id. Only status 0 removes the local row, and it removes
	 * that entry itself, not the position captured when the row was bound (an earlier delete or a
	 * reload may have moved it).
	 */
	protected void del(final ProDetails entityCommodity) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", "del_exchange_guest");
		map.put("id", entityCommodity.id);
		// The post is asynchronous, so the row stays in the list until the response arrives. A
		// response with "s" other than 0 changes nothing. A body that is not JSON, or has no "s",
		// throws JSONException, which is only printed.
		DVolley.post(activity, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsObj = new JSONObject(response);
					int status = jsObj.getInt("s");
					if (status == 0) {
						MyToast.showToast(activity, "删除成功");
						getObjs().remove(entityCommodity);
						// Redraws the list so the rows below move up into the freed slot.
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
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
	 * Feeds the nested grid with one cell per Photo. Each cell loads PHOTO_PAHT plus its path and
	 * adds that URL to the list it shares with the outer row.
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
			// Checked before adding, because the grid may bind the same cell again and the list
			// must not hold the URL twice.
			if(!imgsStr.contains(im)){
				imgsStr.add(im);
			}
			ViewGroup.LayoutParams params = viewHolder.i.getLayoutParams();
			// Same cell-side formula as the outer grid height, which adds dip2px(10) per row to
			// this value.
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
		public TextView del;
		public TextView textView_hk_title;
	}
}
