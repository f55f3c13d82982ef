/*
 * Lists people, each with avatar, nickname and a sex icon, and opens a chat screen with the person
 * whose row is tapped. Rows are recycled through a ViewHolder kept in each view's tag. The item
 * list and paging come from AdapterBase.
 */
package com.wellatro.lanmall.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.activity.ActivityBase;
import com.wellatro.lanmall.activity.ChatActivity;
import com.wellatro.lanmall.result.EvaluateProduct;
import com.wellatro.lanmall.util.JBundle;

public class AdapterClientManager extends AdapterBase<EvaluateProduct> {

    /**
     * Shadows the base field with the ActivityBase type, which offers the startActivity(Class,
     * Bundle) used below.
     */
    private ActivityBase activity;

    public AdapterClientManager(ActivityBase activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LinearLayout.inflate(activity, R.layout.item_client_manager, null);
            vh.imageView = (ImageView) convertView.findViewById(R.id.client_manager_img);
            vh.client_manager_lin = (LinearLayout) convertView.findViewById(R.id.client_manager_lin);
            vh.sex = (ImageView) convertView.findViewById(R.id.client_manager_sex);
            vh.textView_title = (TextView) convertView.findViewById(R.id.client_manager_name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final EvaluateProduct entityCommodity = getItem(position);
        String img = entityCommodity.header;
        String url = JApplication.PHOTO_PAHT + img;
        JApplication.loadHeader(url, vh.imageView);
        vh.textView_title.setText(entityCommodity.nickname);
        // Sex "1" shows the man icon; any other value, empty text included, shows the woman icon,
        // and a null sex throws.
        if (entityCommodity.sex.equals("1")) {
            vh.sex.setImageResource(R.drawable.icon_man);
        } else {
            vh.sex.setImageResource(R.drawable.icon_woman);
        }
        // Only the inner LinearLayout takes the tap, not the whole row; it passes the person's uid
        // as userId and nickname as name to ChatActivity.
        vh.client_manager_lin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JBundle bundle = new JBundle()
                        .putString("userId", entityCommodity.uid)
                        .putString("name", entityCommodity.nickname);
                // bundle.get() hands over the Bundle built by JBundle's chained puts.
                activity.startActivity(ChatActivity.class, bundle.get());
            }
        });

        return convertView;
    }

    private class ViewHolder {
        public TextView textView_title;
        public ImageView imageView, sex;
        public LinearLayout client_manager_lin;
    }

}
