package com.wellatro.lanmall.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.wellatro.lanmall.pulltorefresh.ILoadingLayout.State;

/**
 * A vertical LinearLayout holding a header, the refreshable content and a footer. Dragging down
 * while the content is at its top pulls the header out; releasing it past the header's height
 * refreshes. Reaching the end of the content (dragging up at the bottom, or a scroll that stops on
 * the last item) loads more, shown by the footer.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/**
	 * Finger travel per pixel of header shown.
	 */
	private static final float OFFSET_RADIO = 2.5f;

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	private T refreshableView;
	private OnRefreshListener<T> refreshListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = false;
	private boolean pullDownRefreshing;
	private boolean pullUpRefreshing;
	private int touchSlop;
	private float lastY;
	private float startY;
	private boolean beingDragged;
	/**
	 * One load per gesture at most, so holding the finger at the bottom does not load page after
	 * page.
	 */
	private boolean loadTriggered;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLayout = new LoadingLayout(context, true);
		footerLayout = new LoadingLayout(context, false);
		refreshableView = createRefreshableView(context);
		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		headerLayout.setState(State.RESET);
		footerLayout.setState(State.RESET);
		footerLayout.setVisibility(View.GONE);
		if (refreshableView instanceof AbsListView) {
			((AbsListView) refreshableView).setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE && !loadTriggered && isReadyForPullUp()) {
						loadTriggered = true;
						startLoading();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
		}
	}

	/**
	 * Creates the content view. Called from the constructor.
	 */
	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		this.pullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		this.pullLoadEnabled = pullLoadEnabled;
	}

	/**
	 * Shows the header refreshing and calls onPullDownToRefresh after delayMillis, also when
	 * pull-down is disabled (callers load their first page this way). Ignored while a refresh runs.
	 * The header appears at once, whatever smoothScroll says.
	 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		if (pullDownRefreshing) return;
		pullDownRefreshing = true;
		headerLayout.setState(State.REFRESHING);
		setHeaderHeight(headerLayout.getContentSize());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (pullDownRefreshing && refreshListener != null) {
					refreshListener.onPullDownToRefresh(PullToRefreshBase.this);
				}
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		if (!pullDownRefreshing) return;
		pullDownRefreshing = false;
		resetHeader();
	}

	public void onPullUpRefreshComplete() {
		if (!pullUpRefreshing) return;
		pullUpRefreshing = false;
		footerLayout.setState(State.RESET);
		footerLayout.setVisibility(View.GONE);
	}

	private void startLoading() {
		if (!pullLoadEnabled || pullUpRefreshing || pullDownRefreshing) return;
		pullUpRefreshing = true;
		footerLayout.setState(State.REFRESHING);
		footerLayout.setVisibility(View.VISIBLE);
		if (refreshListener != null) refreshListener.onPullUpToRefresh(this);
	}

	private void resetHeader() {
		headerLayout.setState(State.RESET);
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerLayout.getLayoutParams();
		lp.height = height;
		headerLayout.setLayoutParams(lp);
	}

	private boolean isReadyForPullDown() {
		return !refreshableView.canScrollVertically(-1);
	}

	/**
	 * At the bottom of non-empty content.
	 */
	private boolean isReadyForPullUp() {
		if (refreshableView instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) refreshableView).getAdapter();
			if (adapter == null || adapter.isEmpty()) return false;
		}
		return !refreshableView.canScrollVertically(1);
	}

	/**
	 * Once the finger has moved past the touch slop: a drag down at the top starts pulling the
	 * header, a drag up at the bottom loads more.
	 */
	private void checkDrag(float y) {
		float dy = y - lastY;
		if (Math.abs(dy) <= touchSlop) return;
		if (dy > 0 && pullRefreshEnabled && !pullDownRefreshing && isReadyForPullDown()) {
			beingDragged = true;
			startY = y;
		} else if (dy < 0 && !loadTriggered && isReadyForPullUp()) {
			loadTriggered = true;
			startLoading();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
			beingDragged = false;
			loadTriggered = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !beingDragged) checkDrag(ev.getY());
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when the content did not take the touch (e.g. empty content).
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged) {
				checkDrag(ev.getY());
				return true;
			}
			float pull = Math.max(0, ev.getY() - startY) / OFFSET_RADIO;
			float scale = pull / headerLayout.getContentSize();
			setHeaderHeight((int) pull);
			headerLayout.onPull(scale);
			headerLayout.setState(scale >= 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				beingDragged = false;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && headerLayout.getState() == State.RELEASE_TO_REFRESH) {
					doPullRefreshing(true, 0);
				} else {
					resetHeader();
				}
			}
			return true;
		default:
			return false;
		}
	}
}
