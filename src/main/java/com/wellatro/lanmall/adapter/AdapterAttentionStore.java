/*
 * Lists the shops the signed-in user follows, one row per ProDetails, and lets the user unfollow
 * one. Each row shows the shop's header image, name and rating, and opens the shop detail screen
 * on tap. Its action view opens a confirm dialog. Confirming posts a cancel_attention request, and
 * when the response reports s == 0 the matching shop is removed from the list held by AdapterBase
 * and the list is redrawn.
 */
package com.wellatro.lanmall.adapter;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.activity.OnlyListViewActivity;
import com.wellatro.lanmall.activity.ShopDetailsActivity;
import com.wellatro.lanmall.result.ProDetails;
import com.wellatro.lanmall.result.ProDetailsListResult;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.MyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterAttentionStore extends AdapterBase<ProDetails> {
	private OnlyListViewActivity activity;

	/**
	 * The activity is kept as OnlyListViewActivity because responses are parsed with its request
	 * helper and navigation uses its startActivity(Class, Bundle).
	 */
	public AdapterAttentionStore(OnlyListViewActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Rows are recycled: a row is inflated and its child views cached in a ViewHolder tag only
		// when convertView is null.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LinearLayout.inflate(activity,
					R.layout.item_attention_shop, null);

			vh.imageView = (ImageView) convertView
					.findViewById(R.id.attention_shop_img);
			vh.star = (RatingBar) convertView
					.findViewById(R.id.attention_shop_star);
			vh.textView_title = (TextView) convertView
					.findViewById(R.id.attention_shop_name);
			vh.tv = (TextView) convertView.findViewById(R.id.attention_shop_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final ProDetails entityCommodity = getItem(position);
		String img = entityCommodity.s_header;
		String url = JApplication.PHOTO_PAHT + img;
		JApplication.loadHeader(url, vh.imageView);
		vh.textView_title.setText(entityCommodity.shop_name);
		// total_score arrives as text and is halved for the star bar, e.g. "7" gives 3.5 stars; a
		// null or non-numeric score makes parseFloat throw.
		vh.star.setRating(Float.parseFloat(entityCommodity.total_score) / 2);
		vh.tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row removed on success is found by shop id, not by the bind-time position.
				toShowDialog(entityCommodity.uid);
			}
		});
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the shop detail screen with type 1 and the shop's uid passed as mid.
				activity.startActivity(ShopDetailsActivity.class, new JBundle().putInt("type", 1)
						.putString("mid", entityCommodity.uid).get());
			}
		});
		return convertView;
	}

	/**
	 * Sends gid (the stored user uid) and bid (the shop uid); the + "" turns a missing stored uid
	 * into the text "null" instead of throwing.
	 */
	protected void cancelAtt(final String bid) {
		Map<String, String> params = new HashMap<>();
		params.put("gid", MyDataUtils.getData(activity, "userinfo", "uid",
				String.class) + "");
		params.put("api", "cancel_attention");
		params.put("bid", bid);
		DVolley.post(activity, params, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				ProDetailsListResult formatResult = activity.request
						.formatResult(response, ProDetailsListResult.class);
				// Success is checked twice, on the formatted result and on the raw JSON's s field,
				// and both must be 0 before the row is dropped.
				if (formatResult.getS() == 0) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getInt("s") == 0) {
							MyToast.showToast(activity, "取消成功");
							// The row is looked up by shop id in the list shown now: removals and
							// reloads since the bind move positions.
							for (ProDetails d : getObjs()) {
								if (d.uid.equals(bid)) {
									// Removing inside the for-each works only because the loop
									// breaks at once; carrying on would throw
									// ConcurrentModificationException.
									getObjs().remove(d);
									break;
								}
							}
							notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Network or server errors show a failure toast and leave the list as it was.
				MyToast.showToast(activity, "取消失败");
			}
		});
	}
	
	/**
	 * 确认取消关注对话框
	 */
	public void toShowDialog(final String bid) {
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_cancel, null);
		final Dialog dialog = new Dialog(activity, R.style.tramsparamentwindow);
		((TextView) view.findViewById(R.id.dialog_alert_content)).setText("确定要取消关注吗？");
		view.findViewById(R.id.dialog_out_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.dialog_out_sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is sent and the dialog closed at once, without waiting for the
				// response; the cancel button only closes it.
				cancelAtt(bid);
				dialog.dismiss();
			}
		});
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setWindowAnimations(R.style.main_munu_animation);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private class ViewHolder {
		public TextView textView_title, tv;
		public ImageView imageView;
		public RatingBar star;
	}

}
