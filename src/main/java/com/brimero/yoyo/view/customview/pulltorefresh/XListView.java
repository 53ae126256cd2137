/*
 * Tracks raw vertical finger movement. At the top of the list it becomes header height, and at the
 * bottom it becomes the footer's bottom margin, each moving at 1/1.8 of the finger. On release, a
 * header pulled past its measured content height starts a refresh, and a footer pulled past 50 px
 * starts a load. A Scroller then eases back whichever view mScrollBack names, applied in
 * computeScroll. onRefresh and onLoadMore fire once per state until stopRefresh or stopLoadMore
 * clears it.
 */
package com.brimero.yoyo.view.customview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.brimero.yoyo.R;

/**
 * A ListView with a pull-down refresh header (its first header row, added here) and a load-more
 * footer (added with the first adapter). Pulling the header past its height and letting go
 * calls onRefresh; pulling the list up past the footer, or tapping "查看更多", calls onLoadMore
 * while loading more is enabled. stopRefresh and stopLoadMore end those states.
 */
public class XListView extends ListView implements OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Tells computeScroll which view to animate: the header's visible height or the footer's
     * bottom margin.
     */
    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    // Pull the footer up this far (px) to load more.
    private static final int PULL_LOAD_MORE_DELTA = 50;
    // The header and footer move less than the finger.
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Last raw y of the finger; -1 means no gesture is being tracked.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    private XListViewHeader mHeaderView;
    private RelativeLayout mHeaderViewContent;
    private TextView mHeaderTimeView;
    /**
     * Height of the header content, known only after layout; pulling beyond it arms a refresh.
     */
    private int mHeaderViewHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private XListViewFooter mFooterView;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    /**
     * Set once the footer is added, so a later setAdapter does not add a second one.
     */
    private boolean mIsFooterReady = false;

    /**
     * Total row count last reported by onScroll, used to tell when the last row is visible.
     */
    private int mTotalItemCount;
    private int mScrollBack;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // The list hears its own scrolling through the superclass, because the setOnScrollListener
        // override below only stores the caller's listener.
        super.setOnScrollListener(this);

        mHeaderView = new XListViewHeader(context);
        mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        addHeaderView(mHeaderView);

        mFooterView = new XListViewFooter(context);
        // The footer has no height until setPullLoadEnable(true) shows it.
        mFooterView.hide();

        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener is removed only after a non-zero height is read, so a layout pass
                // that reports 0 is retried on the next pass.
                mHeaderViewHeight = mHeaderViewContent.getHeight();
                if (mHeaderViewHeight > 0) {
                    mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, as the last row.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE rather than GONE keeps the content's space in the layout, so its measured
        // height stays available.
        mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mFooterView.hide();
            mFooterView.setOnClickListener(null);
        } else {
            // Enabling clears any loading state and shows the footer idle and tappable.
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void stopRefresh() {
        // Acts only while refreshing, so extra calls do nothing; the header then scrolls shut.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTimeView.setText(time);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    private void updateHeaderHeight(float delta) {
        // Adds delta to the current visible height; pulling up while the header shows gives a
        // negative delta that shrinks it.
        mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
        // While refreshing, the header's state is left alone; otherwise it shows ready once pulled
        // past its full height.
        if (mEnablePullRefresh && !mPullRefreshing) {
            if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                mHeaderView.setState(XListViewHeader.STATE_READY);
            } else {
                mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            }
        }
        // Pins the list to its first row so the growing header stays in view.
        setSelection(0);
    }

    /** Scrolls the header back: shut, or to its full height while refreshing. */
    private void resetHeaderHeight() {
        int height = mHeaderView.getVisiableHeight();
        // Nothing to animate when the header is already shut.
        if (height == 0) {
            return;
        }
        // While refreshing, a header at or below full height stays where it is.
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        int finalHeight = 0;
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        // Animates over 400 ms from the current height to the final one: a refreshing header
        // pulled to 300 px with 200 px of content scrolls by -100 to 200.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // delta is positive when pulling up; a sum below zero is ignored by setBottomMargin, which
        // returns early.
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            // Past 50 px the footer shows ready to load; anything less shows its normal hint.
            if (height > PULL_LOAD_MORE_DELTA) {
                mFooterView.setState(XListViewFooter.STATE_READY);
            } else {
                mFooterView.setState(XListViewFooter.STATE_NORMAL);
            }
        }
        mFooterView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            // Eases the margin back to zero over 400 ms.
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        // Blocks a second load while one is running or while loading is disabled, whether the load
        // came from a tap or a pull.
        if (mPullLoading || !mEnablePullLoad) {
            return;
        }
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // mLastY is -1 when no DOWN was seen here, so the first event seeds it; otherwise the
        // first delta would measure from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive deltaY means the finger moved down.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (getFirstVisiblePosition() == 0 && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
                    // At the top and pulling down, or the header is showing.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (getLastVisiblePosition() == mTotalItemCount - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // At the bottom and pulling up, or the footer is pulled.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            // UP, CANCEL and any other action end the gesture and decide what the pull triggers.
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A refresh starts only if the header was pulled beyond its full height and no
                    // refresh is running; the header then settles at full height or closes.
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                        mPullRefreshing = true;
                        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    // A load starts when the footer margin exceeds 50 px, and startLoadMore skips
                    // it if a load is already under way.
                    if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // ListView's own scrolling still handles every event.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Each step writes the Scroller's y into the header height or the footer margin, chosen by
        // mScrollBack, then requests another frame.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mHeaderView.setVisiableHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recorded before forwarding so the touch handling can tell when the last row is showing.
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
