package com.brimero.yoyo.controller.volley.toolbox;

import com.android.volley.RequestQueue;

/**
 * ImageLoader for thumbnails: bitmaps are kept at half the size asked for, in the small cache
 * MainApplication gives it.
 */
public class SmallImageLoader extends ImageLoader {

    public SmallImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    @Override
    protected int scaleSize(int size) {
        return size / 2;
    }
}
