/*
 * Points the shared photo picker at AddGoodsActivity's static image list and grid, allowing five
 * photos in all.
 */
package com.example.imageselected.photo;

import android.widget.GridView;

import com.wellatro.lanmall.activity.AddGoodsActivity;

import java.util.List;

/**
 * A product's photos: AddGoodsActivity uploads at most five (img0..img4).
 */
public class SelectPhotoActivityGoods extends SelectPhotoActivity {

	@Override
	protected List<String> target() {
		return AddGoodsActivity.mSelectedImage;
	}

	@Override
	protected int max() {
		// A list holding only "end" gives the picker left = 5 - 1 + 1 = 5 picks.
		return 5;
	}

	@Override
	protected GridView grid() {
		return AddGoodsActivity.add_aynamic_pyq_gv;
	}
}
