package com.brimero.yoyo.viewpageranim;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the banner and guide screens; page transformers (setPageTransformer) and
 * ViewPagerCompat.OnPageChangeListener are ViewPager's.
 */
public class ViewPagerCompat extends ViewPager {

    public ViewPagerCompat(Context context) {
        super(context);
    }

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
