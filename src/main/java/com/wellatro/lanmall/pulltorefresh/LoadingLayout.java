package com.wellatro.lanmall.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellatro.lanmall.R;

/**
 * The header (view_refresh_header) or the footer (view_load_footer) of a PullToRefreshBase. It
 * shows one State at a time: the hint text, and the arrow or the progress bar.
 */
class LoadingLayout extends FrameLayout implements ILoadingLayout {
	private final boolean header;
	private final View content;
	private final View arrow;
	private final View progressBar;
	private final TextView hint;
	private State state = State.NONE;

	LoadingLayout(Context context, boolean header) {
		super(context);
		this.header = header;
		LayoutInflater.from(context).inflate(header ? R.layout.view_refresh_header : R.layout.view_load_footer, this);
		if (header) {
			content = findViewById(R.id.pull_to_refresh_header_content);
			arrow = findViewById(R.id.pull_to_refresh_header_arrow);
			progressBar = findViewById(R.id.pull_to_refresh_header_progressbar);
			hint = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		} else {
			content = findViewById(R.id.pull_to_load_footer_content);
			arrow = null;
			progressBar = findViewById(R.id.pull_to_load_footer_progressbar);
			hint = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		}
	}

	@Override
	public State getState() {
		return state;
	}

	@Override
	public void setState(State state) {
		this.state = state;
		boolean busy = state == State.REFRESHING || state == State.LOADING;
		progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
		if (arrow != null) {
			arrow.setVisibility(busy ? View.GONE : View.VISIBLE);
			if (state == State.RESET) arrow.setRotation(0);
		}
		if (header) {
			hint.setText(busy ? "正在刷新…" : state == State.RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
		} else {
			hint.setText(busy ? "正在加载…" : "上拉加载更多");
		}
	}

	/**
	 * Turns the arrow with the pull: pointing down at rest, up once the pull reaches the header's
	 * height (scale 1).
	 */
	@Override
	public void onPull(float scale) {
		if (arrow != null) arrow.setRotation(180 * Math.min(scale, 1f));
	}

	/**
	 * The fixed height of the layout's content view.
	 */
	@Override
	public int getContentSize() {
		return content.getLayoutParams().height;
	}
}
