package com.example.imageselected.photo;

import android.widget.GridView;

import com.wellatro.lanmall.activity.AddDynamicActivity;

import java.util.List;

/**
 * An exchange listing's photos: AddDynamicActivity.sendHk uploads at most six (a..f).
 */
public class SelectPhotoActivityHk extends SelectPhotoActivity {

	@Override
	protected List<String> target() {
		return AddDynamicActivity.mSelectedImage;
	}

	@Override
	protected int max() {
		return 6;
	}

	@Override
	protected GridView grid() {
		return AddDynamicActivity.add_aynamic_hk_gv;
	}
}
