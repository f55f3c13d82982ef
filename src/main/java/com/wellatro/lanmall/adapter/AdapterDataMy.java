/*
 * Lists one author's own posts as item_dynamic rows, where each row carries a delete button. The
 * author's name, avatar and sex come from the constructor and are the same on every row; only
 * date, text, address and id come from each ProDetails entry. Tapping delete opens a confirmation
 * dialog. Confirming posts a del_engagement request through DVolley, and on a success reply the
 * entry is removed from the adapter's list and the list is redrawn. The grid-height helper and the
 * inner photo adapter match those of AdapterData.
 */
package com.wellatro.lanmall.adapter;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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

public class AdapterDataMy extends AdapterBase<ProDetails> {

	/**
	 * name, header and sex describe the single author shown on every row; they must not be null,
	 * since getView calls equals on header and sex.
	 */
	private OnlyListViewActivity activity;
	private String name;
	private String header;
	private String sex;

	public AdapterDataMy(OnlyListViewActivity activity, String name,
			String header, String sex) {
		super(activity);
		this.activity = activity;
		this.name = name;
		this.header = header;
		this.sex = sex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a fresh row inflates and looks up its children, including the delete button; a
		// recycled row gets them back from its tag.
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
			viewHolder.del = (TextView) convertView
					.findViewById(R.id.inspect_talk_del);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ProDetails entityCommodity = getItem(position);

		// The constructor's sex code sets the icon on every row: "1" man, "2" woman.
		if (sex.equals("1")) {
			viewHolder.sex.setImageResource(R.drawable.icon_man);
		} else if (sex.equals("2")) {
			viewHolder.sex.setImageResource(R.drawable.icon_woman);
		}

		viewHolder.gv.setVisibility(View.GONE);
		// The delete button is shown on every bind, so every row can be deleted.
		viewHolder.del.setVisibility(View.VISIBLE);
		viewHolder.inspect_talk_only_imageview.setVisibility(View.GONE);

		viewHolder.textView_title.setText(name);
		// An empty header skips loading the avatar.
		if (!header.equals("")) {
			String url = JApplication.PHOTO_PAHT + header;
			JApplication.load(url, viewHolder.imageView);
		}

		viewHolder.data.setText(Utils.getDate(entityCommodity.dateline));
		viewHolder.content.setText(entityCommodity.content);

		// site must not be null. The address line shows only when site is non-empty.
		if (!entityCommodity.site.equals("")) {
			viewHolder.dynamic_address_lin.setVisibility(View.VISIBLE);
			viewHolder.dynamic_address.setText(entityCommodity.site);
		} else viewHolder.dynamic_address_lin.setVisibility(View.GONE);

		// The listener is set again on each bind so delete targets the entry now at this position.
		viewHolder.del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toShowDialog(entityCommodity);
			}
		});
		return convertView;
	}

	/**
	 * Builds a confirmation dialog from dialog_cancel: cancel only closes it, confirm closes it
	 * and then calls del with the entry captured when the button was bound, and a touch outside
	 * also closes it without deleting.
	 */
	protected void toShowDialog(final ProDetails entityCommodity) {
		View topView = activity.getLayoutInflater().inflate(
				R.layout.dialog_cancel, null);
		final Dialog dialog = new Dialog(activity, R.style.tramsparamentwindow);
		TextView content = (TextView) topView
				.findViewById(R.id.dialog_alert_content);
		content.setText("确定要删除吗？");
		topView.findViewById(R.id.dialog_out_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		topView.findViewById(R.id.dialog_out_sure).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						del(entityCommodity);
					}
				});
		dialog.setContentView(topView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setWindowAnimations(R.style.main_munu_animation);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Posts api=del_engagement with the entry's id; the list changes only when the reply parses as
	 * JSON whose s is 0. Any other s, an unparsable reply or a missing s (caught as
	 * JSONException), or a network error leaves the entry in place with no message.
	 */
	protected void del(final ProDetails entityCommodity) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", "del_engagement");
		map.put("id", entityCommodity.id);
		DVolley.post(activity, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject j = new JSONObject(response);
					int s = j.getInt("s");
					if (s == 0) {
						MyToast.showToast(activity, "删除成功");
						// Removes the entry itself (its bound position may have moved since), then
						// redraws the list.
						getObjs().remove(entityCommodity);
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
		public TextView del;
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

			// Rows are the item count over three, rounded up: 4 items give 4 / 3 = 1 with
			// remainder 1, so 2 rows.
			int number = listAdapter.getCount() / 3;
			if (listAdapter.getCount() % 3 != 0) {
				number++;
			}

			// One item per row is measured with an unspecified spec, and its height counts as that
			// row's height.
			for (int i = 0; i < number; i++) {
				View listItem = listAdapter.getView(i, null, gridView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
				Log.v("banana", "gv每个子项目的高度="
						+ listItem.getMeasuredHeight());
			}

			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			int b = Utils.dip2px(activity, 10.0F);
			// Example: 2 rows of 120 px, b = 20 and top padding 10 give 10 + 20 * 3 + 240 = 310
			// px.
			params.height = gridView.getPaddingTop() + b
					* ((number) + 1) + totalHeight;
			Log.v("banana", "gv高度走=" + params.height);
			gridView.setLayoutParams(params);
		}
	}

	/**
	 * Feeds a three-column grid from Photo entries, using the position as the item id.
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
			// Integer division truncates: a 720 px screen with 140 from dip2px gives 580 / 3 = 193
			// px.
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
