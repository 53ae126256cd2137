/*
 * Inflates the footer layout into itself and keeps its content, progress bar and hint text.
 * setState shows the hint in the normal and ready states and only the progress bar while loading.
 * XListView drives it during a pull by reading and writing the content's bottom margin. It hides
 * or shows the footer by collapsing or restoring the content's height.
 */
package com.brimero.yoyo.view.customview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimero.yoyo.R;

/**
 * The load-more footer of XListView: "查看更多", or a progress bar while more is loading. Its
 * bottom margin grows while the list is pulled up.
 */
public class XListViewFooter extends LinearLayout {

    /**
     * Any value passed to setState other than READY or LOADING shows the normal hint.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    private View mContentView;
    private View mProgressBar;
    private TextView mHintView;

    public XListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        addView(moreView);
        // Inflated without a parent, the root gets no layout params from its XML, so full width
        // and wrapped height are set here after addView.
        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mContentView = moreView.findViewById(R.id.xlistview_footer_content);
        mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
    }

    public void setState(int state) {
        // Both views are hidden first, so each state turns on only what it needs.
        mHintView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        if (state == STATE_READY) {
            mHintView.setVisibility(View.VISIBLE);
            mHintView.setText("松开载入更多");
        } else if (state == STATE_LOADING) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mHintView.setVisibility(View.VISIBLE);
            mHintView.setText("查看更多");
        }
    }

    public void setBottomMargin(int height) {
        // A pull that would take the margin below zero leaves it at its last value.
        if (height < 0) {
            return;
        }
        // The margin lives on the content view's params, the same object getBottomMargin reads.
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        lp.bottomMargin = height;
        mContentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        return lp.bottomMargin;
    }

    /** Hides the footer by giving it no height. */
    public void hide() {
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        // Height 0 collapses the content while the footer row stays in the list; show() restores
        // wrap-content.
        lp.height = 0;
        mContentView.setLayoutParams(lp);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        mContentView.setLayoutParams(lp);
    }
}
