/*
 * Builds one ImageDetailFragment per url through a state-saving pager adapter and keeps a page
 * indicator in step with the pager. The save button starts hidden and is revealed by the
 * fragments' shared loading callback; a click asks the current page's fragment to confirm saving.
 * The page to open comes from the intent, or from the saved state after recreation.
 */
package com.brimero.yoyo.view.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.view.customview.HackyViewPager;
import com.brimero.yoyo.view.fragment.ImageDetailFragment;

/**
 * 图片查看大图: pages of ImageDetailFragment over the urls of "image_urls" (String[]), starting at
 * "image_index". The save button shows once a picture has loaded and saves the current page's.
 */
public class ImagePagerActivity extends BaseActivity {

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	private static final String STATE_POSITION = "STATE_POSITION";

	private HackyViewPager mPager;
	private ImagePagerAdapter mAdapter;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		updateSubTitleBar(getString(R.string.image_show), R.drawable.icon_account_save, onClickListener);
		// INVISIBLE keeps the right area's space, so the title does not shift when the button
		// appears.
		setRightTitleBarBtnVisable(View.INVISIBLE);
		ImageDetailFragment.registerLoadingComplete(new ImageDetailFragment.LoadingComplete() {
			@Override
			public void onLoadingComplete(Bitmap mImageBmp, String mCurrUrl) {
				// A failed load, with a null bitmap, leaves the button hidden; once shown, nothing
				// here hides it again for any page.
				if (mImageBmp != null) {
					setRightTitleBarBtnVisable(View.VISIBLE);
				}
			}
		});

		// Defaults to the first page when the extra is absent.
		int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);

		mPager = (HackyViewPager) findViewById(R.id.pager);
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
		mPager.setAdapter(mAdapter);

		indicator = (TextView) findViewById(R.id.indicator);
		indicator.setVisibility(View.VISIBLE);
		indicator.setText(getString(R.string.viewpager_indicator, 1, mAdapter.getCount()));
		// Set before setCurrentItem below, so opening at index 2 of 5 urls passes 3 and 5 to the
		// indicator.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setText(getString(R.string.viewpager_indicator, position + 1, mAdapter.getCount()));
			}
		});
		if (savedInstanceState != null) {
			// After recreation the saved page replaces the intent's index.
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		mPager.setCurrentItem(pagerPosition);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// No urls means no page fragment to ask.
			if (mAdapter.getCount() == 0) {
				return;
			}
			// The current page's fragment is already in place, so this returns it.
			ImageDetailFragment fragment = (ImageDetailFragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem());
			fragment.confirmSavePicture();
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the screen is recreated.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		private String[] fileList;

		public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A missing urls extra gives zero pages instead of a crash.
			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Fragments of pages out of range are destroyed with their state kept, so this may run
			// again for the same page.
			return ImageDetailFragment.newInstance(fileList[position]);
		}
	}
}
