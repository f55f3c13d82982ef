/*
 * Points the shared photo picker at AddDynamicActivity's static image list and its friend-circle
 * grid, allowing six photos in all.
 */
package com.example.imageselected.photo;

import android.widget.GridView;

import com.wellatro.lanmall.activity.AddDynamicActivity;

import java.util.List;

/**
 * A friend-circle post's photos: AddDynamicActivity.sendPyq uploads at most six (a..f).
 */
public class SelectPhotoActivityPyq extends SelectPhotoActivity {

	@Override
	protected List<String> target() {
		// This is the same list SelectPhotoActivityHk fills, so both pickers add to one set of
		// chosen paths.
		return AddDynamicActivity.mSelectedImage;
	}

	@Override
	protected int max() {
		return 6;
	}

	@Override
	protected GridView grid() {
		return AddDynamicActivity.add_aynamic_pyq_gv;
	}
}
