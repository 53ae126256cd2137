/*
 * Lays out each child that is not GONE at the group's full width, side by side from left to right,
 * and pages between them by scrolling the group horizontally. A drag sets scrollX directly,
 * clamped to the pages. On release, a fast fling moves one page and a slow release snaps to the
 * nearest one, animated by a Scroller that computeScroll applies each frame. mCurScreen holds the
 * current page, and the listener is told whenever it changes.
 */
package com.brimero.yoyo.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Shows its children side by side as full-width pages and swipes between them, snapping to a
 * page; the page listener hears each new page.
 */
public class ScrollLayout extends ViewGroup {

    public interface PageListener {
        void page(int page);
    }

    /**
     * Fling speed in px per second (the tracker is read in units of 1000 ms) above which a release
     * moves one page.
     */
    private static final int SNAP_VELOCITY = 600;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private float mLastMotionX;
    private boolean mIsBeingDragged;
    /**
     * Index of the page the group is settled on or heading to; it sets fling direction and the
     * scroll restored after layout.
     */
    private int mCurScreen;
    private int mPageCount;
    private PageListener mPageListener;

    public ScrollLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** How many of the children are pages (all of them when not set). */
    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
    }

    public void setPageListener(PageListener pageListener) {
        mPageListener = pageListener;
    }

    /**
     * A positive cap limits the page count, but never above the number of children; zero or less
     * means all children are pages.
     */
    private int getPages() {
        int count = getChildCount();
        return mPageCount > 0 ? Math.min(mPageCount, count) : count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Every child is measured at exactly the group's own size, which is what makes each one a
        // full page.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int childLeft = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.layout(childLeft, 0, childLeft + width, b - t);
                childLeft += width;
            }
        }
        // After a size change, and only while no snap is animating, jumps straight to the current
        // page so the new width does not leave the view between pages.
        if (changed && mScroller.isFinished()) {
            scrollTo(mCurScreen * width, 0);
        }
    }

    private void snapToDestination() {
        int width = getWidth();
        if (width == 0) {
            return;
        }
        // Rounds to the nearest page: with width 1080 and scrollX 1700, (1700 + 540) / 1080 = 2.
        snapToScreen((getScrollX() + width / 2) / width);
    }

    private void snapToScreen(int whichScreen) {
        // Clamps to 0..pages-1; with no pages the outer max still gives 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getPages() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        if (delta != 0) {
            // The duration in ms equals the distance in px, so a 540 px snap takes 540 ms.
            mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
            invalidate();
        }
        // The listener hears only real page changes, not re-snaps to the same page.
        if (whichScreen != mCurScreen) {
            mCurScreen = whichScreen;
            if (mPageListener != null) {
                mPageListener.page(whichScreen);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current position and asks for another frame until the
        // animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                // A touch that lands mid-animation is taken at once, so the finger can catch the
                // moving page.
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement past the touch slop makes this a drag and takes the gesture from the
                // children; smaller moves stay with them.
                if (Math.abs(x - mLastMotionX) > mTouchSlop) {
                    mIsBeingDragged = true;
                    mLastMotionX = x;
                }
                break;
            // Any other action, such as UP or CANCEL, ends the drag.
            default:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is created lazily and recycled at UP or CANCEL, so each gesture begins with
        // fresh velocity.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive deltaX, which scrolls toward later pages.
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                int maxScroll = Math.max(0, (getPages() - 1) * getWidth());
                // Keeps the drag within the first and last page: with 3 pages at width 1080,
                // scrollX stays in 0..2160.
                int target = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
                scrollTo(target, 0);
                break;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                // Positive velocity is a rightward fling and goes back a page, negative goes
                // forward, and anything slower snaps to the nearest page.
                if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getPages() - 1) {
                    snapToScreen(mCurScreen + 1);
                } else {
                    snapToDestination();
                }
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                snapToDestination();
                releaseVelocityTracker();
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
