/*
 * Lays out its children side by side, each as wide as the view, and turns horizontal drags into
 * paging. onTouchEvent moves the content with the finger, kept between the first and last page. On
 * release it uses the drag distance and fling speed to start a Scroller animation that either
 * snaps back or moves one page. computeScroll applies that animation relative to the scroll
 * position at release and reports the page once it stops. onLayout must run before any touch,
 * because it sets the scroll limit and the snap tolerance.
 */
package com.pelsalia.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.lidroid.xutils.util.LogUtils;

public class HoSlidingView extends ViewGroup {
	private Scroller mScroller;
	private int mLastX;
	private int mStartXPosition;
	private int mEndXPosition;
	private int mTotalWidth;
	private int mTolerance;
	/**
	 * Last page reported to the listener. Starting at -1 makes the first finished animation report
	 * whatever page it lands on, page 0 included.
	 */
	private int mCurrentPage = -1;
	private VelocityTracker mVelocityTracker;
	private OnPageScrollListener mPageScrollListener;
	private boolean mIsScrolling = false;
	private OnEndPageListener mOnEndPageListener;
	private OnScrollListener mOnScrollListener;

	public HoSlidingView(Context context) {
		super(context);
		paramsInit(context);
	}

	public HoSlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paramsInit(context);
	}

	private void paramsInit(Context context) {
		mScroller = new Scroller(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();
		final int width=getMeasuredWidth();
		for (int i = 0, left = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				LogUtils.d("l="+left+"left+width="+(left+width));
				childView.layout(left, t, left + width, b);
				left += width;
			}
		}
		// Largest allowed scrollX, counted from every child including GONE ones. With 4 children
		// and width 1080 it is 3240. mTolerance is the drag distance beyond which even a slow
		// release changes page.
		mTotalWidth = (childCount - 1) * width;
		mTolerance = width / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastX = (int) event.getX();
			mStartXPosition = getScrollX();
			break;

		case MotionEvent.ACTION_MOVE:
			int x = (int) event.getX();
			// Positive when the finger moves left, which scrolls toward later pages.
			int distance = mLastX - x;
			int scrollX = getScrollX();
			// Clamp each step so scrollX stays within 0..mTotalWidth. At scrollX 3240 of 3240, a
			// further left drag of 30 becomes 0, and onEndPage then fires on every such move
			// event.
			if (distance < 0 && scrollX + distance < 0) {
				distance = 0 - scrollX;
			} else if (distance > 0 && scrollX + distance > mTotalWidth) {
				distance = mTotalWidth - scrollX;
				LogUtils.d("高度="+distance);
				if(distance==0){
					mOnEndPageListener.onEndPage();
				}
			}
			scrollBy(distance, 0);
			mLastX = x;
			mOnScrollListener.onScrolling();
			break;

		case MotionEvent.ACTION_UP:
			mOnScrollListener.onEndScroll();
			mEndXPosition = getScrollX();
			int posDiff = mEndXPosition - mStartXPosition;
			// Gives velocity in pixels per second. The tracker is recycled right after reading, so
			// the next ACTION_DOWN obtains a fresh one.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// Slow, short drags snap back to the start position; anything else runs the rest of
			// one page. With width 1080, posDiff 700 gives 380 and the view ends at start+1080.
			// posDiff -300 gives -780 and it ends at start-1080. posDiff 0 gives 0, so nothing
			// moves.
			if (Math.abs(velocityX) < 600
					&& Math.abs(posDiff) <= mTolerance) {
				// The scroller runs from 0, so its current value is an offset that computeScroll
				// adds to mEndXPosition.
				mScroller.startScroll(0, 0, -posDiff, 0);
			} else {
				int dis = 0;
				if (posDiff > 0) {
					dis = getMeasuredWidth() - posDiff;
				} else if (posDiff < 0) {
					dis = -(getMeasuredWidth() + posDiff);
				}
				mScroller.startScroll(0, 0, dis, 0);
			}
			postInvalidate();
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) { // 返回true表示mScroller已经为当前模拟值
			int scroll = mScroller.getCurrX();
			// Keep the animated position within 0..mTotalWidth, since a page move started on the
			// first or last page would otherwise go past it.
			if (scroll > 0 && mEndXPosition + scroll > mTotalWidth) {
				scroll = mTotalWidth - mEndXPosition;
			} else if (scroll < 0 && mEndXPosition + scroll < 0) {
				scroll = -mEndXPosition;
			}
			scrollTo(mEndXPosition + scroll, 0);
			mIsScrolling = true;
			postInvalidate();
		} else if (mIsScrolling) {
			if (mPageScrollListener != null) {
				// Integer division rounds down to the index of the page the view came to rest on.
				final int position = getScrollX() / getMeasuredWidth();
				if (position != mCurrentPage) {
					mCurrentPage = position;
					mPageScrollListener
							.onPageChanged(mCurrentPage);
				}
			}
			mIsScrolling = false;
		}
	}

	public interface OnPageScrollListener {
		void onPageChanged(int position);
	}
	public interface OnEndPageListener{
		void onEndPage();
	}
	public interface OnScrollListener{
		void onScrolling();
		void onEndScroll();
	}

	public void setOnPageScrollListener(OnPageScrollListener listener) {
		mPageScrollListener = listener;
	}
	public void setEndPageListener(OnEndPageListener listener){
		mOnEndPageListener=listener;
	}
	public void setScrollListener(OnScrollListener listener){
		mOnScrollListener=listener;
	}
}
