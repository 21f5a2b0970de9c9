/*
 * A horizontal pager that sizes every child to the layout and places each one a full width further
 * right, then scrolls across them. Touches follow the finger while it moves. On release the owner
 * calls snapToDestination, which picks the nearest child and starts a Scroller animation that
 * computeScroll drives frame by frame.
 */
package com.tortebex.ts701b.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one screen wide each, and follows a horizontal drag. The owner
 * calls snapToDestination() when the finger is lifted.
 */
public class ScrollLayout extends ViewGroup {
	private Scroller mScroller;
	private int mTouchSlop;
	private int mCurScreen;
	private float mLastMotionX;
	private boolean mDragging;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child gets exactly the layout's own measured size, whatever it asked for.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i starts at i times the width: at 480 px, child 2 spans 960 to 1440.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
	}

	@Override
	public void computeScroll() {
		// True while the animation runs; each frame moves the scroll and posts another redraw
		// until the animation ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	// Takes the touch from the children only once the finger has moved sideways past the slop,
	// so taps still reach them.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once set, mDragging stays true until the next ACTION_DOWN, so the rest of the
			// gesture goes to onTouchEvent.
			if (!mDragging && Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mLastMotionX = ev.getX();
				mDragging = true;
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	// ACTION_UP is consumed by the owner's OnTouchListener, which snaps the pages.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = event.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			// A drag during a snap stops the animation so the two do not fight over the scroll
			// position.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			// A finger moving left (x falling) scrolls the content right by the same distance.
			scrollBy((int) (mLastMotionX - event.getX()), 0);
			mLastMotionX = event.getX();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	/**
	 * Scrolls to the screen nearest to the current position and makes it the current one.
	 * Returns true when it is the last screen.
	 */
	public boolean snapToDestination() {
		int width = getWidth();
		// Rounds to the nearest screen: with width 480 and scrollX 700, (700+240)/480 = 1, and the
		// Scroller moves by 480-700 = -220. A zero width makes this division throw, so the view
		// must already be laid out.
		mCurScreen = Math.max(0, Math.min((getScrollX() + width / 2) / width, getChildCount() - 1));
		mScroller.startScroll(getScrollX(), 0, mCurScreen * width - getScrollX(), 0);
		invalidate();
		return mCurScreen == getChildCount() - 1;
	}
}
