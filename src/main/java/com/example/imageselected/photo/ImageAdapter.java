/*
 * Feeds a grid of image paths into square cells. getView inflates each cell once, keeps its two
 * ImageViews in a HolderView tag for reuse, and loads the path with ImageLoader. The constructor's
 * list is kept by reference, so removeView and swapView edit the caller's list in place and then
 * call notifyDataSetChanged to redraw. During a drag, hideView and swapView store the moving
 * position in hidePosition, and showHideView clears it.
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
import com.wellatro.lanmall.util.Utils;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
    List<String> imgs;
    // 记录拖拽图片的隐藏位置
    private int hidePosition = AdapterView.INVALID_POSITION;
    private SelectPhotoActivity act;

    public ImageAdapter(SelectPhotoActivity act, List<String> img) {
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

        // Only a new cell is inflated; a recycled convertView already carries its HolderView as
        // its tag, which saves the findViewById lookups.
        if (convertView == null) {

            viewHolder = new HolderView();
            convertView = LinearLayout.inflate(act, R.layout.item_only_imageview, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.only_imageview);
            viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.only_imageview_x);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HolderView) convertView.getTag();
        }
        ImageLoader.getInstance().loadImage(imgs.get(position), viewHolder.imageView);
        viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = viewHolder.imageView.getLayoutParams();
        // Width and height get the same value, so cells are square: with a 1080 px screen and 120
        // returned by dip2px for 40, each side is (1080 - 120) / 3 = 320 px.
        layoutParams.height = (act.getScreenWidth() - Utils.dip2px(act, 40)) / 3;
        layoutParams.width = (act.getScreenWidth() - Utils.dip2px(act, 40)) / 3;
        LogUtils.d("gv高度走="+layoutParams.height);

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
            // Inserting a copy after destPos before removing the original leaves the item at
            // destPos: [A,B,C,D] dragging 0 to 2 becomes [A,B,C,A,D], then [B,C,A,D].
            imgs.add(destPos + 1, getItem(draggedPos));
            imgs.remove(draggedPos);
        } else if (draggedPos > destPos) {
            // The copy goes in first and shifts the original up one, hence draggedPos + 1:
            // [A,B,C,D] dragging 3 to 1 becomes [A,D,B,C,D], then [A,D,B,C]. Equal positions
            // change nothing.
            imgs.add(destPos, getItem(draggedPos));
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
