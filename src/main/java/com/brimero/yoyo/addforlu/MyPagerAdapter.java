package com.brimero.yoyo.addforlu;

import android.content.Context;

import com.brimero.yoyo.model.entity.AdvertisementEntity;

import java.util.ArrayList;

/**
 * Ad pages: one picture per ad, from its imageurl with the escaping backslashes removed.
 */
public class MyPagerAdapter extends GlidePagerAdapter {
    private ArrayList<AdvertisementEntity> imageList;

    public MyPagerAdapter(ArrayList<AdvertisementEntity> imageList, Context context) {
        super(context);
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        return imageList == null ? 0 : imageList.size();
    }

    @Override
    protected String url(int position) {
        String url = imageList.get(position).imageurl;
        return url == null ? null : url.replace("\\", "");
    }

    /**
     * Pages are rebuilt on notifyDataSetChanged, as the list is refilled in place.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
