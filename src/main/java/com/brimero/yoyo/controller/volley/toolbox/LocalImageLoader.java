package com.brimero.yoyo.controller.volley.toolbox;

import android.text.TextUtils;

import com.android.volley.RequestQueue;

/**
 * Loads images that are files on this device: a plain path (or a file:// url) is decoded from
 * that file. Any other url is handled as ImageLoader does: its FileUtil.getPathFromUrl file
 * first, then the network.
 */
public class LocalImageLoader extends ImageLoader {

    private static final String FILE_SCHEME = "file://";

    public LocalImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    @Override
    protected String getLocalPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith(FILE_SCHEME)) {
            return url.substring(FILE_SCHEME.length());
        }
        if (url.startsWith("/")) {
            return url;
        }
        return super.getLocalPath(url);
    }
}
