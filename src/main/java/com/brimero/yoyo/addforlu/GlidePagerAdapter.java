/*
 * Base for image pages. A subclass supplies getCount and url(position). Each page is a new
 * centre-cropped ImageView that Glide fills from that URL.
 */
package com.brimero.yoyo.addforlu;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Picture pages: each page is an ImageView that Glide fills from the page's URL.
 */
public abstract class GlidePagerAdapter extends PagerAdapter {
    protected final Context context;

    protected GlidePagerAdapter(Context context) {
        this.context = context;
    }

    /** The picture URL of a page. */
    protected abstract String url(int position);

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(url(position))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is that same ImageView, so it can be removed directly.
        container.removeView((View) object);
    }
}
