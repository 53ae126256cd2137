/*
 * Shows a full-screen pager over the in-memory image list from SendImageUtil, with one
 * LocalImageDetailFragment per position. It also shows a position indicator built from
 * viewpager_indicator and puts a delete icon in the title bar. The start page comes from the
 * intent extra or, after recreation, from the saved state. Confirming a delete removes the current
 * item from the list and closes the screen when the list is empty. Otherwise it rebuilds the
 * adapter and moves to the previous page.
 */
package com.brimero.yoyo.view.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.utils.album.ImageItem;
import com.brimero.yoyo.controller.utils.album.SendImageUtil;
import com.brimero.yoyo.view.customview.CustomDialog;
import com.brimero.yoyo.view.customview.HackyViewPager;
import com.brimero.yoyo.view.fragment.LocalImageDetailFragment;

import java.util.ArrayList;

public class LocalImagePagerActivity extends FragmentActivity {
    private static final String STATE_POSITION = "STATE_POSITION";
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    private HackyViewPager mPager;
    private TextView indicator;
    /**
     * Page to show when the pager is set up; -1 when the intent carries no index.
     */
    private int pagerPosition;
    private ArrayList<ImageItem> imageItems;
    private ImagePagerAdapter mAdapter;
    /**
     * Last page reported by onPageSelected. It starts at 0 and is the position delBitmap removes.
     */
    private int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        updateSubTitleBar(getString(R.string.image_show), R.drawable.icon_delete_black, onClickListener);
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, -1);
        // getCount reads this list on every call, so removals show up once the pager is given a
        // fresh adapter.
        imageItems =  SendImageUtil.getItems();
        mPager = (HackyViewPager) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        indicator = (TextView) findViewById(R.id.indicator);
        // Saved state takes precedence over the intent extra, so recreation keeps the page the
        // user was on.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        setIndexImage();

    }

    private void setIndexImage(){
        // The indicator is made visible only when a start index was given; nothing here hides it
        // again.
        if (pagerPosition != -1) {
            indicator.setVisibility(View.VISIBLE);
        }
        // The initial text uses page 1; onPageSelected replaces it with position + 1 whenever the
        // page changes.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                index = position ;
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
            }

        });
        // Called after the listener is attached, so moving to a non-zero start page fires
        // onPageSelected, which updates index and the indicator.
        mPager.setCurrentItem(pagerPosition);

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pager's current page, which onCreate reads back.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of failing.
            return imageItems == null ? 0 : imageItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment is created from its position alone.
            return LocalImageDetailFragment.newInstance(position);
        }

    }

    /**
     * Sets up the title bar. It sets the title and shows the right icon, or hides the right area
     * when the id is -1 and the icon view exists. The left area finishes the activity, and the
     * right area gets the given listener. Each view is looked up by id and skipped when the layout
     * lacks it.
     */
    protected void updateSubTitleBar(String title, int rightIconResourceId, View.OnClickListener rightClickListener) {
        TextView tv = (TextView) findViewById(R.id.sub_title_bar_tv_title);
        if (tv != null) {
            tv.setText(title);
        }
        RelativeLayout leftLL = (RelativeLayout) findViewById(R.id.sub_title_bar_ll_left);
        RelativeLayout rightLL = (RelativeLayout) findViewById(R.id.sub_title_bar_ll_right);
        ImageView rightIcon = (ImageView) findViewById(R.id.sub_title_bar_img_right);
        if (rightIcon != null) {
            if (rightIconResourceId != -1) {
                rightIcon.setBackgroundResource(rightIconResourceId);
            } else if (rightLL != null) {
                rightLL.setVisibility(View.INVISIBLE);
            }
        }
        BaseViews.showIconWord(getWindow().getDecorView(), rightIconResourceId);
        if (leftLL != null) {
            leftLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (rightLL != null) {
            rightLL.setOnClickListener(rightClickListener);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            showDelDialog();
        }
    };

    private void showDelDialog(){
        String   message     = getString(R.string.tip_del_photo);
        String   positive    = getString(R.string.ok);
        String   negative    = getString(R.string.cancel);
        Dialog dialog  = CustomDialog.createCustomDialogCommon(LocalImagePagerActivity.this,message,positive,negative,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 12345 marks the confirm button of the custom dialog
                if(which == CustomDialog.LEFT_BUTTON_CLICK){
                    delBitmap();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void delBitmap(){
        // Removes the item at the last selected page.
        imageItems.remove(index);
        if(imageItems.isEmpty()){
            finish();
        }else {
            // Steps back one page, clamped at 0. Deleting index 2 of 5 shows index 1, and deleting
            // index 0 stays on index 0.
            pagerPosition = index -1 < 0 ? 0 : index -1;
            index = pagerPosition ;
            // A new adapter is set rather than reusing the old one, so the pager rebuilds its
            // pages from the shorter list. setIndexImage then reattaches the listener, refreshes
            // the count and moves to pagerPosition.
            mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(mAdapter);
            setIndexImage();
        }
    }
}
