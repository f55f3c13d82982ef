/*
 * Lists the user's own posts. Every row shows the avatar and name given to the constructor, plus
 * the post's date, text and images. A post with no images shows neither image view, one with a
 * single image shows one large ImageView, and one with more images shows a three-column GridView
 * backed by ImageAdapter. While rows are bound, each row collects its image URLs into a list that
 * its click listeners pass to ActivityShowPhoto. The del link posts del_friend_circle, and a zero
 * status removes the post from the list and redraws.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.util.LogUtils;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.activity.ActivityShowPhoto;
import com.wellatro.lanmall.activity.MyDynamicActivity;
import com.wellatro.lanmall.result.Photo;
import com.wellatro.lanmall.result.ProDetails;
import com.wellatro.lanmall.util.MyToast;
import com.wellatro.lanmall.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterMyDynamic extends AdapterBase<ProDetails> {

	/**
	 * Typed as MyDynamicActivity rather than a plain Activity because the grid sizing calls its
	 * getScreenWidth.
	 */
	private MyDynamicActivity activity;
	/**
	 * imgStr and nameStr are the same for every row, as the avatar file name and the display name.
	 */
	private String imgStr;
	private String nameStr;

	public AdapterMyDynamic(MyDynamicActivity activity, String imgStr,
			String nameStr) {
		super(activity);
		this.activity = activity;
		this.imgStr = imgStr;
		this.nameStr = nameStr;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LinearLayout.inflate(activity,
					R.layout.item_dynamic, null);
			vh.imageView = (ImageView) convertView
					.findViewById(R.id.inspect_talk_icon);
			vh.sex = (ImageView) convertView
					.findViewById(R.id.inspect_talk_sex);
			vh.inspect_talk_only_imageview = (ImageView) convertView
					.findViewById(R.id.inspect_talk_only_imageview);
			vh.textView_title = (TextView) convertView
					.findViewById(R.id.inspect_talk_name);
			vh.data = (TextView) convertView
					.findViewById(R.id.inspect_talk_date);
			vh.content = (TextView) convertView
					.findViewById(R.id.inspect_talk_content);
			vh.del=(TextView) convertView
					.findViewById(R.id.inspect_talk_del);
			vh.gv = (GridView) convertView.findViewById(R.id.inspect_talk_gv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still show the previous post's images or grid. These views are reset
		// first, and the branches below turn back on only what this post needs.
		vh.sex.setVisibility(View.GONE);
		vh.del.setVisibility(View.VISIBLE);
		final ProDetails entityCommodity = getItem(position);
		vh.gv.setVisibility(View.GONE);
		vh.inspect_talk_only_imageview.setVisibility(View.GONE);
		// Each bind makes its own URL list, shared by this row's listeners. In the single-image
		// case it is filled at once. In the grid case it is filled later, as ImageAdapter.getView
		// binds each cell.
		final ArrayList<String> imgsStr = new ArrayList<String>();
		if (entityCommodity.img.size() != 0) {
			if (entityCommodity.img.size() == 1) {
				String im = JApplication.PHOTO_PAHT
						+ entityCommodity.img.get(0).img;
				JApplication.load(im, vh.inspect_talk_only_imageview);
				vh.inspect_talk_only_imageview.setVisibility(View.VISIBLE);
				imgsStr.add(im);
				vh.inspect_talk_only_imageview
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(activity,
										ActivityShowPhoto.class);
								intent.putStringArrayListExtra("list", imgsStr);
								activity.startActivity(intent);
							}
						});

			} else {
				vh.gv.setVisibility(View.VISIBLE);
				ImageAdapter adapter = new ImageAdapter(entityCommodity.img,
						imgsStr);
				vh.gv.setAdapter(adapter);
				// up to three images fit in one row, otherwise two rows
				if (entityCommodity.img.size() <= 3) {
					ViewGroup.LayoutParams layoutParams = vh.gv
							.getLayoutParams();
					// Row height is one cell plus 10dp of spacing. For example, if the screen
					// width is 1080 and Utils.dip2px gives 210 for 70 and 30 for 10, the cell is
					// (1080-210)/3 = 290 and the grid is 320 tall. The two-row branch below
					// doubles this to 640.
					layoutParams.height = (activity.getScreenWidth() - Utils
							.dip2px(activity, 70)) / 3
							+ Utils.dip2px(activity, 10);
					LogUtils.d("gv高度走=" + layoutParams.height);
					vh.gv.setLayoutParams(layoutParams);

				} else {
					ViewGroup.LayoutParams layoutParams = vh.gv
							.getLayoutParams();
					layoutParams.height = ((activity.getScreenWidth() - Utils
							.dip2px(activity, 70)) / 3 + Utils.dip2px(activity,
							10)) * 2;
					LogUtils.d("gv高度走=" + layoutParams.height);
					vh.gv.setLayoutParams(layoutParams);
				}
			}
		}
		// The avatar is loaded only when a file name was given. imgStr must not be null.
		if (!imgStr.equals("")) {
			JApplication.load(JApplication.PHOTO_PAHT + imgStr, vh.imageView);
		}
		vh.textView_title.setText(nameStr);
		vh.data.setText(Utils.getDate(entityCommodity.dateline));
		vh.content.setText(entityCommodity.content);
		vh.del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				del(entityCommodity);
			}
		});
		vh.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity, ActivityShowPhoto.class);
				intent.putStringArrayListExtra("list", imgsStr);
				// index is the tapped grid position, passed with the URL list that the grid cells
				// have added so far.
				intent.putExtra("index", position);
				activity.startActivity(intent);

			}
		});
		return convertView;
	}

	/**
	 * No message is shown on a nonzero status. getInt also accepts the status when the server
	 * sends it as the string "0", since org.json converts numeric strings.
	 */
	protected void del(final ProDetails entityCommodity) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("api", "del_friend_circle");
		map.put("id", entityCommodity.id);
		DVolley.post(activity, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("s") == 0) {
						MyToast.showToast(activity, "删除成功");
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

	/**
	 * Rows are a ceiling division: for example 7 items give 7/3 = 2, and the remainder of 1 makes
	 * it 3. Only the first rows items are measured, one item standing for each row. The height
	 * adds 10dp for each gap, including the outer edges (rows + 1 gaps), plus the top padding.
	 */
	private void setGridViewHeight2(GridView gridView) {
		// 获取gridview的adapter
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// 每行个数
		final int columns = 3;
		// 行数
		int rows = listAdapter.getCount() / columns;

		// 判断行数
		if (listAdapter.getCount() % columns != 0) {
			rows++;
		}

		for (int i = 0; i < rows; i++) {
			// 获取每个gridview的item
			View listItem = listAdapter.getView(i, null, gridView);
			// 测量
			listItem.measure(0, 0);
			// 获取子项高度
			totalHeight += listItem.getMeasuredHeight();
			Log.v("banana", "gv每个子项目的高度=" + listItem.getMeasuredHeight());
		}

		// 获取gridview的参数来更改高度
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// 设置gridview的高度
		params.height = totalHeight
				+ Utils.dip2px(activity, 10) * (rows + 1)
				+ gridView.getPaddingTop();
		Log.v("banana", "gv高度走=" + params.height);
		gridView.setLayoutParams(params);
	}

	/**
	 * Holds the same imgs and imgsStr instances it is given rather than copies, so the URLs it
	 * adds appear in the outer row's list.
	 */
	class ImageAdapter extends BaseAdapter {

		ArrayList<Photo> imgs;
		ArrayList<String> imgsStr;

		public ImageAdapter(ArrayList<Photo> img, ArrayList<String> imgsStr) {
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
			HolderView viewHolder = null;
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
			// The URL is added only if it is absent, so cells that are redrawn or recycled do not
			// add duplicates. The list order follows the order in which cells were first bound.
			String im = JApplication.PHOTO_PAHT + imgs.get(position).img;
			JApplication.load(im, viewHolder.i);
			if (!imgsStr.contains(im)) {
				imgsStr.add(im);
			}
			ViewGroup.LayoutParams layoutParams = viewHolder.i
					.getLayoutParams();
			// Each cell is a square-ish third of the width left after 70dp of margins. This
			// matches the per-row height used for the grid in the outer getView, minus the 10dp
			// spacing.
			layoutParams.height = (activity.getScreenWidth() - Utils.dip2px(
					activity, 70)) / 3;
			LogUtils.d("gv高度走=" + layoutParams.height);
			viewHolder.i.setLayoutParams(layoutParams);
			return convertView;

		}

		public class HolderView {
			private ImageView i;
		}
	}

	/**
	 * The row views looked up once per inflated row and reused through the tag.
	 */
	private class ViewHolder {
		public ImageView imageView;
		public ImageView sex;
		public TextView textView_title, data, content,del;
		public GridView gv;
		public ImageView inspect_talk_only_imageview;
	}

}
