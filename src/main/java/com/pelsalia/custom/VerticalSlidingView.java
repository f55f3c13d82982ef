package com.pelsalia.custom;

/**
 * Holds the page listener interface that TestSplash implements. Nothing creates a
 * VerticalSlidingView or puts one in a layout, so no view is written here; HoSlidingView is the
 * horizontal view that calls such a listener.
 */
public class VerticalSlidingView {

	public interface OnPageScrollListener {
		void onPageChanged(int position);
	}
}
