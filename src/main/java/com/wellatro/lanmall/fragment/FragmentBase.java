/*
 * Subclasses override initView and call setContentView from it. The other methods are shortcuts to
 * the host activity's title bar, toasts and screen width, and launch activities with a Bundle of
 * extras.
 */
package com.wellatro.lanmall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.lanmall.activity.ActivityBase;
import com.wellatro.lanmall.custom.TitleView;
import com.wellatro.lanmall.util.MyToast;

/**
 * Base of the app's fragments. onCreateView calls initView, which calls setContentView; the
 * inflated contentView is the fragment's view.
 */
public class FragmentBase extends Fragment {
	protected View contentView;
	/**
	 * These are set only in onCreateView, so setContentView works only from there onward.
	 */
	private LayoutInflater inflater;
	private ViewGroup container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		initView();
		// If initView never calls setContentView, this is null and the fragment has no view.
		return contentView;
	}

	public void initView() {
	}

	public void setContentView(int layoutResId) {
		// attachToRoot is false, so the container only supplies layout params and the fragment
		// manager adds the view itself.
		contentView = inflater.inflate(layoutResId, container, false);
	}

	public void showToast(String msg) {
		MyToast.showToast(getActivity(), msg);
	}

	public TitleView TitleView() {
		// Requires the host to be an ActivityBase; any other host throws ClassCastException.
		return ((ActivityBase) getActivity()).TitleView();
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public void startActivity(Class<?> cls) {
		startActivity(cls, new Bundle());
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(getActivity(), cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void startActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(cls, new Bundle(), requestCode);
	}

	/**
	 * Goes through the Fragment's own startActivityForResult, so the result comes back to this
	 * fragment's onActivityResult.
	 */
	public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(getActivity(), cls);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}
}
