package com.brimero.yoyo.controller.volley.toolbox;

import com.android.volley.RequestQueue;

/**
 * ImageLoader for avatars, which are shown small: bitmaps are kept at a quarter of the size
 * asked for.
 */
public class AvatarImageLoader extends ImageLoader {

    public AvatarImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    @Override
    protected int scaleSize(int size) {
        return size / 4;
    }
}
