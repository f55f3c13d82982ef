/*
 * Gives the pull-to-refresh base a plain ListView as its child; there is no constructor without an
 * AttributeSet.
 */
package com.wellatro.lanmall.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView, declared in layouts.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		// A new ListView with default settings; no attributes from the layout are applied to it
		// here.
		return new ListView(context);
	}
}
