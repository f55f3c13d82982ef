/*
 * Renders product reviews, with each row showing the reviewer's avatar and nickname, the formatted
 * review date, the review text and a star image chosen from the score. The divider view in each
 * row is hidden on every bind.
 */
package com.wellatro.lanmall.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.result.EvaluateProduct;
import com.wellatro.lanmall.util.Utils;

public class AdapterProductEva extends AdapterBase<EvaluateProduct> {
	private Activity activity;

	public AdapterProductEva(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(activity, R.layout.product_details_evaluate, null);

			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.product_details_evaluate_img2);
			viewHolder.star = (ImageView) convertView.findViewById(R.id.product_details_evaluate_star2);
			viewHolder.textView_title = (TextView) convertView.findViewById(R.id.product_details_evaluate_name2);
			viewHolder.data = (TextView) convertView.findViewById(R.id.product_details_evaluate_data2);
			viewHolder.content = (TextView) convertView.findViewById(R.id.product_details_evaluate_content2);
			viewHolder.product_details_evaluate_view = convertView.findViewById(R.id.product_details_evaluate_view);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}	
		
		// Set on every bind rather than once at inflation, so recycled rows get it too.
		viewHolder.product_details_evaluate_view.setVisibility(View.GONE);
		EvaluateProduct entityCommodity = getItem(position);

		// The avatar path is appended to the application's photo base URL.
		String imgUrl = JApplication.PHOTO_PAHT + entityCommodity.header;
		viewHolder.imageView.setTag(imgUrl);
		// Replaces the image a recycled row showed before the avatar load starts.
		viewHolder.imageView.setImageResource(activity.getResources().getColor(R.color.dividerE1E1E1));
		JApplication.load(imgUrl, viewHolder.imageView);
		viewHolder.textView_title.setText(entityCommodity.nickname);

		viewHolder.data.setText(Utils.getDate(entityCommodity.dateline));
		
		viewHolder.content.setText(entityCommodity.content);
		// Scores "2", "4", "6", "8" and "10" map to one through five stars. Any other string, such
		// as "0" or "5", gets the no-star image.
		if (entityCommodity.score.equals("2")) {
			viewHolder.star.setImageDrawable(activity.getResources().getDrawable(R.drawable.home_pop_one_star));
		} else if (entityCommodity.score.equals("4")) {
			viewHolder.star.setImageDrawable(activity.getResources().getDrawable(R.drawable.home_pop_two_star));
		} else if (entityCommodity.score.equals("6")) {
			viewHolder.star.setImageDrawable(activity.getResources().getDrawable(R.drawable.home_pop_three_star));
		} else if (entityCommodity.score.equals("8")) {
			viewHolder.star.setImageDrawable(activity.getResources().getDrawable(R.drawable.home_pop_four_star));
		} else if (entityCommodity.score.equals("10")) {
			viewHolder.star.setImageDrawable(activity.getResources().getDrawable(R.drawable.home_pop_five_star));
		} else {
			viewHolder.star.setImageDrawable(activity.getResources().getDrawable(R.drawable.home_pop_no_star));
		}		
		return convertView;
	}
	
	/**
	 * Child views are found once at inflation and reused for recycled rows.
	 */
	private class ViewHolder{
		public TextView textView_title, data, content;
		public ImageView imageView, star;
		public View product_details_evaluate_view;
		
	}
}
