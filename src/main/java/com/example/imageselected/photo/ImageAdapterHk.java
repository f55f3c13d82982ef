/*
 * Feeds a grid of image paths for the dynamic-post screen whose last entry may be the marker
 * "end", which is shown as a gray add tile without a delete icon. Cells are inflated once, reused
 * through the HolderView tag and sized square to a third of the screen width minus a margin.
 * Tapping a delete icon changes the static AddDynamicActivity.mSelectedImage list and redraws.
 * removeView and swapView change the constructor's list, which is held by reference. hidePosition
 * holds the drag position from hideView or swapView until showHideView resets it.
 */
package com.example.imageselected.photo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.util.LogUtils;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.activity.ActivityBase;
import com.wellatro.lanmall.activity.AddDynamicActivity;
import com.wellatro.lanmall.util.Utils;

import java.util.List;

public class ImageAdapterHk extends BaseAdapter {
    List<String> imgs;
    // 记录拖拽图片的隐藏位置
    private int hidePosition = AdapterView.INVALID_POSITION;
    private ActivityBase act;

    public ImageAdapterHk(ActivityBase act, List<String> img) {
        this.imgs = img;
        this.act = act;
    }

    @Override
    public int getCount() {
        return imgs.size();
    }

    @Override
    public String getItem(int position) {
        return imgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        HolderView viewHolder = null;

        if (convertView == null) {

            viewHolder = new HolderView();
            convertView = LinearLayout.inflate(act, R.layout.item_only_imageview, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.only_imageview);
            viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.only_imageview_x);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HolderView) convertView.getTag();
        }
//      判断最后一位图片
        if (position == imgs.size() - 1 && imgs.get(imgs.size() - 1).equals("end")) {
            // The add tile appears only when this is the final position and the last entry equals
            // "end".
            viewHolder.imageView.setImageResource(R.drawable.icon_add_gray);
            // Set in both branches because a reused cell may still have the icon hidden from an
            // earlier add tile.
            viewHolder.deleteIcon.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().loadImage(imgs.get(position), viewHolder.imageView);
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        }

        ViewGroup.LayoutParams layoutParams = viewHolder.imageView.getLayoutParams();
        // Same value for both sides: a 1080 px screen minus 120 from dip2px for 40 gives 320 px
        // per cell.
        layoutParams.height = (act.getScreenWidth() - Utils.dip2px(act, 40)) / 3;
        layoutParams.width = (act.getScreenWidth() - Utils.dip2px(act, 40)) / 3;
        // The listener is replaced on each bind so its captured position follows the row this
        // recycled cell now holds.
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index removal first, then the first "end" is removed and re-added, so the marker
                // ends up last: ["a","b","end"] tapping 1 gives ["a","end"].
                AddDynamicActivity.mSelectedImage.remove(position);
                AddDynamicActivity.mSelectedImage.remove("end");
                AddDynamicActivity.mSelectedImage.add("end");
                notifyDataSetChanged();
                LogUtils.d(AddDynamicActivity.mSelectedImage.toString());
            }
        });
        return convertView;
    }

    /**
     * 隐藏指定位置的View
     *
     * @param pos - 指定位置
     */
    public void hideView(int pos) {
        hidePosition = pos;
        notifyDataSetChanged();
    }

    /**
     * 显示指定位置的View
     */
    public void showHideView() {
        hidePosition = AdapterView.INVALID_POSITION;
        notifyDataSetChanged();
    }

    /**
     * 删除指定位置的View
     *
     * @param pos - 指定位置
     */
    public void removeView(int pos) {
        imgs.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * 在拖拽元素的时候，实时改变小部件的位置
     *
     * @param draggedPos
     * @param destPos
     */
    public void swapView(int draggedPos, int destPos) {
        if (draggedPos < destPos) {
            imgs.add(destPos + 1, getItem(draggedPos));
            imgs.remove(draggedPos);
        } else if (draggedPos > destPos) {
            imgs.add(destPos, getItem(draggedPos));
            // The copy at destPos shifts the original up one, hence draggedPos + 1: [A,B,C]
            // dragging 2 to 0 gives [C,A,B,C], then [C,A,B].
            imgs.remove(draggedPos + 1);
        }

        // 途中的小部件交换位置，导致刚刚拖拽的小部件没了，因此更改拖拽位置是destPos
        hidePosition = destPos;
        notifyDataSetChanged();
    }


    public class HolderView {

        private ImageView imageView, deleteIcon;
    }
}
