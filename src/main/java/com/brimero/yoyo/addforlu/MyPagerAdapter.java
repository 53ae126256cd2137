package com.brimero.yoyo.addforlu;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brimero.yoyo.model.entity.AdvertisementEntity;

import java.util.ArrayList;

/**
 * Ad pages: one picture per ad, from its imageurl with the escaping backslashes removed.
 */
public class MyPagerAdapter extends PagerAdapter {
    private ArrayList<AdvertisementEntity> imageList;
    private Context context;

    public MyPagerAdapter(ArrayList<AdvertisementEntity> imageList, Context context) {
        this.imageList = imageList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return imageList == null ? 0 : imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String url = imageList.get(position).imageurl;
        Glide.with(context).load(url == null ? null : url.replace("\\", ""))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Pages are rebuilt on notifyDataSetChanged, as the list is refilled in place.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
