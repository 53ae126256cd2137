/*
 * Supplies the main pager's seven tab fragments by position, titles each page with its number as
 * text, and overrides restoreState with an empty body. Because that override doesn't call the
 * superclass, state saved by the pager is not reapplied to the fragments.
 */
package com.brimero.yoyo.view.fragment.main;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Seven main tabs, each backed by the single instance its fragment's newInstance returns.
 */
public class MainTabPageAdapter extends FragmentStatePagerAdapter {

    public MainTabPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions 0 to 6 match getCount; any other position returns null.
        switch (position) {
            case 0:
            	fragment = NewsFragment.newInstance();
                break;
            case 1:
            	fragment = CircleFragment.newInstance();
                break;
            case 2:
            	fragment = MainFragment.newInstance();
                break;
            case 3:
            	fragment = BianminFragment.newInstance();
                break;
            case 4:
            	fragment = MeFragment.newInstance();
                break;
            case 5:
            	fragment = ChatFragment.newInstance();
                break;
            case 6:
            	fragment = LingliFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are just the position as text, e.g. position 3 gives "3".
        return "" + position;
    }

    @Override
    public int getCount() {
        return 7;
    }

	/**
	 * The empty body skips FragmentStatePagerAdapter's own restore, so saved fragment states are
	 * dropped.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

}
