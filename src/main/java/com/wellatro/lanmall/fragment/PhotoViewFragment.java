package com.wellatro.lanmall.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;

/**
 * One page of ActivityShowPhoto: the image at the URL in the argument "img", shown whole.
 */
public class PhotoViewFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photoview_fragment, container, false);
		ImageView photoview = (ImageView) view.findViewById(R.id.photoview);
		JApplication.load(getArguments().getString("img"), photoview);
		return view;
	}
}
