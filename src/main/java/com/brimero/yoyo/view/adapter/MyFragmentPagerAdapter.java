/*
 * Gives a ViewPager one HomeFragment_1 page per AdvertisementEntity in the list it was built with.
 * Each page's arguments carry the ad's image address, optional link, position and id. The list is
 * kept by reference, so getCount follows its current size.
 */
package com.brimero.yoyo.view.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.brimero.yoyo.model.entity.AdvertisementEntity;
import com.brimero.yoyo.view.fragment.main.HomeFragment_1;

import java.util.ArrayList;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter{

	private ArrayList<AdvertisementEntity> imageList;
	private Context context;
	/**
	 * Scratch values rewritten on every getItem call.
	 */
	private String imageurlPath;
	private String linkurlPath; 
	
	public MyFragmentPagerAdapter(FragmentManager fm,ArrayList<AdvertisementEntity> imageList,Context context) {
		super(fm);
		this.context=context;
		this.imageList=imageList;
	}
	@Override
	public int getCount() {
		return imageList.size();
	}

	// Pages are made again after notifyDataSetChanged, so a reloaded list shows its own ads.
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override  
	public Fragment getItem(int pos) {
		if (imageList.get(pos).linkurl != null) {
			imageurlPath = imageList.get(pos).imageurl.replace("\\", "");
			linkurlPath = imageList.get(pos).linkurl.replace("\\", "");
		} else {
			imageurlPath = imageList.get(pos).imageurl.replace("\\", "");
			linkurlPath = null;
		}
		HomeFragment_1 fragment_1 = new HomeFragment_1();
		Bundle bundle = new Bundle();
		bundle.putString("address", imageurlPath);
		bundle.putString("url", linkurlPath);
		Log.e("pager", "轮播图的URL：" + imageurlPath);
		bundle.putInt("pos", pos);
		bundle.putInt("adid", imageList.get(pos).id);
		fragment_1.setArguments(bundle);
		return fragment_1;
	}

}
